/*
 * Backs a Room database with one table, ComboStartupParams, kept at schema version 1. The open
 * helper's delegate creates that table, validates its six columns on open, drops it on destructive
 * migration and forwards create, open and destructive-migration events to registered callbacks.
 * onOpen records the connection and starts the invalidation tracker for the table, and
 * getStartupDao hands out one DAO built lazily against this database.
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

import app.dao.StartupDao;
import app.dao.StartupDaoImpl;

public final class StartupDatabase_Impl extends StartupDatabase {
  /**
   * Set once by getStartupDao. It is volatile so that the unlocked check there sees a completely
   * built instance.
   */
  private volatile StartupDao _startupDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified only about writes to ComboStartupParams. The empty maps mean there
    // are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ComboStartupParams");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, setTransactionSuccessful never runs and endTransaction rolls it
      // back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ComboStartupParams`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is closed before the WAL checkpoint and VACUUM, because VACUUM cannot run
      // inside a transaction. It is skipped when an enclosing transaction keeps inTransaction
      // true.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // On open, the stored version is compared with 1 and the stored identity hash with the hash
    // passed after this delegate. A mismatch triggers migration or validation failure.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // RoomId is the only NOT NULL column and the primary key. The other five columns are
        // nullable TEXT, matching the false notNull flags in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ComboStartupParams` (`RoomId` INTEGER NOT NULL, `MaxWarningVersion` TEXT, `MinAllowedVersion` TEXT, `ClientInfoCollection` TEXT, `AdditionalData` TEXT, `ExtendedData` TEXT, PRIMARY KEY(`RoomId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash that the open helper reads back on later opens. The fixed id
        // keeps exactly one row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '13394b88999e000cf541b8c4ca4db49b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Callbacks learn of the destructive migration only after the table is gone. mCallbacks
        // may be null.
        _db.execSQL("DROP TABLE IF EXISTS `ComboStartupParams`");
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
        // The connection must be stored before callbacks run so that they can query through this
        // database.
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
        final HashMap<String, TableInfo.Column> _columnsComboStartupParams = new HashMap<String, TableInfo.Column>(6);
        // RoomId has primary-key position 1. Every other column has 0, so the key is the single
        // column RoomId.
        _columnsComboStartupParams.put("RoomId", new TableInfo.Column("RoomId", "INTEGER", true, 1, null, 1));
        _columnsComboStartupParams.put("MaxWarningVersion", new TableInfo.Column("MaxWarningVersion", "TEXT", false, 0, null, 1));
        _columnsComboStartupParams.put("MinAllowedVersion", new TableInfo.Column("MinAllowedVersion", "TEXT", false, 0, null, 1));
        _columnsComboStartupParams.put("ClientInfoCollection", new TableInfo.Column("ClientInfoCollection", "TEXT", false, 0, null, 1));
        _columnsComboStartupParams.put("AdditionalData", new TableInfo.Column("AdditionalData", "TEXT", false, 0, null, 1));
        _columnsComboStartupParams.put("ExtendedData", new TableInfo.Column("ExtendedData", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysComboStartupParams = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesComboStartupParams = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoComboStartupParams = new TableInfo("ComboStartupParams", _columnsComboStartupParams, _foreignKeysComboStartupParams, _indicesComboStartupParams);
        // Compares the expected layout with the one read from the file. Any column change here
        // without a matching change to the CREATE statement and the hashes fails this check.
        final TableInfo _existingComboStartupParams = TableInfo.read(_db, "ComboStartupParams");
        if (!_infoComboStartupParams.equals(_existingComboStartupParams)) {
          return new RoomOpenHelper.ValidationResult(false, "ComboStartupParams(pl.garbevio.m.comboclientmobile.model.ComboStartupParams).\n"
                  + " Expected:\n" + _infoComboStartupParams + "\n"
                  + " Found:\n" + _existingComboStartupParams);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "13394b88999e000cf541b8c4ca4db49b", "61d07f4506a455ea349f75c6f839025c");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    // The factory from the configuration decides the SQLite implementation, and the configuration
    // name selects the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    return _helper;
  }

  @Override
  public StartupDao getStartupDao() {
    // Double-checked locking: callers after the first skip the lock, and the re-check under the
    // lock keeps a single StartupDaoImpl.
    if (_startupDao != null) {
      return _startupDao;
    } else {
      synchronized(this) {
        if(_startupDao == null) {
          _startupDao = new StartupDaoImpl(this);
        }
        return _startupDao;
      }
    }
  }
}
