/*
 * Supplies the context, the Room database and a DataRepository built over both, each as a single
 * shared instance per component.
 */
package com.lorbedex.optimizer.di

import android.content.Context

import androidx.room.Room

import com.lorbedex.optimizer.db.AppDatabase
import com.lorbedex.optimizer.repository.DataRepository

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class DataModule(private val context: Context) {

    companion object {
        const val DATABASE_NAME = "database.db"
    }

    @Provides
    @Singleton
    fun provideContext(): Context {
        return context
    }

    @Provides
    @Singleton
    fun provideDataRepository(appDatabase: AppDatabase, context: Context): DataRepository {
        return DataRepository(appDatabase, context)
    }

    /**
     * fallbackToDestructiveMigration drops and recreates the tables when the schema version
     * changes without a migration, so stored rows are lost.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(context: Context) = Room
        .databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME).fallbackToDestructiveMigration().build()
}
