/*
 * Declares the Room database holding the stdcodes, isdcodes, text colour and primary colour
 * tables, and exposes one DAO per table. Callers go through getMobileTrackerDatabase, which builds
 * the database file once per process and returns that same instance on every later call.
 */
package com.raldera.offshore.mobiletracker.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.raldera.offshore.mobiletracker.database.dao.ISDCodesDao
import com.raldera.offshore.mobiletracker.database.dao.PrimaryColorDao
import com.raldera.offshore.mobiletracker.database.dao.STDCodesDao
import com.raldera.offshore.mobiletracker.database.dao.TextColorDao
import com.raldera.offshore.mobiletracker.database.entitiy.ISDCodesEntity
import com.raldera.offshore.mobiletracker.database.entitiy.PrimaryColorEntity
import com.raldera.offshore.mobiletracker.database.entitiy.STDCodesEntity
import com.raldera.offshore.mobiletracker.database.entitiy.TextColorEntity

@Database(entities = [STDCodesEntity::class,ISDCodesEntity::class,TextColorEntity::class,PrimaryColorEntity::class],version = 1,exportSchema = false)
abstract class MobileTrackerDatabase :RoomDatabase(){
    abstract fun stdCodesDAO(): STDCodesDao
    abstract fun isdCodesDAO(): ISDCodesDao
    abstract fun textColorDao(): TextColorDao
    abstract fun primaryColorDao(): PrimaryColorDao

    companion object{
        private lateinit var mobileTrackerDatabase: MobileTrackerDatabase

        // Builds the shared database instance on first use
        fun getMobileTrackerDatabase(context:Context):MobileTrackerDatabase{
            if(!this::mobileTrackerDatabase.isInitialized){
                // Uses the application context so the cached instance keeps no activity alive;
                // allowMainThreadQueries lets the blocking DAO methods run on the UI thread, which
                // Room otherwise rejects with an exception.
                mobileTrackerDatabase=Room.databaseBuilder(context.applicationContext, MobileTrackerDatabase::class.java, "mobileNumberfinder").allowMainThreadQueries().build()
            }
            return mobileTrackerDatabase
        }
    }

}
