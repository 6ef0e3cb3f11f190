/*
 * Maps one isdcodes row: a country with its isdcode, alpha2 and alpha3 values.
 */
package com.raldera.offshore.mobiletracker.database.entitiy

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "isdcodes")
class ISDCodesEntity{
    /**
     * The id comes from the caller, not from Room, so inserts with the same id replace each other
     * under the DAO's REPLACE strategy.
     */
    @PrimaryKey
    val id:Int
    @ColumnInfo(name = "country")
    val country:String
    @ColumnInfo(name = "isdcode")
    val isdcode:String
    @ColumnInfo(name = "alpha2")
    val alpha2:String
    @ColumnInfo(name = "alpha3")
    val alpha3:String

    constructor(id:Int,country:String,isdcode:String,alpha2:String,alpha3:String){
        this.id=id
        this.country=country
        this.isdcode=isdcode
        this.alpha2=alpha2
        this.alpha3=alpha3
    }

}
