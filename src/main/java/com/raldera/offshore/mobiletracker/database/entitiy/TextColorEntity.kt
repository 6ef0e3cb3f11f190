/*
 * Maps one text_color row holding a colour int; the default id of 0 lets Room generate a new key
 * on each insert.
 */
package com.raldera.offshore.mobiletracker.database.entitiy

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "text_color")
class TextColorEntity{
    @PrimaryKey(autoGenerate = true)
    var id:Int=0

    @ColumnInfo(name = "color_code")
    var color_code:Int

    constructor(color_code:Int){
        this.color_code=color_code
    }
}
