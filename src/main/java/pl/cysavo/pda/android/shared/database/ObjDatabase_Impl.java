/*
 * Builds the SQLite store behind ObjDatabase with Room, holding one table, ClientObjDataExtended.
 * createOpenHelper gives Room a delegate that creates, drops, validates and opens that table.
 * createInvalidationTracker registers the same table for change notifications, clearAllTables
 * empties it, and getClientObjDataDao hands out one shared DAO bound to this database. On open the
 * delegate stores the connection and starts the invalidation tracker before any user callback
 * runs. The CREATE statement, the column map in onValidateSchema and the identity hash strings
 * must stay in step, since validation compares the file against the map and reports any
 * difference.
 */
package pl.cysavo.pda.android.shared.database;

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

import app.dao.ClientObjDataDao;
import app.core.data.local.room.dao.ClientObjDataDao_Impl;

/**
 * Room database for ObjDatabase. Apart from the lazily built DAO it keeps no state of its own, and
 * relies on the base class for the open helper, the registered callbacks and the current
 * connection.
 */
public final class ObjDatabase_Impl extends ObjDatabase {
  /**
   * The field is volatile so the unsynchronised read in getClientObjDataDao sees a fully constructed
   * DAO once another thread has published it.
   */
  private volatile ClientObjDataDao clientObjDataDao;

  /**
   * Room calls this while the database object is being set up. The returned helper opens the file
   * only when a connection is first requested, and the delegate's hooks fire then: create or
   * migrate first, then validate, then open.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 7 is the schema version SQLite stores in the file. A file holding another version goes
    // through the configuration's migration handling before onOpen runs. The two trailing strings
    // are the expected identity hash and its legacy form. On open, Room checks the hash stored in
    // room_master_table against them, so the CREATE statement, the validation map and these
    // strings have to change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      // Runs for a fresh file, and again after dropAllTables during a destructive fallback. IF NOT
      // EXISTS lets it pass over a table that already exists.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column here must match the map in onValidateSchema by name, type and nullability.
        // For example, CatalogPrice is REAL with no NOT NULL, and the map marks it not-null false.
        // ObjId alone forms the primary key, so each row needs a distinct ObjId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientObjDataExtended` (`ObjId` INTEGER NOT NULL, `ObjName` TEXT, `GroupId` INTEGER NOT NULL, `GroupName` TEXT, `ObjType` INTEGER NOT NULL, `ObjInputData` TEXT, `IsConfigEditable` INTEGER NOT NULL, `Sensors` TEXT, `SN` INTEGER NOT NULL, `IsTagEnabled` INTEGER NOT NULL, `ObjHardware` INTEGER NOT NULL, `ObjPhone` TEXT, `Version` TEXT, `IsTagOrSensorEnabled` INTEGER NOT NULL, `IsGsmCommand` INTEGER NOT NULL, `IsGpsAccuracyCircleEnabled` INTEGER NOT NULL, `IsFuelVehicle` INTEGER NOT NULL, `IsSensorRota` INTEGER NOT NULL, `IsSIMCard` INTEGER NOT NULL, `HasCanTotalOdometer` INTEGER NOT NULL, `HasMaxAcceleration` INTEGER NOT NULL, `HasSensorAcc` INTEGER NOT NULL, `HasCanTotalFuel` INTEGER NOT NULL, `IsInternalTemperature` INTEGER NOT NULL, `IsTempFirstSensor` INTEGER NOT NULL, `IsTempSecondSensor` INTEGER NOT NULL, `IsTempThirdSensor` INTEGER NOT NULL, `IsTempFourthSensor` INTEGER NOT NULL, `InternalTempInputName` TEXT, `InternalTempUnit` TEXT, `Temp1InputName` TEXT, `Temp1Unit` TEXT, `Temp2InputName` TEXT, `Temp2Unit` TEXT, `Temp3InputName` TEXT, `Temp3Unit` TEXT, `Temp4InputName` TEXT, `Temp4Unit` TEXT, `FuelTank` REAL NOT NULL, `HasBattery` INTEGER NOT NULL, `ObjExtName` TEXT, `ObjFuelUseCity` REAL NOT NULL, `ObjFuelUseHighway` REAL NOT NULL, `ObjFuelUseMixed` REAL NOT NULL, `MonthlyAvgFuelPerDistance` REAL NOT NULL, `ObjLimitData` TEXT, `HighRotaValue` INTEGER NOT NULL, `AdminDesc` TEXT, `UsageCostPerHour` REAL NOT NULL, `UsageCostPerKilometer` REAL NOT NULL, `UsageCostPerUse` REAL NOT NULL, `GroupUsageCostPerHour` REAL NOT NULL, `GroupUsageCostPerKilometer` REAL NOT NULL, `GroupMinCostOfUsage` REAL NOT NULL, `GroupParkingCostPerHour` REAL NOT NULL, `GroupMaxDailyTimeCost` REAL NOT NULL, `GroupUsageCostPerHourWithFuel` REAL NOT NULL, `GroupMaxDailyTimeCostWithFuel` REAL NOT NULL, `GroupParkingCostPerHourWithFuel` REAL NOT NULL, `VehicleClass` TEXT, `ObjBasePointId` INTEGER NOT NULL, `ObjBasePointName` TEXT, `ObjSharingType` INTEGER NOT NULL, `NFC1` TEXT, `NFC2` TEXT, `NFC1Label` TEXT, `NFC2Label` TEXT, `UUID` TEXT, `OwnerContactPhone` TEXT, `IntercomCode` TEXT, `ObjNote` TEXT, `ObjRegistrationNumber` TEXT, `ObjMake` TEXT, `ObjModel` TEXT, `CompanyId` INTEGER NOT NULL, `BrandCompanyName` TEXT, `ObjLockingModeMask` INTEGER NOT NULL, `MinPersons` INTEGER NOT NULL, `MaxPersons` INTEGER NOT NULL, `ClientCostData` TEXT, `CustomIconBase64Hash` TEXT, `CustomMapIconBase64Hash` TEXT, `ParkingNMSOrUUIDS` TEXT, `FuelCardPIN` TEXT, `ObjSharingAttributeMask` INTEGER NOT NULL, `OpeningHoursFrom` TEXT, `OpeningHoursTo` TEXT, `ObjAttributeMask` INTEGER NOT NULL, `Priority` INTEGER NOT NULL, `CatalogPrice` REAL, `AskingPrice` REAL, `Damages` TEXT, `ObjProductionYear` INTEGER NOT NULL, `Odometer` REAL NOT NULL, `ChangeId` INTEGER NOT NULL, `forcedActiveMapIcon` INTEGER, `UnconfirmedEventsCount` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `isSelectable` INTEGER NOT NULL, `isMyObj` INTEGER NOT NULL, `isDistanceValid` INTEGER NOT NULL, `distance` REAL NOT NULL, `timeInMinutes` REAL NOT NULL, `IsNotAvailableForUser` INTEGER NOT NULL, PRIMARY KEY(`ObjId`))");
        // room_master_table holds the schema identity hash that Room reads back on later opens to
        // decide whether the file matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the row instead of failing when it already exists. The hash
        // written here equals the first string passed to RoomOpenHelper below. If the two ever
        // differ, the next open rejects the file because its integrity cannot be verified.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'afcbb7740eb4eb01841f5a65ec69a09d')");
      }

      // Used when Room falls back to destroying data instead of migrating. The table is dropped
      // first, and then every registered callback hears onDestructiveMigration on the same
      // connection, before the tables are created again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ClientObjDataExtended`");
        // mCallbacks stays null when the configuration supplied no callbacks, so the null check
        // skips notification instead of throwing.
        if (mCallbacks != null) {
          // The size is read once before the loop starts, so the loop visits exactly the callbacks
          // present at that moment.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs on a newly created file after createAllTables and schema validation have finished, so
      // each callback finds the empty table already in place.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs every time a connection is opened, after any creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored in the base class first, so base-class work started from the
        // tracker or from callbacks uses this open database.
        mDatabase = _db;
        // Sets up change tracking on this connection for the table listed in
        // createInvalidationTracker. It runs before the user callbacks, so tracking is in place
        // before any of them touches the table.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Room calls this before running migrations.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes the triggers that keep FTS tables in sync, so they cannot act while migration
        // steps change tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the live table with the schema this code expects. A false result carries a
      // message naming the entity class and both schema dumps, and Room treats it as a failure
      // instead of using a mismatched table.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity, 104, equals the number of columns put into the map below.
        final HashMap<String, TableInfo.Column> _columnsClientObjDataExtended = new HashMap<String, TableInfo.Column>(104);
        // The arguments are the column name, the declared SQL type, the not-null flag, the
        // position within the primary key and the default value. ObjId has position 1 because it
        // is the only key column, and every other entry uses 0. The default is null everywhere
        // because the CREATE statement declares no DEFAULT clauses.
        _columnsClientObjDataExtended.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // A TEXT column without NOT NULL in the CREATE statement gets false here. Flipping one
        // flag without changing the DDL makes validation fail on every existing file.
        _columnsClientObjDataExtended.put("ObjName", new TableInfo.Column("ObjName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupId", new TableInfo.Column("GroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupName", new TableInfo.Column("GroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjType", new TableInfo.Column("ObjType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjInputData", new TableInfo.Column("ObjInputData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsConfigEditable", new TableInfo.Column("IsConfigEditable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Sensors", new TableInfo.Column("Sensors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("SN", new TableInfo.Column("SN", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTagEnabled", new TableInfo.Column("IsTagEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjHardware", new TableInfo.Column("ObjHardware", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjPhone", new TableInfo.Column("ObjPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Version", new TableInfo.Column("Version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTagOrSensorEnabled", new TableInfo.Column("IsTagOrSensorEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsGsmCommand", new TableInfo.Column("IsGsmCommand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsGpsAccuracyCircleEnabled", new TableInfo.Column("IsGpsAccuracyCircleEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsFuelVehicle", new TableInfo.Column("IsFuelVehicle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsSensorRota", new TableInfo.Column("IsSensorRota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsSIMCard", new TableInfo.Column("IsSIMCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasCanTotalOdometer", new TableInfo.Column("HasCanTotalOdometer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasMaxAcceleration", new TableInfo.Column("HasMaxAcceleration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasSensorAcc", new TableInfo.Column("HasSensorAcc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasCanTotalFuel", new TableInfo.Column("HasCanTotalFuel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsInternalTemperature", new TableInfo.Column("IsInternalTemperature", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTempFirstSensor", new TableInfo.Column("IsTempFirstSensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTempSecondSensor", new TableInfo.Column("IsTempSecondSensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTempThirdSensor", new TableInfo.Column("IsTempThirdSensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsTempFourthSensor", new TableInfo.Column("IsTempFourthSensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("InternalTempInputName", new TableInfo.Column("InternalTempInputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("InternalTempUnit", new TableInfo.Column("InternalTempUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp1InputName", new TableInfo.Column("Temp1InputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp1Unit", new TableInfo.Column("Temp1Unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp2InputName", new TableInfo.Column("Temp2InputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp2Unit", new TableInfo.Column("Temp2Unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp3InputName", new TableInfo.Column("Temp3InputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp3Unit", new TableInfo.Column("Temp3Unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp4InputName", new TableInfo.Column("Temp4InputName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Temp4Unit", new TableInfo.Column("Temp4Unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL NOT NULL maps to a not-null flag of true. The only nullable REAL columns are
        // CatalogPrice and AskingPrice further down.
        _columnsClientObjDataExtended.put("FuelTank", new TableInfo.Column("FuelTank", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HasBattery", new TableInfo.Column("HasBattery", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjExtName", new TableInfo.Column("ObjExtName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjFuelUseCity", new TableInfo.Column("ObjFuelUseCity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjFuelUseHighway", new TableInfo.Column("ObjFuelUseHighway", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjFuelUseMixed", new TableInfo.Column("ObjFuelUseMixed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("MonthlyAvgFuelPerDistance", new TableInfo.Column("MonthlyAvgFuelPerDistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjLimitData", new TableInfo.Column("ObjLimitData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("HighRotaValue", new TableInfo.Column("HighRotaValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("AdminDesc", new TableInfo.Column("AdminDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UsageCostPerHour", new TableInfo.Column("UsageCostPerHour", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UsageCostPerKilometer", new TableInfo.Column("UsageCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UsageCostPerUse", new TableInfo.Column("UsageCostPerUse", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupUsageCostPerHour", new TableInfo.Column("GroupUsageCostPerHour", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupUsageCostPerKilometer", new TableInfo.Column("GroupUsageCostPerKilometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupMinCostOfUsage", new TableInfo.Column("GroupMinCostOfUsage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupParkingCostPerHour", new TableInfo.Column("GroupParkingCostPerHour", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupMaxDailyTimeCost", new TableInfo.Column("GroupMaxDailyTimeCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupUsageCostPerHourWithFuel", new TableInfo.Column("GroupUsageCostPerHourWithFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupMaxDailyTimeCostWithFuel", new TableInfo.Column("GroupMaxDailyTimeCostWithFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("GroupParkingCostPerHourWithFuel", new TableInfo.Column("GroupParkingCostPerHourWithFuel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("VehicleClass", new TableInfo.Column("VehicleClass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjBasePointId", new TableInfo.Column("ObjBasePointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjBasePointName", new TableInfo.Column("ObjBasePointName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjSharingType", new TableInfo.Column("ObjSharingType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("NFC1", new TableInfo.Column("NFC1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("NFC2", new TableInfo.Column("NFC2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("NFC1Label", new TableInfo.Column("NFC1Label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("NFC2Label", new TableInfo.Column("NFC2Label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UUID", new TableInfo.Column("UUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("OwnerContactPhone", new TableInfo.Column("OwnerContactPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IntercomCode", new TableInfo.Column("IntercomCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjNote", new TableInfo.Column("ObjNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjRegistrationNumber", new TableInfo.Column("ObjRegistrationNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjMake", new TableInfo.Column("ObjMake", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjModel", new TableInfo.Column("ObjModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("BrandCompanyName", new TableInfo.Column("BrandCompanyName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjLockingModeMask", new TableInfo.Column("ObjLockingModeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("MinPersons", new TableInfo.Column("MinPersons", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("MaxPersons", new TableInfo.Column("MaxPersons", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ClientCostData", new TableInfo.Column("ClientCostData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("CustomIconBase64Hash", new TableInfo.Column("CustomIconBase64Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("CustomMapIconBase64Hash", new TableInfo.Column("CustomMapIconBase64Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ParkingNMSOrUUIDS", new TableInfo.Column("ParkingNMSOrUUIDS", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("FuelCardPIN", new TableInfo.Column("FuelCardPIN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjSharingAttributeMask", new TableInfo.Column("ObjSharingAttributeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("OpeningHoursFrom", new TableInfo.Column("OpeningHoursFrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("OpeningHoursTo", new TableInfo.Column("OpeningHoursTo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjAttributeMask", new TableInfo.Column("ObjAttributeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Priority", new TableInfo.Column("Priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // CatalogPrice and AskingPrice are the only nullable REAL columns, matching their
        // declarations without NOT NULL.
        _columnsClientObjDataExtended.put("CatalogPrice", new TableInfo.Column("CatalogPrice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("AskingPrice", new TableInfo.Column("AskingPrice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Damages", new TableInfo.Column("Damages", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ObjProductionYear", new TableInfo.Column("ObjProductionYear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("Odometer", new TableInfo.Column("Odometer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // forcedActiveMapIcon is the only nullable INTEGER column; every other INTEGER column in
        // the CREATE statement is NOT NULL.
        _columnsClientObjDataExtended.put("forcedActiveMapIcon", new TableInfo.Column("forcedActiveMapIcon", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("UnconfirmedEventsCount", new TableInfo.Column("UnconfirmedEventsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("isSelectable", new TableInfo.Column("isSelectable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("isMyObj", new TableInfo.Column("isMyObj", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("isDistanceValid", new TableInfo.Column("isDistanceValid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("timeInMinutes", new TableInfo.Column("timeInMinutes", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientObjDataExtended.put("IsNotAvailableForUser", new TableInfo.Column("IsNotAvailableForUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected table declares no foreign keys.
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientObjDataExtended = new HashSet<TableInfo.ForeignKey>(0);
        // The expected table declares no indices either.
        final HashSet<TableInfo.Index> _indicesClientObjDataExtended = new HashSet<TableInfo.Index>(0);
        // These expected parts are combined under the table name so they can be compared with what
        // the file actually holds.
        final TableInfo _infoClientObjDataExtended = new TableInfo("ClientObjDataExtended", _columnsClientObjDataExtended, _foreignKeysClientObjDataExtended, _indicesClientObjDataExtended);
        // Reads the table as it exists in the file. A missing table yields an info with no
        // columns, so the comparison below fails instead of throwing here.
        final TableInfo _existingClientObjDataExtended = TableInfo.read(_db, "ClientObjDataExtended");
        // The comparison covers the table name, columns, foreign keys and indices. One column
        // differing in type, nullability or key position is enough to take the failure branch.
        if (! _infoClientObjDataExtended.equals(_existingClientObjDataExtended)) {
          // The message names the entity class, then prints the Expected and Found schemas one
          // after the other so the difference can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "ClientObjDataExtended(pl.cysavo.pda.android.shared.data.ClientObjDataExtended).\n"
                  + " Expected:\n" + _infoClientObjDataExtended + "\n"
                  + " Found:\n" + _existingClientObjDataExtended);
        }
        // A passing result lets Room go on to record the identity hash and finish opening.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Runs after the migration steps, before the identity is recorded; nothing needs restoring
      // here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "afcbb7740eb4eb01841f5a65ec69a09d", "41372fc7a07c5e9fcf4caff7ad769b93");
    // The database name comes from the configuration. With a null name, the framework helper keeps
    // the database in memory instead of in a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration picks the SQLite implementation behind the helper. The
    // callback built above drives its create, upgrade and open events.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Only ClientObjDataExtended is registered for tracking, so observers must name that table. The
   * empty maps mean there are no FTS shadow tables and no views to translate into base tables.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientObjDataExtended");
  }

  /**
   * Deletes every row but keeps the table and its schema. This blocks on disk work, so it must be
   * called off the main thread.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows queries there.
    super.assertNotMainThread();
    // Takes the writable connection from the helper, which opens the database first if that hasn't
    // happened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the base class rather than _db, so Room's invalidation
      // tracker syncs first and then sees the DELETE once the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientObjDataExtended`");
      // Marks the transaction for commit; this is reached only if the DELETE did not throw.
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction in finally means it always closes. It commits only if
      // setTransactionSuccessful was reached. If the DELETE threw, the work is rolled back, the
      // cleanup below still runs, and the exception then propagates.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file. The cursor is closed at
      // once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already held an outer transaction,
      // endTransaction above leaves it active and VACUUM is skipped. Otherwise VACUUM rebuilds the
      // file and releases the space the deleted rows used.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lazy creation with a double check. The unlocked read returns an existing DAO without taking
   * the lock. The second check under the lock stops two threads that both saw null from building
   * two instances.
   */
  @Override
  public ClientObjDataDao getClientObjDataDao() {
    if (clientObjDataDao != null) {
      return clientObjDataDao;
    } else {
      synchronized(this) {
        if(clientObjDataDao == null) {
          // The DAO is built once, bound to this database instance, and shared by every caller
          // afterwards.
          clientObjDataDao = new ClientObjDataDao_Impl(this);
        }
        return clientObjDataDao;
      }
    }
  }
}
