/*
 * Opens the SQLite database behind CompanyDatabase, which holds one table,
 * ClientSimpleCompanyData, keyed by CompanyId. createOpenHelper gives Room a delegate that
 * creates, drops, checks and opens this schema at version 1. On open, the delegate stores the open
 * database and starts the invalidation tracker made by createInvalidationTracker, so observers
 * hear about writes to the table. clearAllTables empties the table off the main thread, and
 * getCompanyDao builds one shared CompanyDaoImpl on first use.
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

import app.dao.CompanyDao;
import app.dao.CompanyDaoImpl;

/**
 * Room implementation of CompanyDatabase over the single table ClientSimpleCompanyData at schema version 1.
 */
public final class CompanyDatabase_Impl extends CompanyDatabase {
  /**
   * Set once by getCompanyDao. It is volatile so that the unlocked first check in that method sees
   * a DAO fully published by another thread.
   */
  private volatile CompanyDao _companyDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps stay empty and the tracker watches only
    // the one named table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientSimpleCompanyData");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database builder allowed main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a Room transaction and commits only after setTransactionSuccessful. If
      // execSQL throws, endTransaction in the finally rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientSimpleCompanyData`");
      super.setTransactionSuccessful();
    } finally {
      // The finally runs whether or not the delete succeeded. The full WAL checkpoint copies the
      // write-ahead log into the main file, and VACUUM then shrinks that file. VACUUM cannot run
      // inside a transaction, so the inTransaction check skips it while an outer transaction is
      // still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries the schema version. The two strings after the delegate are identity
    // hashes that Room compares with the one stored in room_master_table to tell whether the
    // schema on disk matches this one.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nullability here must match onValidateSchema: CompanyId and CompanyAttributeMask are NOT
        // NULL, while ChangeId and the text columns may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientSimpleCompanyData` (`CompanyId` INTEGER NOT NULL, `FullName` TEXT, `BrandName` TEXT, `IconBase64Hash` TEXT, `ObjIconBase64Hash` TEXT, `Info` TEXT, `CompanyAttributeMask` INTEGER NOT NULL, `ChangeId` INTEGER, PRIMARY KEY(`CompanyId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row of room_master_table holds this schema's identity hash. INSERT OR REPLACE
        // keeps it a single row each time the tables are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eddbd239dc3ad204c15eceef58b786b6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room falls back to a destructive migration. After the drop, each registered
        // callback hears onDestructiveMigration with the same database.
        _db.execSQL("DROP TABLE IF EXISTS `ClientSimpleCompanyData`");
        // mCallbacks is null when no callbacks were added to the builder, hence the check here and
        // in the other hooks.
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
        // mDatabase must be set before the tracker is initialised, because the tracker works on
        // this open database; builder callbacks hear onOpen last.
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
        // Removes full-text-search sync triggers before a migration; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The table as Room expects it: type, NOT NULL flag and primary-key position (1 for
        // CompanyId, 0 for the rest), with no defaults, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsClientSimpleCompanyData = new HashMap<String, TableInfo.Column>(8);
        _columnsClientSimpleCompanyData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("FullName", new TableInfo.Column("FullName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("BrandName", new TableInfo.Column("BrandName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("IconBase64Hash", new TableInfo.Column("IconBase64Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("ObjIconBase64Hash", new TableInfo.Column("ObjIconBase64Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("Info", new TableInfo.Column("Info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("CompanyAttributeMask", new TableInfo.Column("CompanyAttributeMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleCompanyData.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientSimpleCompanyData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientSimpleCompanyData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientSimpleCompanyData = new TableInfo("ClientSimpleCompanyData", _columnsClientSimpleCompanyData, _foreignKeysClientSimpleCompanyData, _indicesClientSimpleCompanyData);
        // Reads the table as it is on disk. Any difference in columns, keys or indices makes
        // equals fail, and the open is rejected with a message that shows both the expected and
        // the found definitions.
        final TableInfo _existingClientSimpleCompanyData = TableInfo.read(_db, "ClientSimpleCompanyData");
        if (!_infoClientSimpleCompanyData.equals(_existingClientSimpleCompanyData)) {
          return new RoomOpenHelper.ValidationResult(false, "ClientSimpleCompanyData(pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData).\n"
                  + " Expected:\n" + _infoClientSimpleCompanyData + "\n"
                  + " Found:\n" + _existingClientSimpleCompanyData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "eddbd239dc3ad204c15eceef58b786b6", "a4ee7e3bfed343f91fe6fe1f6400ba21");
    // The factory named in the configuration builds the helper under the configured database name,
    // with the callback above driving create, migrate, validate and open.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    return _helper;
  }

  @Override
  public CompanyDao getCompanyDao() {
    // Double-checked lazy creation: the fast path returns an existing DAO without locking. Under
    // the lock the null check is repeated, so two threads racing here still create only one
    // CompanyDaoImpl.
    if (_companyDao != null) {
      return _companyDao;
    } else {
      synchronized(this) {
        if(_companyDao == null) {
          _companyDao = new CompanyDaoImpl(this);
        }
        return _companyDao;
      }
    }
  }
}
