/*
 * Keeps a one-table SQLite store of named points with Lat/Lon coordinates through Room, at schema
 * version 1. createOpenHelper hands a RoomOpenHelper delegate to the configured platform helper
 * factory, so SQLite's create, open and migrate events reach the delegate's callbacks. The
 * invalidation tracker watches the ParkingData table. clearAllTables empties that table and
 * compacts the file. getParkingDao returns a single lazily built DAO for this database instance.
 * onOpen stores the opened database in mDatabase and starts the tracker before any user callback
 * runs.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.data.dao.ParkingDataDao;
import app.data.dao.ParkingDataDaoImpl;

public final class ParkingDatabase_Impl extends ParkingDatabase {
  /**
   * Holds the cached DAO. It is volatile so that the unlocked first read in getParkingDao sees an
   * instance fully published by another thread.
   */
  private volatile ParkingDataDao _parkingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 goes to the delegate. The two trailing strings are the expected identity hash and
    // a legacy hash that Room also accepts. The first one matches the value createAllTables writes
    // into room_master_table, so changing the table without updating both makes opening an
    // existing file fail the identity check.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only when the file has no schema yet. PointId is the sole primary key, and Name and
        // Kml are the only columns allowed to hold NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ParkingData` (`isSelected` INTEGER NOT NULL, `isSelectable` INTEGER NOT NULL, `Name` TEXT, `Lat` INTEGER NOT NULL, `Lon` INTEGER NOT NULL, `Kml` TEXT, `IconId` INTEGER NOT NULL, `ChangeId` INTEGER NOT NULL, `PointId` INTEGER NOT NULL, PRIMARY KEY(`PointId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 carries the identity hash that later opens compare against. INSERT OR REPLACE
        // keeps exactly one such row even if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a89d66a2088d8275f8659d187aea13ed')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when a destructive migration discards the table. The registered callbacks are told
        // afterwards so they can react to the lost rows.
        _db.execSQL("DROP TABLE IF EXISTS `ParkingData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // The database is stored and tracking is started before user callbacks run, so a callback
        // already sees a tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text sync triggers before migration steps run.
        // createInvalidationTracker registers no shadow tables for this schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Builds the expected shape of ParkingData. Each Column gives name, type, NOT NULL flag,
        // primary-key position (1 for PointId, 0 for the rest), no default, and
        // created-from-entity. The maps are compared by column name, so column order in the CREATE
        // statement does not matter.
        final HashMap<String, TableInfo.Column> _columnsParkingData = new HashMap<String, TableInfo.Column>(9);
        _columnsParkingData.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        _columnsParkingData.put("isSelectable", new TableInfo.Column("isSelectable", "INTEGER", true, 0, null, 1));
        _columnsParkingData.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, 1));
        _columnsParkingData.put("Lat", new TableInfo.Column("Lat", "INTEGER", true, 0, null, 1));
        _columnsParkingData.put("Lon", new TableInfo.Column("Lon", "INTEGER", true, 0, null, 1));
        _columnsParkingData.put("Kml", new TableInfo.Column("Kml", "TEXT", false, 0, null, 1));
        _columnsParkingData.put("IconId", new TableInfo.Column("IconId", "INTEGER", true, 0, null, 1));
        _columnsParkingData.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", true, 0, null, 1));
        _columnsParkingData.put("PointId", new TableInfo.Column("PointId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParkingData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParkingData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParkingData = new TableInfo("ParkingData", _columnsParkingData, _foreignKeysParkingData, _indicesParkingData);
        final TableInfo _existingParkingData = TableInfo.read(_db, "ParkingData");
        // Any difference in columns, foreign keys or indices fails the open with this
        // Expected/Found text, instead of reading a table of the wrong shape.
        if (!_infoParkingData.equals(_existingParkingData)) {
          return new RoomOpenHelper.ValidationResult(false, "ParkingData(pl.cysavo.pda.android.alttaxishared.data.ParkingData).\n"
                  + " Expected:\n" + _infoParkingData + "\n"
                  + " Found:\n" + _existingParkingData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {}
    }, "a89d66a2088d8275f8659d187aea13ed", "d7365379bd92802d1c6885fcc683b761");
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _builder.name(configuration.name);
    _builder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _builder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so only writes to ParkingData itself mark observers
    // stale.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ParkingData");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread, because the delete, the checkpoint and VACUUM all block on disk
    // I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ParkingData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves the deleted pages into the main file so VACUUM can shrink it.
      // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer transaction
      // is still open after endTransaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ParkingDataDao getParkingDao() {
    // Double-checked locking: once the DAO is built, the fast path skips the lock. The second null
    // check inside the lock stops two racing threads from each building a ParkingDataDaoImpl.
    if (_parkingDao != null) {
      return _parkingDao;
    } else {
      synchronized(this) {
        if(_parkingDao == null) {
          _parkingDao = new ParkingDataDaoImpl(this);
        }
        return _parkingDao;
      }
    }
  }
}
