/*
 * Keeps a one-table SQLite store of per-shipment payment-status rows through Room, at schema
 * version 1. createOpenHelper wires a RoomOpenHelper delegate into a helper built by the
 * configured factory, and the delegate's callbacks create, drop, validate and open
 * ClientPaymentStatusData. The invalidation tracker watches only that table. clearAllTables
 * deletes all rows and compacts the file. statusDao returns one lazily created
 * ClientPaymentStatusDataDaoImpl per database instance. onOpen records the database in mDatabase
 * and starts tracking before user callbacks fire.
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

import app.data.dao.ClientPaymentStatusDataDao;
import app.data.dao.ClientPaymentStatusDataDaoImpl;

public final class PaymentStatusDatabase_Impl extends PaymentStatusDatabase {
  /**
   * Holds the cached DAO. It is volatile so that the lock-free read in statusDao sees a complete
   * object published by another thread.
   */
  private volatile ClientPaymentStatusDataDao _statusDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is given to the delegate. The trailing strings are the expected identity hash and
    // a legacy hash. The expected one matches what createAllTables stores, and both must change
    // with the table definition or existing files fail the identity check on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only when no schema exists. ShipmentId is the primary key, so there is at most one
        // status row per shipment; the three date-time TEXT columns are the only nullable ones.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientPaymentStatusData` (`ShowLinkPayment` INTEGER NOT NULL, `ShowCardPayment` INTEGER NOT NULL, `ShipmentId` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `AmountToPay` INTEGER NOT NULL, `AmountPaid` INTEGER NOT NULL, `CurrentDateTime` TEXT, `LastChargeDateTime` TEXT, `NextChargePossibleDateTime` TEXT, PRIMARY KEY(`ShipmentId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash into fixed row 42 of the master table, replacing any earlier
        // row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '63febcab6fe3511a20b31d07214dba83')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by destructive migration. The callbacks are told after the drop so they can rebuild
        // or reload data.
        _db.execSQL("DROP TABLE IF EXISTS `ClientPaymentStatusData`");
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
        // The database is stored and tracking is started before the user callbacks run, so those
        // callbacks already have a tracked database.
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
        // Drops Room's FTS sync triggers ahead of migrations. No shadow tables are registered for
        // this schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The expected nine columns use (name, type, NOT NULL, primary-key position, default,
        // created-from). ShipmentId has position 1 and all others 0. The check matches by name, so
        // CREATE column order does not matter.
        final HashMap<String, TableInfo.Column> _columnsClientPaymentStatusData = new HashMap<String, TableInfo.Column>(9);
        _columnsClientPaymentStatusData.put("ShowLinkPayment", new TableInfo.Column("ShowLinkPayment", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentStatusData.put("ShowCardPayment", new TableInfo.Column("ShowCardPayment", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentStatusData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 1, null, 1));
        _columnsClientPaymentStatusData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentStatusData.put("AmountToPay", new TableInfo.Column("AmountToPay", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentStatusData.put("AmountPaid", new TableInfo.Column("AmountPaid", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentStatusData.put("CurrentDateTime", new TableInfo.Column("CurrentDateTime", "TEXT", false, 0, null, 1));
        _columnsClientPaymentStatusData.put("LastChargeDateTime", new TableInfo.Column("LastChargeDateTime", "TEXT", false, 0, null, 1));
        _columnsClientPaymentStatusData.put("NextChargePossibleDateTime", new TableInfo.Column("NextChargePossibleDateTime", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientPaymentStatusData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientPaymentStatusData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientPaymentStatusData = new TableInfo("ClientPaymentStatusData", _columnsClientPaymentStatusData, _foreignKeysClientPaymentStatusData, _indicesClientPaymentStatusData);
        final TableInfo _existingClientPaymentStatusData = TableInfo.read(_db, "ClientPaymentStatusData");
        // Any column, foreign-key or index difference makes the open fail with this Expected/Found
        // description.
        if (!_infoClientPaymentStatusData.equals(_existingClientPaymentStatusData)) {
          return new RoomOpenHelper.ValidationResult(false, "ClientPaymentStatusData(pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData).\n"
                  + " Expected:\n" + _infoClientPaymentStatusData + "\n"
                  + " Found:\n" + _existingClientPaymentStatusData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {}
    }, "63febcab6fe3511a20b31d07214dba83", "e3f8699a0e3636e0eb655ff3426bd2d6");
    // The RoomOpenHelper becomes the callback of the platform helper, so SQLite's open and version
    // events are routed into the delegate above.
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
    // Empty shadow-table and view maps mean only direct writes to ClientPaymentStatusData
    // invalidate observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientPaymentStatusData");
  }

  @Override
  public void clearAllTables() {
    // Rejects the main thread, since the delete, checkpoint and VACUUM block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientPaymentStatusData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies WAL contents into the main file so VACUUM can shrink it. VACUUM runs
      // only if no outer caller transaction remains open, because SQLite forbids VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ClientPaymentStatusDataDao statusDao() {
    // Double-checked locking: there is no lock once the DAO exists, and the inner null check keeps
    // a single instance when threads race on first use.
    if (_statusDao != null) {
      return _statusDao;
    } else {
      synchronized(this) {
        if(_statusDao == null) {
          _statusDao = new ClientPaymentStatusDataDaoImpl(this);
        }
        return _statusDao;
      }
    }
  }
}
