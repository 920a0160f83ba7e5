/*
 * Implements the rent database on Room: it hands out one shared RentDao, creates and checks a
 * single RentData table keyed by ShipmentId, and empties that table on request. Room calls
 * createOpenHelper and createInvalidationTracker while the database is built. The open helper's
 * delegate then creates the table on first open and compares its shape with the expected columns.
 * On each open it stores the connection and starts change tracking before user callbacks run. The
 * DAO is built lazily against this instance, so it shares the same open helper, transaction state
 * and invalidation tracker.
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

import app.data.dao.RentDao;
import app.data.dao.RentDaoImpl;

public final class CurrentRentDatabase_Impl extends CurrentRentDatabase {
  /**
   * Marked volatile so that, once another thread has published the DAO, the unlocked read in
   * getRentDao sees it fully constructed; without this the double-checked locking below could hand
   * out a partly built object.
   */
  private volatile RentDao _rentDao;

  @Override
  public RentDao getRentDao() {
    // Fast path: after the first call the DAO is returned without taking the lock.
    if (_rentDao != null) {
      return _rentDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because two threads may both have seen null above; only the
        // first creates the DAO, so every caller gets the same instance.
        if(_rentDao == null) {
          _rentDao = new RentDaoImpl(this);
        }
        return _rentDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, because the
    // delete, checkpoint and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a Room transaction, so the invalidation tracker learns of the
      // RentData change when the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RentData`");
      super.setTransactionSuccessful();
    } finally {
      // Ending in finally rolls the delete back if it threw, because setTransactionSuccessful was
      // then never reached.
      super.endTransaction();
      // A full WAL checkpoint copies pending log pages into the main file so that the VACUUM below
      // can shrink it; the cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open; the rows are deleted either way.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // RentData has no full-text shadow tables and no views depend on it, so both maps are empty
    // and the tracker watches only this one table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RentData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 2: when the version stored in the file differs, Room runs the registered
    // migrations, or, if destructive fallback is allowed, dropAllTables followed by
    // createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must stay in step with the Column entries in
        // onValidateSchema. For example, DrivingStyleSummaryNote is the only INTEGER column
        // without NOT NULL, and the expected map marks it notNull false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RentData` (`ShipmentId` INTEGER NOT NULL, `CompanyId` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `MasterObjId` INTEGER NOT NULL, `ObjName` TEXT, `MasterObjName` TEXT, `PaymentType` INTEGER NOT NULL, `PaymentKind` INTEGER NOT NULL, `CurrentDateTime` TEXT, `IsConsumed` INTEGER NOT NULL, `IsReservationConsumed` INTEGER NOT NULL, `TypeMask` INTEGER NOT NULL, `IsRemovable` INTEGER NOT NULL, `FareKind` INTEGER NOT NULL, `CanSwitchBetweenPrivateAndCorporate` INTEGER NOT NULL, `UsageStartDateTime` TEXT, `UsageStopDateTime` TEXT, `ReservationApprovalStatus` INTEGER NOT NULL, `ServiceOrderId` INTEGER NOT NULL, `PaymentStatus` INTEGER NOT NULL, `ReservationStartDateTime` TEXT, `ReservationStopDateTime` TEXT, `ReservationCancelDateTime` TEXT, `ReservationConsumedDateTime` TEXT, `NextReservationExtensionPossibleDateTime` TEXT, `PaymentStartDateTime` TEXT, `UserStartTime` TEXT, `UserStopTime` TEXT, `UserTimeInMin` INTEGER NOT NULL, `CurrentDateTimeLocal` TEXT, `UsageTimeInSec` INTEGER NOT NULL, `UsageFuel` INTEGER NOT NULL, `UsageDistance` INTEGER NOT NULL, `UserDistanceInKm` INTEGER NOT NULL, `UsageCost` INTEGER NOT NULL, `UsageCostWithoutDiscount` INTEGER NOT NULL, `UsageStartLocation` TEXT, `UsageStopLocation` TEXT, `EncryptionKey` TEXT, `ObjInputMap` TEXT, `MoneyBoxPayment` INTEGER NOT NULL, `BTData` TEXT, `DynamicFare` TEXT, `DrivingStyleSummaryNote` INTEGER, `DrivingStyleSummaryDescriptionCode` INTEGER NOT NULL, `DrivingStyleMoneyBoxDepositDiscount` INTEGER NOT NULL, `OpenabilityStatus` INTEGER NOT NULL, `TimeToLeave` TEXT, `UserDrivingTimeInMin` INTEGER NOT NULL, `UserParkingTimeInMin` INTEGER NOT NULL, `FuelCostUnit` INTEGER NOT NULL, `FuelMaintenanceCostUnit` INTEGER NOT NULL, `OverlimitUsageDistance` INTEGER NOT NULL, `CO2Saved` INTEGER NOT NULL, `FuelSaved` INTEGER NOT NULL, PRIMARY KEY(`ShipmentId`))");
        // The master table holds one row, id 42, carrying the identity hash. On later opens
        // RoomOpenHelper compares the stored hash with the first hash passed to its constructor
        // below. INSERT OR REPLACE keeps a single row when the tables are recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4cc13ba1ee4ea90ebc6d07e28c7650fd')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called for a destructive migration; after the drop, every registered callback gets
        // onDestructiveMigration with the same connection, in registration order.
        _db.execSQL("DROP TABLE IF EXISTS `RentData`");
        // mCallbacks is null when the builder registered no callbacks, so each callback loop in
        // this delegate is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a fresh file, so callbacks act on a schema that already
        // exists.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker is set up and before user callbacks run, so
        // both see a database that is already open; the tracker prepares its change-tracking state
        // on this connection.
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
        // Removes any Room full-text sync triggers before migrations run, so that migration
        // statements can alter tables without them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 55 matches the number of RentData columns added below.
        final HashMap<String, TableInfo.Column> _columnsRentData = new HashMap<String, TableInfo.Column>(55);
        // Each Column gives the name, declared type, notNull, position in the primary key (0 when
        // the column is not in it) and default value; the last argument marks the column as coming
        // from the entity. Only ShipmentId has position 1, matching PRIMARY KEY(ShipmentId).
        _columnsRentData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 1, null, 1));
        _columnsRentData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("MasterObjId", new TableInfo.Column("MasterObjId", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("ObjName", new TableInfo.Column("ObjName", "TEXT", false, 0, null, 1));
        _columnsRentData.put("MasterObjName", new TableInfo.Column("MasterObjName", "TEXT", false, 0, null, 1));
        _columnsRentData.put("PaymentType", new TableInfo.Column("PaymentType", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("PaymentKind", new TableInfo.Column("PaymentKind", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("CurrentDateTime", new TableInfo.Column("CurrentDateTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("IsConsumed", new TableInfo.Column("IsConsumed", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("IsReservationConsumed", new TableInfo.Column("IsReservationConsumed", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("TypeMask", new TableInfo.Column("TypeMask", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("IsRemovable", new TableInfo.Column("IsRemovable", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("FareKind", new TableInfo.Column("FareKind", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("CanSwitchBetweenPrivateAndCorporate", new TableInfo.Column("CanSwitchBetweenPrivateAndCorporate", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("UsageStartDateTime", new TableInfo.Column("UsageStartDateTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("UsageStopDateTime", new TableInfo.Column("UsageStopDateTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("ReservationApprovalStatus", new TableInfo.Column("ReservationApprovalStatus", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("ServiceOrderId", new TableInfo.Column("ServiceOrderId", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("PaymentStatus", new TableInfo.Column("PaymentStatus", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("ReservationStartDateTime", new TableInfo.Column("ReservationStartDateTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("ReservationStopDateTime", new TableInfo.Column("ReservationStopDateTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("ReservationCancelDateTime", new TableInfo.Column("ReservationCancelDateTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("ReservationConsumedDateTime", new TableInfo.Column("ReservationConsumedDateTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("NextReservationExtensionPossibleDateTime", new TableInfo.Column("NextReservationExtensionPossibleDateTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("PaymentStartDateTime", new TableInfo.Column("PaymentStartDateTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("UserStartTime", new TableInfo.Column("UserStartTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("UserStopTime", new TableInfo.Column("UserStopTime", "TEXT", false, 0, null, 1));
        _columnsRentData.put("UserTimeInMin", new TableInfo.Column("UserTimeInMin", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("CurrentDateTimeLocal", new TableInfo.Column("CurrentDateTimeLocal", "TEXT", false, 0, null, 1));
        _columnsRentData.put("UsageTimeInSec", new TableInfo.Column("UsageTimeInSec", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("UsageFuel", new TableInfo.Column("UsageFuel", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("UsageDistance", new TableInfo.Column("UsageDistance", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("UserDistanceInKm", new TableInfo.Column("UserDistanceInKm", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("UsageCost", new TableInfo.Column("UsageCost", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("UsageCostWithoutDiscount", new TableInfo.Column("UsageCostWithoutDiscount", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("UsageStartLocation", new TableInfo.Column("UsageStartLocation", "TEXT", false, 0, null, 1));
        _columnsRentData.put("UsageStopLocation", new TableInfo.Column("UsageStopLocation", "TEXT", false, 0, null, 1));
        _columnsRentData.put("EncryptionKey", new TableInfo.Column("EncryptionKey", "TEXT", false, 0, null, 1));
        _columnsRentData.put("ObjInputMap", new TableInfo.Column("ObjInputMap", "TEXT", false, 0, null, 1));
        _columnsRentData.put("MoneyBoxPayment", new TableInfo.Column("MoneyBoxPayment", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("BTData", new TableInfo.Column("BTData", "TEXT", false, 0, null, 1));
        _columnsRentData.put("DynamicFare", new TableInfo.Column("DynamicFare", "TEXT", false, 0, null, 1));
        _columnsRentData.put("DrivingStyleSummaryNote", new TableInfo.Column("DrivingStyleSummaryNote", "INTEGER", false, 0, null, 1));
        _columnsRentData.put("DrivingStyleSummaryDescriptionCode", new TableInfo.Column("DrivingStyleSummaryDescriptionCode", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("DrivingStyleMoneyBoxDepositDiscount", new TableInfo.Column("DrivingStyleMoneyBoxDepositDiscount", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("OpenabilityStatus", new TableInfo.Column("OpenabilityStatus", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("TimeToLeave", new TableInfo.Column("TimeToLeave", "TEXT", false, 0, null, 1));
        _columnsRentData.put("UserDrivingTimeInMin", new TableInfo.Column("UserDrivingTimeInMin", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("UserParkingTimeInMin", new TableInfo.Column("UserParkingTimeInMin", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("FuelCostUnit", new TableInfo.Column("FuelCostUnit", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("FuelMaintenanceCostUnit", new TableInfo.Column("FuelMaintenanceCostUnit", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("OverlimitUsageDistance", new TableInfo.Column("OverlimitUsageDistance", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("CO2Saved", new TableInfo.Column("CO2Saved", "INTEGER", true, 0, null, 1));
        _columnsRentData.put("FuelSaved", new TableInfo.Column("FuelSaved", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are declared, so an existing table must also have none for
        // the comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRentData = new TableInfo("RentData", _columnsRentData, _foreignKeysRentData, _indicesRentData);
        final TableInfo _existingRentData = TableInfo.read(_db, "RentData");
        if (! _infoRentData.equals(_existingRentData)) {
          // The message sets the expected and found table descriptions side by side;
          // RoomOpenHelper raises it as an error instead of opening a mismatched database.
          return new RoomOpenHelper.ValidationResult(false, "RentData(pl.cysavo.pda.android.alttaxishared.data.RentData).\n"
                  + " Expected:\n" + _infoRentData + "\n"
                  + " Found:\n" + _existingRentData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing has to be restored after a migration, since this schema uses no full-text
      // triggers.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "4cc13ba1ee4ea90ebc6d07e28c7650fd", "8726e1256348c9da964fb92c7419b6a7");
    // The platform helper takes the context and file name from the Room configuration, with
    // RoomOpenHelper as its callback, so create, upgrade and open events reach the delegate above;
    // a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory comes from the Room configuration, so the underlying SQLite open helper can be
    // swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
