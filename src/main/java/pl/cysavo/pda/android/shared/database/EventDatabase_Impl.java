/*
 * Provides the concrete event database on top of the Room and SQLite helper libraries, for the two
 * tables ClientSimpleEventData and DbEventData. The Room base class calls createOpenHelper and
 * createInvalidationTracker while it initializes. The open helper's delegate creates both tables
 * on a fresh file, drops them on a destructive migration, and checks the live schema against the
 * expected column sets on every open. Callers reach the data through getEventDao, which builds one
 * shared DAO on first use. clearAllTables empties both tables in one transaction and then compacts
 * the file.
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

import app.dao.EventDao;
import pl.cysavo.pda.android.shared.dao.EventDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventDatabase_Impl extends EventDatabase {
  // Holds the one DAO instance shared by all callers. It is volatile so that a thread which skips
  // the lock in getEventDao still sees a fully constructed object once another thread has
  // published it.
  private volatile EventDao _eventDao;

  // Uses double-checked locking. The unlocked read serves every call after the first, and the
  // check repeated inside synchronized(this) stops two threads that race past the first check from
  // each building their own DAO. If two threads arrive together while the field is null, only the
  // first to take the lock constructs EventDao_Impl, and the second returns that same instance.
  @Override
  public EventDao getEventDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }

  // Deletes every row from both tables but keeps the tables themselves, so the schema and the
  // identity row in room_master_table survive.
  @Override
  public void clearAllTables() {
    // Blocking work like this is refused on the main thread, so callers must run it on a
    // background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETE statements share one transaction, so either both tables are emptied or neither
      // is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientSimpleEventData`");
      _db.execSQL("DELETE FROM `DbEventData`");
      // If a DELETE throws, this line is never reached, and endTransaction in the finally block
      // rolls back both deletions.
      super.setTransactionSuccessful();
    } finally {
      // The transaction must be closed before the checkpoint and VACUUM, because SQLite cannot run
      // VACUUM inside an open transaction.
      super.endTransaction();
      // A FULL write-ahead-log checkpoint copies logged pages back into the main database file.
      // The returned cursor is closed at once because only the side effect matters. This also runs
      // after a failed delete, because it sits in the finally block.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM runs only when no outer transaction is still open on this connection. If a caller
      // invoked clearAllTables inside its own transaction, the rows are deleted but the file is
      // not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Both maps are empty because this schema declares no full-text shadow tables and no views.
  // Change notifications therefore cover only the two real tables named in the constructor call.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers registered for either table name are notified when writes through this database
    // touch that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientSimpleEventData","DbEventData");
  }

  // Wires a RoomOpenHelper callback into the SQLite open-helper factory taken from the
  // configuration. The delegate passed in carries schema version 3. The two hash strings after the
  // delegate are compared with the identity value stored in the database file. The first of them
  // must match the literal that createAllTables writes, or an existing file is treated as having a
  // different schema.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The CREATE TABLE text must agree column for column with the map built in
        // onValidateSchema, including type, NOT NULL, and primary-key membership. Otherwise a
        // freshly created database fails validation on its next open. IF NOT EXISTS leaves an
        // existing table untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientSimpleEventData` (`ObjId` INTEGER NOT NULL, `StartTime` TEXT, `StopTime` TEXT, `EventName` TEXT, `DisplayedEventName` TEXT, `Action` INTEGER NOT NULL, `HasRuleAreas` INTEGER NOT NULL, `IsChecked` INTEGER NOT NULL, `StartRecId` INTEGER NOT NULL, `StopRecId` INTEGER NOT NULL, `RuleId` INTEGER NOT NULL, `Lon` INTEGER NOT NULL, `Lat` INTEGER NOT NULL, `ChangeId` INTEGER NOT NULL, `NewEventRecId` INTEGER NOT NULL, `EventExternalName` TEXT, `LastChange` TEXT, `LastCheckTime` TEXT, `LastCheckUserName` TEXT, `RuleType` INTEGER NOT NULL, `AnalogConditionValueRelation` INTEGER NOT NULL, `RoadSpeedLimit` INTEGER NOT NULL, `EventSpeed` INTEGER NOT NULL, `GpsSpeed` INTEGER NOT NULL, `IsArchived` INTEGER NOT NULL, `IsCorridorInside` INTEGER NOT NULL, `Owner` INTEGER NOT NULL, `UserId` INTEGER NOT NULL, `ObjName` TEXT, `IsSelected` INTEGER NOT NULL, `StartRec` TEXT, `StopRec` TEXT, `PosName` TEXT, `EventTypes` TEXT, `StartSensorRota` INTEGER NOT NULL, PRIMARY KEY(`NewEventRecId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbEventData` (`EventId` INTEGER NOT NULL, `EventObjId` INTEGER NOT NULL, `EventGroupId` INTEGER NOT NULL, `EventCompanyId` INTEGER NOT NULL, `EventObjHardware` INTEGER NOT NULL, `EventType` INTEGER NOT NULL, `EventAction` INTEGER NOT NULL, `EventName` TEXT, `ComplementaryEventName` TEXT, `EventNote` TEXT, `EventLongitude` INTEGER NOT NULL, `EventLatitude` INTEGER NOT NULL, `EventIdent` TEXT, `EventSpeed` INTEGER NOT NULL, `EventSpeedRelation` INTEGER NOT NULL, `EventDist` REAL NOT NULL, `EventSensorBin` TEXT, `EventState` INTEGER NOT NULL, `EventValidityFromDate` TEXT, `EventValidityToDate` TEXT, `EventValidityInDaysOfWeek` TEXT, `EventValidityInGeoArea` TEXT, `EventValidityFromTime` TEXT, `EventValidityToTime` TEXT, `EventValidityTimeMode` INTEGER NOT NULL, `EventInsertTime` TEXT, `EventComboPointId` INTEGER NOT NULL, `EventComboPointGroupId` INTEGER NOT NULL, `EventUserId` INTEGER NOT NULL, `EventInterval` INTEGER NOT NULL, `EventOwner` INTEGER NOT NULL, `EventExecutionPriority` INTEGER NOT NULL, `EventIdlePeriod` INTEGER NOT NULL, `SignalTypeId` INTEGER NOT NULL, `EventPriority` INTEGER NOT NULL, `EventUpDownContinue` INTEGER NOT NULL, `MessageText` TEXT, `CreatedBy` TEXT, `SmsMessageText` TEXT, `ComplSmsMessageText` TEXT, `EmailMessageText` TEXT, `ComplEMailMessageText` TEXT, `EventAnalysisHistoryPeriod` INTEGER NOT NULL, `EventValiditySensors` TEXT, `EventCreationSource` INTEGER NOT NULL, `EventIdlePeriodEventRecMode` INTEGER NOT NULL, `EventAutoEndPeriod` INTEGER NOT NULL, `EventAnalogStopTolerance` INTEGER NOT NULL, `EventSensorBinOperator` INTEGER NOT NULL, `EventAnalysisHistoryPeriodType` INTEGER NOT NULL, `EventSensorBinInputMaskOperationMode` INTEGER NOT NULL, `EventGenerationModeMask` INTEGER NOT NULL, `EventValidityScript` TEXT, `IsEventValidityScriptValid` INTEGER NOT NULL, `EventExternalName` TEXT, `PreventTypeMessageProcessing` INTEGER NOT NULL, `SuccessorEventId` INTEGER NOT NULL, `PredecessorEventId` INTEGER NOT NULL, `EventRecPriority` INTEGER NOT NULL, `EventValidityScriptExecutionMode` INTEGER NOT NULL, `EventNavServerType` INTEGER NOT NULL, PRIMARY KEY(`EventId`))");
        // room_master_table keeps the schema identity hash inside the file, so a later open can
        // tell whether the stored schema matches this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one identity row even when creation runs again over an
        // existing table.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '67280040b23a01706e7b32cb07639325')");
      }

      // Used when a migration is destructive. Both tables are removed, and registered callbacks
      // are told about the lost data afterwards. room_master_table is not dropped here.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ClientSimpleEventData`");
        _db.execSQL("DROP TABLE IF EXISTS `DbEventData`");
        // mCallbacks may be null when no callbacks were added to the builder, so each loop below
        // guards against that before iterating by index.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new database file and lets registered callbacks seed
      // or inspect it.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time the database is opened, after creation or migration and schema validation.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened connection in the base class before anything else uses it.
        mDatabase = _db;
        // The invalidation tracker needs the open connection to set up its tracking, so this
        // happens before user callbacks run. Callbacks that write data then already trigger change
        // notifications.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes full-text sync triggers before any migration step runs. This schema defines no
      // full-text tables, so the call is expected to find nothing to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected description of each table, reads the real description from the file,
      // and compares the two. The first table that differs yields a failed result carrying both
      // descriptions, and the library then refuses to open the database. The tables are checked in
      // a fixed order, so a mismatch in ClientSimpleEventData hides any mismatch in DbEventData.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity of 35 equals the number of columns put below.
        final HashMap<String, TableInfo.Column> _columnsClientSimpleEventData = new HashMap<String, TableInfo.Column>(35);
        // Each Column holds the name, the declared type, whether the column is NOT NULL, the
        // 1-based position in the primary key (0 when not part of it), and a default value (none
        // here).
        _columnsClientSimpleEventData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StopTime", new TableInfo.Column("StopTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("EventName", new TableInfo.Column("EventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("DisplayedEventName", new TableInfo.Column("DisplayedEventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("Action", new TableInfo.Column("Action", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("HasRuleAreas", new TableInfo.Column("HasRuleAreas", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("IsChecked", new TableInfo.Column("IsChecked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StartRecId", new TableInfo.Column("StartRecId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StopRecId", new TableInfo.Column("StopRecId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("RuleId", new TableInfo.Column("RuleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("Lon", new TableInfo.Column("Lon", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("Lat", new TableInfo.Column("Lat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 makes NewEventRecId the sole primary-key column, matching PRIMARY
        // KEY(`NewEventRecId`) in the CREATE statement. Making another column part of the key
        // means changing both places together.
        _columnsClientSimpleEventData.put("NewEventRecId", new TableInfo.Column("NewEventRecId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("EventExternalName", new TableInfo.Column("EventExternalName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("LastChange", new TableInfo.Column("LastChange", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("LastCheckTime", new TableInfo.Column("LastCheckTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("LastCheckUserName", new TableInfo.Column("LastCheckUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("RuleType", new TableInfo.Column("RuleType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("AnalogConditionValueRelation", new TableInfo.Column("AnalogConditionValueRelation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("RoadSpeedLimit", new TableInfo.Column("RoadSpeedLimit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("EventSpeed", new TableInfo.Column("EventSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("GpsSpeed", new TableInfo.Column("GpsSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("IsArchived", new TableInfo.Column("IsArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("IsCorridorInside", new TableInfo.Column("IsCorridorInside", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("Owner", new TableInfo.Column("Owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("ObjName", new TableInfo.Column("ObjName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("IsSelected", new TableInfo.Column("IsSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StartRec", new TableInfo.Column("StartRec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StopRec", new TableInfo.Column("StopRec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("PosName", new TableInfo.Column("PosName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("EventTypes", new TableInfo.Column("EventTypes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleEventData.put("StartSensorRota", new TableInfo.Column("StartSensorRota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets declare that the table must have no foreign keys and no indices. Adding an
        // index to the CREATE statement without listing it here makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientSimpleEventData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientSimpleEventData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientSimpleEventData = new TableInfo("ClientSimpleEventData", _columnsClientSimpleEventData, _foreignKeysClientSimpleEventData, _indicesClientSimpleEventData);
        // Reads the actual columns, foreign keys and indices from the database file so they can be
        // compared structurally with the expected description.
        final TableInfo _existingClientSimpleEventData = TableInfo.read(_db, "ClientSimpleEventData");
        // A TableInfo equality failure covers any difference: a missing or extra column, a changed
        // type, nullability or key position, or an extra index.
        if (! _infoClientSimpleEventData.equals(_existingClientSimpleEventData)) {
          return new RoomOpenHelper.ValidationResult(false, "ClientSimpleEventData(pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData).\n"
                  + " Expected:\n" + _infoClientSimpleEventData + "\n"
                  + " Found:\n" + _existingClientSimpleEventData);
        }
        // The initial capacity of 61 equals the number of columns put below.
        final HashMap<String, TableInfo.Column> _columnsDbEventData = new HashMap<String, TableInfo.Column>(61);
        // EventId has key position 1 and is the single primary-key column of DbEventData, matching
        // PRIMARY KEY(`EventId`).
        _columnsDbEventData.put("EventId", new TableInfo.Column("EventId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventObjId", new TableInfo.Column("EventObjId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventGroupId", new TableInfo.Column("EventGroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventCompanyId", new TableInfo.Column("EventCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventObjHardware", new TableInfo.Column("EventObjHardware", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventType", new TableInfo.Column("EventType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAction", new TableInfo.Column("EventAction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventName", new TableInfo.Column("EventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("ComplementaryEventName", new TableInfo.Column("ComplementaryEventName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventNote", new TableInfo.Column("EventNote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventLongitude", new TableInfo.Column("EventLongitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventLatitude", new TableInfo.Column("EventLatitude", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventIdent", new TableInfo.Column("EventIdent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSpeed", new TableInfo.Column("EventSpeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSpeedRelation", new TableInfo.Column("EventSpeedRelation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // EventDist is the only REAL column in this table. Changing its Java type to an integer
        // type would alter both the CREATE statement and this expected entry.
        _columnsDbEventData.put("EventDist", new TableInfo.Column("EventDist", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSensorBin", new TableInfo.Column("EventSensorBin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventState", new TableInfo.Column("EventState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityFromDate", new TableInfo.Column("EventValidityFromDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityToDate", new TableInfo.Column("EventValidityToDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityInDaysOfWeek", new TableInfo.Column("EventValidityInDaysOfWeek", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityInGeoArea", new TableInfo.Column("EventValidityInGeoArea", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityFromTime", new TableInfo.Column("EventValidityFromTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityToTime", new TableInfo.Column("EventValidityToTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityTimeMode", new TableInfo.Column("EventValidityTimeMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventInsertTime", new TableInfo.Column("EventInsertTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventComboPointId", new TableInfo.Column("EventComboPointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventComboPointGroupId", new TableInfo.Column("EventComboPointGroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventUserId", new TableInfo.Column("EventUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventInterval", new TableInfo.Column("EventInterval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventOwner", new TableInfo.Column("EventOwner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventExecutionPriority", new TableInfo.Column("EventExecutionPriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventIdlePeriod", new TableInfo.Column("EventIdlePeriod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("SignalTypeId", new TableInfo.Column("SignalTypeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventPriority", new TableInfo.Column("EventPriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventUpDownContinue", new TableInfo.Column("EventUpDownContinue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("MessageText", new TableInfo.Column("MessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("CreatedBy", new TableInfo.Column("CreatedBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("SmsMessageText", new TableInfo.Column("SmsMessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("ComplSmsMessageText", new TableInfo.Column("ComplSmsMessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EmailMessageText", new TableInfo.Column("EmailMessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("ComplEMailMessageText", new TableInfo.Column("ComplEMailMessageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAnalysisHistoryPeriod", new TableInfo.Column("EventAnalysisHistoryPeriod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValiditySensors", new TableInfo.Column("EventValiditySensors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventCreationSource", new TableInfo.Column("EventCreationSource", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventIdlePeriodEventRecMode", new TableInfo.Column("EventIdlePeriodEventRecMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAutoEndPeriod", new TableInfo.Column("EventAutoEndPeriod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAnalogStopTolerance", new TableInfo.Column("EventAnalogStopTolerance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSensorBinOperator", new TableInfo.Column("EventSensorBinOperator", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventAnalysisHistoryPeriodType", new TableInfo.Column("EventAnalysisHistoryPeriodType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventSensorBinInputMaskOperationMode", new TableInfo.Column("EventSensorBinInputMaskOperationMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventGenerationModeMask", new TableInfo.Column("EventGenerationModeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityScript", new TableInfo.Column("EventValidityScript", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("IsEventValidityScriptValid", new TableInfo.Column("IsEventValidityScriptValid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventExternalName", new TableInfo.Column("EventExternalName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("PreventTypeMessageProcessing", new TableInfo.Column("PreventTypeMessageProcessing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("SuccessorEventId", new TableInfo.Column("SuccessorEventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("PredecessorEventId", new TableInfo.Column("PredecessorEventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventRecPriority", new TableInfo.Column("EventRecPriority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventValidityScriptExecutionMode", new TableInfo.Column("EventValidityScriptExecutionMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbEventData.put("EventNavServerType", new TableInfo.Column("EventNavServerType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // As with the first table, no foreign keys or indices are expected.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbEventData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbEventData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbEventData = new TableInfo("DbEventData", _columnsDbEventData, _foreignKeysDbEventData, _indicesDbEventData);
        final TableInfo _existingDbEventData = TableInfo.read(_db, "DbEventData");
        // Reached only after ClientSimpleEventData has already matched. On failure, the message
        // embeds both descriptions to show which column diverged.
        if (! _infoDbEventData.equals(_existingDbEventData)) {
          return new RoomOpenHelper.ValidationResult(false, "DbEventData(pl.garbevio.m.comboclientmobile.model.DbEventData).\n"
                  + " Expected:\n" + _infoDbEventData + "\n"
                  + " Found:\n" + _existingDbEventData);
        }
        // Both tables matched, so opening proceeds to onPostMigrate and onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "67280040b23a01706e7b32cb07639325", "94d60db83d678d5d621c63a62c3521e4");
    // The file name comes from the configuration. A null name conventionally gives an in-memory
    // database, and the callback above handles creation, migration and validation for whatever the
    // factory opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied through the configuration decides the concrete SQLite implementation.
    // This method only hands it the assembled configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
