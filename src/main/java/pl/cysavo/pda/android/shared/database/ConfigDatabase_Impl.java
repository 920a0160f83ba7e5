/*
 * Opens the SQLite store behind ConfigDatabase, which holds the ConfigData table of company names,
 * each with its address text. Room calls createOpenHelper to get a helper whose delegate creates
 * the table at version 1. On each open, the delegate checks the table against the expected columns
 * and then starts the invalidation tracker for ConfigData. getConfigDao hands out a single
 * ConfigDaoImpl made on first use, and clearAllTables wipes the table from a background thread.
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

import app.dao.ConfigDao;
import app.dao.ConfigDaoImpl;

/**
 * Room implementation of ConfigDatabase over the single table ConfigData at schema version 1.
 */
public final class ConfigDatabase_Impl extends ConfigDatabase {
  /**
   * Written under the lock in getConfigDao but read there without it, which is why it is volatile.
   */
  private volatile ConfigDao _configDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ConfigData is tracked, since there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ConfigData");
  }

  @Override
  public void clearAllTables() {
    // Must be called off the main thread, or this check throws, unless main-thread queries were
    // allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete commits only once it is marked successful. A failing delete is rolled back by
      // endTransaction in the finally.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ConfigData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the log is checkpointed in full. VACUUM then reclaims the
      // freed space, but only when no outer transaction is open, since VACUUM cannot run inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // CompanyName is the primary key, and Addresses is stored as one TEXT value per company.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigData` (`CompanyName` TEXT, `Addresses` TEXT, PRIMARY KEY(`CompanyName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash that Room checks on later opens to detect a changed
        // schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1febe38b9223dd85c27cec045ca4b1a6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration; registered callbacks are told only after the table is
        // gone.
        _db.execSQL("DROP TABLE IF EXISTS `ConfigData`");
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
        // Room gets the open database before the tracker, which needs it, is initialised.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Two columns are expected: CompanyName at primary-key position 1 and Addresses outside
        // the key. Neither is marked NOT NULL, matching the CREATE statement above.
        final HashMap<String, TableInfo.Column> _columnsConfigData = new HashMap<String, TableInfo.Column>(2);
        _columnsConfigData.put("CompanyName", new TableInfo.Column("CompanyName", "TEXT", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigData.put("Addresses", new TableInfo.Column("Addresses", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigData = new TableInfo("ConfigData", _columnsConfigData, _foreignKeysConfigData, _indicesConfigData);
        final TableInfo _existingConfigData = TableInfo.read(_db, "ConfigData");
        // If the table on disk differs, validation fails and the message reports both definitions.
        if (!_infoConfigData.equals(_existingConfigData)) {
          return new RoomOpenHelper.ValidationResult(false, "ConfigData(pl.garbevio.m.comboclientmobile.model.ConfigData).\n"
                  + " Expected:\n" + _infoConfigData + "\n"
                  + " Found:\n" + _existingConfigData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "1febe38b9223dd85c27cec045ca4b1a6", "787712d1d56199fe4e1884929db94176");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    return _helper;
  }

  @Override
  public ConfigDao getConfigDao() {
    // Checks again under the lock, so concurrent first callers share one ConfigDaoImpl instead of
    // each building its own.
    if (_configDao != null) {
      return _configDao;
    } else {
      synchronized(this) {
        if(_configDao == null) {
          _configDao = new ConfigDaoImpl(this);
        }
        return _configDao;
      }
    }
  }
}
