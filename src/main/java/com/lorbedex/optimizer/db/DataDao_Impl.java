/*
 * Runs the SQL behind DataDao against the notif table. The constructor prepares three statements
 * once: a replacing insert, a delete by id and a delete of all rows. Each write method wraps its
 * statement in a transaction on the shared RoomDatabase, so a list insert or delete lands whole or
 * not at all. The read returns a Flowable that runs the select again whenever the invalidation
 * tracker reports a change to notif.
 */
package com.lorbedex.optimizer.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorbedex.optimizer.model.Notif;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room's implementation of DataDao, written in the form room-compiler generates.
 */
public final class DataDao_Impl implements DataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNotif;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNotif;

  private final SharedSQLiteStatement __preparedStmtOfClearNotificationItemList;

  public DataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotif = new EntityInsertionAdapter<Notif>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns id 0 into NULL, so AUTOINCREMENT assigns a fresh id; any other id is
        // kept, and OR REPLACE overwrites that row. A Notif with id 0 gets a new row, while one
        // with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `notif`(`id`,`name`,`text`,`packageName`,`isChecked`,`postTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notif value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getText());
        stmt.bindString(4, value.getPackageName());
        // SQLite has no boolean type, so isChecked is stored as 1 or 0 and read back as true for
        // any nonzero value.
        stmt.bindLong(5, value.isChecked() ? 1 : 0);
        stmt.bindLong(6, value.getPostTime());
      }
    };
    this.__deletionAdapterOfNotif = new EntityDeletionOrUpdateAdapter<Notif>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notif` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notif value) {
        // Only the id is bound. A Notif with id 0 matches no row, since inserts never store id 0.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfClearNotificationItemList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM notif";
      }
    };
  }

  @Override
  public void insertNotificationItems(List<Notif> notifList) {
    // If an exception is thrown partway through the list, endTransaction runs without
    // setTransactionSuccessful and rolls back, leaving the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotif.insert(notifList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeNotificationItem(Notif notif) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotif.handle(notif);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeNotificationItemList(List<Notif> notifList) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotif.handleMultiple(notifList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearNotificationItemList() {
    // The shared statement is released in finally, whatever the outcome, so later calls can reuse
    // it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearNotificationItemList.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearNotificationItemList.release(_stmt);
    }
  }

  @Override
  public Flowable<List<Notif>> getNotificationItemList() {
    final String _sql = "SELECT * FROM notif ORDER BY postTime DESC";
    // The query has no arguments, so the statement has 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs once on subscription and again after every change to notif.
    return RxRoom.createFlowable(__db, new String[]{"notif"}, new Callable<List<Notif>>() {
      @Override
      public List<Notif> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name, so their order in the table does not matter; a missing
          // column throws.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
          final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
          final int _cursorIndexOfIsChecked = _cursor.getColumnIndexOrThrow("isChecked");
          final int _cursorIndexOfPostTime = _cursor.getColumnIndexOrThrow("postTime");
          final List<Notif> _result = new ArrayList<Notif>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Notif _item = new Notif();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setText(_cursor.getString(_cursorIndexOfText));
            _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
            _item.setChecked(_cursor.getInt(_cursorIndexOfIsChecked) != 0);
            _item.setPostTime(_cursor.getLong(_cursorIndexOfPostTime));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is kept for every re-run and is returned to the pool only when this callable
      // is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
