package com.lorbedex.optimizer.db

import androidx.room.Database
import androidx.room.RoomDatabase

import com.lorbedex.optimizer.model.Notif

/**
 * The app's Room database; it holds the notifications collected by the notification cleaner.
 */
@Database(entities = [Notif::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room builds the DAO. AppDatabase_Impl keeps one instance and returns it on every call.
     */
    abstract fun dataDao(): DataDao
}
