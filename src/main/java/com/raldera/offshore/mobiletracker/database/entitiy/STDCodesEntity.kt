/*
 * Maps one stdcodes row pairing a city with its stdcode string; the id comes from the caller, so
 * equal ids overwrite on insert.
 */
package com.raldera.offshore.mobiletracker.database.entitiy

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stdcodes")
class STDCodesEntity{

    @PrimaryKey
    val id:Int
    @ColumnInfo(name = "city")
    val city:String
    @ColumnInfo(name = "stdcode")
    val stdcode:String

    constructor(id:Int,city:String,stdcode:String){
        this.id=id
        this.city=city
        this.stdcode=stdcode
    }

}
