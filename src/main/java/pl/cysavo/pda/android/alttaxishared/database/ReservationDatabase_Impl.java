/*
 * Implements the Room database that holds reservation records in the single ReservationData table,
 * keyed by ShipmentId, at schema version 4. getReservationDao lazily creates one DAO shared by all
 * callers. On the first open createAllTables builds the table and the hash row, and on every open
 * onValidateSchema compares the on-disk table with 38 expected columns. On a destructive migration
 * the table is dropped and callbacks are told. clearAllTables deletes every row and compacts the
 * file, while the invalidation tracker reports changes to ReservationData to observers.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.data.dao.ReservationDao;
import app.data.dao.ReservationDaoImpl;

public final class ReservationDatabase_Impl extends ReservationDatabase {
  /**
   * Volatile so the unlocked read in getReservationDao never sees a reference to a DAO whose
   * construction is unfinished.
   */
  private volatile ReservationDao reservationDao;

  @Override
  public ReservationDao getReservationDao() {
    // This is the fast path without locking once the DAO exists. The check is repeated inside the
    // lock because another thread may have created the DAO while this one waited, which keeps a
    // single instance per database.
    if (reservationDao != null) {
      return reservationDao;
    } else {
      synchronized(this) {
        if(reservationDao == null) {
          reservationDao = new ReservationDaoImpl(this);
        }
        return reservationDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable handle is fetched before the transaction so the finally block can still use it
    // for the checkpoint and VACUUM.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Only rows are removed; the table, its schema and the master hash row stay, so the next
      // open still validates.
      _db.execSQL("DELETE FROM `ReservationData`");
      super.setTransactionSuccessful();
    } finally {
      // If execSQL threw, setTransactionSuccessful was skipped and this call rolls the delete
      // back; the cleanup below still runs either way.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while a caller's outer transaction is still open, because SQLite rejects
      // it inside a transaction. In that case the rows are gone but the file keeps its size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ReservationData is tracked; there are no FTS shadow tables or views to map, so both
    // maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ReservationData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(4) declares schema version 4. Example: a file stored at version 3 triggers Room's
    // upgrade path, which runs registered migrations from 3 to 4 or, when destructive fallback is
    // configured, calls dropAllTables and then createAllTables.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(config, new androidx.room.RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Primitive fields are NOT NULL while TEXT columns allow null. This statement and the 38
        // entries in onValidateSchema must describe the same table, or the open fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReservationData` (`ShipmentId` INTEGER NOT NULL, `CompanyId` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `MasterObjId` INTEGER NOT NULL, `ObjName` TEXT, `MasterObjName` TEXT, `PaymentType` INTEGER NOT NULL, `PaymentKind` INTEGER NOT NULL, `CurrentDateTime` TEXT, `IsConsumed` INTEGER NOT NULL, `IsReservationConsumed` INTEGER NOT NULL, `TypeMask` INTEGER NOT NULL, `IsRemovable` INTEGER NOT NULL, `FareKind` INTEGER NOT NULL, `CanSwitchBetweenPrivateAndCorporate` INTEGER NOT NULL, `UsageStartDateTime` TEXT, `UsageStopDateTime` TEXT, `ReservationApprovalStatus` INTEGER NOT NULL, `ServiceOrderId` INTEGER NOT NULL, `PaymentId` INTEGER NOT NULL, `InvoicePayerDescriptorId` TEXT, `StartTime` TEXT, `StopTime` TEXT, `Notes` TEXT, `ObjType` TEXT, `StartLocation` TEXT, `StartLongitude` INTEGER NOT NULL, `StartLatitude` INTEGER NOT NULL, `ReservationTimeCost` INTEGER NOT NULL, `CostPerKm` REAL NOT NULL, `CostPerDrivingMinute` REAL NOT NULL, `CostPerStopMinute` REAL NOT NULL, `MoneyBoxId` INTEGER NOT NULL, `DynamicFareId` INTEGER NOT NULL, `PersonCount` INTEGER NOT NULL, `Description` TEXT, `AdditionalServices` TEXT, `Code` TEXT, PRIMARY KEY(`ShipmentId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash, the same literal passed to RoomOpenHelper below. A
        // later open reads this row to decide whether the file matches the expected schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '51667ffd56a86e43d6a349aebf531e8e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS keeps the drop harmless when the table was never created.
        // Destructive-migration callbacks run afterwards, so they see the schema already emptied.
        _db.execSQL("DROP TABLE IF EXISTS `ReservationData`");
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
        // mDatabase is set and the invalidation tracker initialised on this handle before user
        // callbacks run, so a callback that queries or registers an observer finds both ready.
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
        // Invoked before migrations run, it removes Room's FTS sync triggers, of which this schema
        // has none since it holds no FTS tables.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsReservationData = new HashMap<String, TableInfo.Column>(38);
        // TableInfo.Column takes name, declared type, not-null flag, primary-key position, default
        // value and origin. ShipmentId is position 1, the only key column, so every other entry
        // uses 0.
        _columnsReservationData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 1, null, 1));
        _columnsReservationData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("MasterObjId", new TableInfo.Column("MasterObjId", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("ObjName", new TableInfo.Column("ObjName", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("MasterObjName", new TableInfo.Column("MasterObjName", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("PaymentType", new TableInfo.Column("PaymentType", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("PaymentKind", new TableInfo.Column("PaymentKind", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("CurrentDateTime", new TableInfo.Column("CurrentDateTime", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("IsConsumed", new TableInfo.Column("IsConsumed", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("IsReservationConsumed", new TableInfo.Column("IsReservationConsumed", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("TypeMask", new TableInfo.Column("TypeMask", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("IsRemovable", new TableInfo.Column("IsRemovable", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("FareKind", new TableInfo.Column("FareKind", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("CanSwitchBetweenPrivateAndCorporate", new TableInfo.Column("CanSwitchBetweenPrivateAndCorporate", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("UsageStartDateTime", new TableInfo.Column("UsageStartDateTime", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("UsageStopDateTime", new TableInfo.Column("UsageStopDateTime", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("ReservationApprovalStatus", new TableInfo.Column("ReservationApprovalStatus", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("ServiceOrderId", new TableInfo.Column("ServiceOrderId", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("PaymentId", new TableInfo.Column("PaymentId", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("InvoicePayerDescriptorId", new TableInfo.Column("InvoicePayerDescriptorId", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("StopTime", new TableInfo.Column("StopTime", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("Notes", new TableInfo.Column("Notes", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("ObjType", new TableInfo.Column("ObjType", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("StartLocation", new TableInfo.Column("StartLocation", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("StartLongitude", new TableInfo.Column("StartLongitude", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("StartLatitude", new TableInfo.Column("StartLatitude", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("ReservationTimeCost", new TableInfo.Column("ReservationTimeCost", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("CostPerKm", new TableInfo.Column("CostPerKm", "REAL", true, 0, null, 1));
        _columnsReservationData.put("CostPerDrivingMinute", new TableInfo.Column("CostPerDrivingMinute", "REAL", true, 0, null, 1));
        _columnsReservationData.put("CostPerStopMinute", new TableInfo.Column("CostPerStopMinute", "REAL", true, 0, null, 1));
        _columnsReservationData.put("MoneyBoxId", new TableInfo.Column("MoneyBoxId", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("DynamicFareId", new TableInfo.Column("DynamicFareId", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("PersonCount", new TableInfo.Column("PersonCount", "INTEGER", true, 0, null, 1));
        _columnsReservationData.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("AdditionalServices", new TableInfo.Column("AdditionalServices", "TEXT", false, 0, null, 1));
        _columnsReservationData.put("Code", new TableInfo.Column("Code", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReservationData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReservationData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReservationData = new TableInfo("ReservationData", _columnsReservationData, _foreignKeysReservationData, _indicesReservationData);
        final TableInfo _existingReservationData = TableInfo.read(_db, "ReservationData");
        // TableInfo.equals compares columns, foreign keys and indices. Example: a file missing the
        // Code column yields 37 read columns against 38 expected, so validation fails with both
        // descriptions.
        if (! _infoReservationData.equals(_existingReservationData)) {
          return new RoomOpenHelper.ValidationResult(false, "ReservationData(pl.cysavo.pda.android.alttaxishared.data.ReservationData).\n"
                  + " Expected:\n" + _infoReservationData + "\n"
                  + " Found:\n" + _existingReservationData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "51667ffd56a86e43d6a349aebf531e8e", "c2800ec65fd0d9f66b7616591f3d90c9");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    // config.name may be null, which SQLite open helpers treat as an in-memory database that is
    // lost when closed.
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory supplied in the configuration chooses the helper implementation; the callback
    // built above drives creation, validation and migration of this schema.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
