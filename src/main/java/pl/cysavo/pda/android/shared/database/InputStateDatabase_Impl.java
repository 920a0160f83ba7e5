/*
 * Supplies the Room database for one table, ObjInputStateData, which is keyed by ObjId. Room calls
 * createOpenHelper and createInvalidationTracker during setup. The helper's delegate creates,
 * drops, validates and opens the table, and on open it stores the connection and starts the
 * tracker. A single DAO instance is created lazily and shared by all callers, and clearAllTables
 * wipes the table and compacts the file.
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

import app.dao.ObjInputStateDao;
import app.dao.ObjInputStateDaoImpl;

@SuppressWarnings("unchecked")
public final class InputStateDatabase_Impl extends InputStateDatabase {
  /**
   * Volatile so that the unlocked read in getInputStateDao sees a DAO that was fully built inside
   * the lock.
   */
  private volatile ObjInputStateDao inputStateDao;

  @Override
  public ObjInputStateDao getInputStateDao() {
    // Double-checked locking: the lock is taken only while the DAO is still null, and the second
    // check inside it stops two racing threads from each creating an instance.
    if (inputStateDao != null) {
      return inputStateDao;
    } else {
      synchronized(this) {
        if(inputStateDao == null) {
          inputStateDao = new ObjInputStateDaoImpl(this);
        }
        return inputStateDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the DELETE, checkpoint and VACUUM below block
    // on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses RoomDatabase's transaction methods rather than _db's own, so Room's invalidation
      // tracking sees the change when the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ObjInputStateData`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is closed even if the DELETE throws; when
      // setTransactionSuccessful was not reached, it rolls back.
      super.endTransaction();
      // A full WAL checkpoint writes logged pages back into the main file before VACUUM; the
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps are empty and only ObjInputStateData
    // is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ObjInputStateData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; the hash strings passed after the delegate are checked by
    // RoomOpenHelper against the value stored in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // ObjId alone is the primary key, so there is at most one row per object; RecId is an
        // ordinary column, and every flag is a NOT NULL INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ObjInputStateData` (`RecId` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `ShipmentId` INTEGER NOT NULL, `DoorsClosed` INTEGER NOT NULL, `WindowsClosed` INTEGER NOT NULL, `EngineOff` INTEGER NOT NULL, `IgnitionOff` INTEGER NOT NULL, `StarterLock` INTEGER NOT NULL, `LocksOpen` INTEGER NOT NULL, `AccessoryIgnition` INTEGER NOT NULL, `HazardLights` INTEGER NOT NULL, `DippedBeam` INTEGER NOT NULL, `ParkingBrake` INTEGER NOT NULL, `EngineHoodOpen` INTEGER NOT NULL, `AutoGearboxStateP` INTEGER NOT NULL, `KeyProtected` INTEGER NOT NULL, `IsLowFuel` INTEGER NOT NULL, `SourceBytes` BLOB, PRIMARY KEY(`ObjId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that RoomOpenHelper reads on later opens; it must match
        // the hash string passed to the RoomOpenHelper constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5fc01d8912f0d3404ae6bbb06ecd5468')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ObjInputStateData`");
        // mCallbacks holds any RoomDatabase.Callback objects registered on the builder and is null
        // when none were added.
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
        // Stores the connection before the tracker is initialised, because the tracker needs it,
        // and before user callbacks run.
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
        // Drops Room's FTS content-sync triggers before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Lists the expected 18 columns, matching the CREATE statement. The fourth Column argument
        // is the primary-key position: 1 for ObjId and 0 for every other column. notNull is false
        // only for SourceBytes.
        final HashMap<String, TableInfo.Column> _columnsObjInputStateData = new HashMap<String, TableInfo.Column>(18);
        _columnsObjInputStateData.put("RecId", new TableInfo.Column("RecId", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 1, null, 1));
        _columnsObjInputStateData.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("DoorsClosed", new TableInfo.Column("DoorsClosed", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("WindowsClosed", new TableInfo.Column("WindowsClosed", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("EngineOff", new TableInfo.Column("EngineOff", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("IgnitionOff", new TableInfo.Column("IgnitionOff", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("StarterLock", new TableInfo.Column("StarterLock", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("LocksOpen", new TableInfo.Column("LocksOpen", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("AccessoryIgnition", new TableInfo.Column("AccessoryIgnition", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("HazardLights", new TableInfo.Column("HazardLights", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("DippedBeam", new TableInfo.Column("DippedBeam", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("ParkingBrake", new TableInfo.Column("ParkingBrake", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("EngineHoodOpen", new TableInfo.Column("EngineHoodOpen", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("AutoGearboxStateP", new TableInfo.Column("AutoGearboxStateP", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("KeyProtected", new TableInfo.Column("KeyProtected", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("IsLowFuel", new TableInfo.Column("IsLowFuel", "INTEGER", true, 0, null, 1));
        _columnsObjInputStateData.put("SourceBytes", new TableInfo.Column("SourceBytes", "BLOB", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysObjInputStateData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesObjInputStateData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoObjInputStateData = new TableInfo("ObjInputStateData", _columnsObjInputStateData, _foreignKeysObjInputStateData, _indicesObjInputStateData);
        // Reads the table as it exists on disk; any difference in columns, foreign keys or indices
        // fails validation, and the message shows both descriptions.
        final TableInfo _existingObjInputStateData = TableInfo.read(_db, "ObjInputStateData");
        if (! _infoObjInputStateData.equals(_existingObjInputStateData)) {
          return new RoomOpenHelper.ValidationResult(false, "ObjInputStateData(pl.cysavo.pda.android.shared.data.ObjInputStateData).\n"
                  + " Expected:\n" + _infoObjInputStateData + "\n"
                  + " Found:\n" + _existingObjInputStateData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5fc01d8912f0d3404ae6bbb06ecd5468", "10b161a682f73b0601b004966256a14b");
    // Wraps the callback in a configuration and lets the factory from the builder create the
    // helper; a null configuration.name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
  }
}
