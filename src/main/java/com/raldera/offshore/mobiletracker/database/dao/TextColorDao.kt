/*
 * Stores picked text colours and reads back the most recent one.
 */
package com.raldera.offshore.mobiletracker.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.raldera.offshore.mobiletracker.database.entitiy.TextColorEntity

@Dao
interface TextColorDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTextColor(textColorEntity: TextColorEntity)

    @Query("SELECT count(*) FROM text_color")
    fun getTotalTextColor():Int

    /**
     * Descending id with LIMIT 1 yields one element, or an empty list before any colour is saved.
     */
    @Query("SELECT * FROM text_color ORDER BY id desc LIMIT 1")
    fun getAllTextColor():List<TextColorEntity>

}
