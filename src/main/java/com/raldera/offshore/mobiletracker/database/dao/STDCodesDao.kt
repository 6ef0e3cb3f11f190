/*
 * Reads and fills the stdcodes table, listing its rows sorted by city.
 */
package com.raldera.offshore.mobiletracker.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raldera.offshore.mobiletracker.database.entitiy.STDCodesEntity

@Dao
interface STDCodesDao {

    @Query("SELECT * FROM stdcodes ORDER BY city")
    fun getAllSTDCodes():List<STDCodesEntity>

    @Query("SELECT count(*) FROM stdcodes")
    fun getTotalSTDCode():Int

    /**
     * REPLACE overwrites any row with the same explicit id, so loading the list again does not
     * duplicate it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSTDCodes(stdCodesEntity: STDCodesEntity)

}
