/*
 * Opens and manages the SQLite file behind AppDatabase, which has one table, notif.
 * createOpenHelper gives RoomOpenHelper a delegate that creates, drops and checks that table and
 * records the schema hash. onOpen then starts the invalidation tracker, which tells observers when
 * notif changes. dataDao lazily builds one DataDao_Impl bound to this database.
 */
package com.lorbedex.optimizer.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's implementation of AppDatabase, written in the form room-compiler generates; Room finds it
 * by the name AppDatabase_Impl. Changing the notif table means changing the identity hash too.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so that the unlocked read in dataDao sees a DAO that another thread has fully
   * published.
   */
  private volatile DataDao _dataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types and NOT NULL flags here must match the TableInfo built in
        // validateMigration, or opening an existing file throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notif` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `text` TEXT NOT NULL, `packageName` TEXT NOT NULL, `isChecked` INTEGER NOT NULL, `postTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema hash in the single row of room_master_table. It must equal the first
        // hash passed to RoomOpenHelper below, which compares them when the file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6c0f6ee5d0f2a4a1a3b1f2c0b7c1d9e1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `notif`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected notif table: id is the only primary key column (key position 1), and the
        // five other columns are outside the key (0). Every column is NOT NULL, and there are no
        // foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsNotif = new HashMap<String, TableInfo.Column>(6);
        _columnsNotif.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsNotif.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsNotif.put("text", new TableInfo.Column("text", "TEXT", true, 0));
        _columnsNotif.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0));
        _columnsNotif.put("isChecked", new TableInfo.Column("isChecked", "INTEGER", true, 0));
        _columnsNotif.put("postTime", new TableInfo.Column("postTime", "INTEGER", true, 0));
        final TableInfo _infoNotif = new TableInfo("notif", _columnsNotif,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingNotif = TableInfo.read(_db, "notif");
        // Any difference between this schema and the table read from the file, such as a missing
        // or nullable column, stops the open and puts both descriptions in the message.
        if (! _infoNotif.equals(_existingNotif)) {
          throw new IllegalStateException("Migration didn't properly handle notif(com.lorbedex.optimizer.model.Notif).\n"
                  + " Expected:\n" + _infoNotif + "\n"
                  + " Found:\n" + _existingNotif);
        }
      }
    }, "6c0f6ee5d0f2a4a1a3b1f2c0b7c1d9e1", "0b3e7f4c2d9a8e1f6b5c4d3e2f1a0b9c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers notif as the table whose writes notify observers, such as the Flowable in
    // DataDao_Impl.
    return new InvalidationTracker(this, "notif");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because a full delete followed by VACUUM can block for a long
    // time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `notif`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM run even if the delete failed. VACUUM cannot run inside a
      // transaction, so it is skipped while an outer transaction is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DataDao dataDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock. The second check
    // inside the lock stops two threads from each creating a DAO.
    if (_dataDao != null) {
      return _dataDao;
    } else {
      synchronized(this) {
        if(_dataDao == null) {
          _dataDao = new DataDao_Impl(this);
        }
        return _dataDao;
      }
    }
  }
}
