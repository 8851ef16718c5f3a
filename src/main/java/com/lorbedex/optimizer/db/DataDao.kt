/*
 * Declares the queries Room implements on the notif table: an observable list, plus insert and
 * delete calls that block the thread that calls them.
 */
package com.lorbedex.optimizer.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.lorbedex.optimizer.model.Notif

import io.reactivex.Flowable

@Dao
interface DataDao {

    /**
     * Emits the stored notifications, newest first, and again after every change of the table.
     */
    @get:Query("SELECT * FROM notif ORDER BY postTime DESC")
    val notificationItemList: Flowable<List<Notif>>

    /**
     * An item whose id already has a row overwrites that row. An item with id 0 gets a new row and
     * a fresh id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotificationItems(notifList: List<Notif>)

    @Query("DELETE FROM notif")
    fun clearNotificationItemList()

    /**
     * Deletes by id only; the other fields of the item passed in are not compared.
     */
    @Delete
    fun removeNotificationItem(notif: Notif)

    @Delete
    fun removeNotificationItemList(notifList: List<Notif>)
}
