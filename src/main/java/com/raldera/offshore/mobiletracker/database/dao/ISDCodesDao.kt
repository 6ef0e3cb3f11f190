package com.raldera.offshore.mobiletracker.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity

@Dao
interface ISDCodesDao {

    @Query("SELECT * FROM isdcodes ORDER BY country")
    fun getAllIsdCode():List<ISDCodesEntity>

    @Query("SELECT count(*) FROM isdcodes")
    fun getTotalIsdCode():Int

    /**
     * REPLACE overwrites any row with the same id, so inserting the same code list twice leaves no
     * duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertISDCode(isdCodesEntity: ISDCodesEntity)

    /**
     * Looks up a single country by its two-letter code column; null while no such row is stored.
     */
    @Query("SELECT * FROM isdcodes WHERE alpha2= :alpha2 ")
    fun getISDCodebyAlpha2(alpha2:String):ISDCodesEntity?

}
