/*
 * Backs a Room database with one table, ClientUserData, at schema version 2. createOpenHelper
 * wires a delegate that creates the table and the Room master table, compares an existing file's
 * 27 columns against the expected layout, drops the table on destructive migration and passes
 * lifecycle events to registered callbacks. onOpen saves the connection and starts the
 * invalidation tracker, which watches only ClientUserData. clearAllTables removes every row and
 * compacts the file, and getUserDao lazily creates one DAO shared by all callers.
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

import app.dao.UserDao;
import app.dao.UserDaoImpl;

public final class UserDatabase_Impl extends UserDatabase {
  /**
   * Stays null until getUserDao first runs. It is volatile so that the unlocked fast path cannot
   * see a partly built UserDaoImpl.
   */
  private volatile UserDao _userDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker is limited to ClientUserData. The empty shadow-table and view maps mean no other
    // table's changes are routed to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientUserData");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were enabled in the builder, because
    // the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Wrapping the delete lets endTransaction roll it back if execSQL throws before
      // setTransactionSuccessful.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientUserData`");
      super.setTransactionSuccessful();
    } finally {
      // Order matters: ending the transaction first lets the checkpoint flush the deletions from
      // the WAL into the main file. VACUUM runs only when no transaction remains open, since
      // SQLite rejects it inside one. A caller's enclosing transaction therefore leaves the file
      // unvacuumed.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is compared with the version stored in the file. An older file needs a migration
    // from the configuration or a destructive fallback, which runs dropAllTables and then
    // createAllTables. A new file is created directly at version 2.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // UserId is the primary key even though it is not the first column. The CREATE statement,
        // the column map in onValidateSchema and the identity hash must all change together, or a
        // newly created file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientUserData` (`IsCCMRegisteredUser` INTEGER NOT NULL, `HasRightsToModifyObjName` INTEGER NOT NULL, `HasRightToSendPossitionCommand` INTEGER NOT NULL, `HasRightsToManageAlarms` INTEGER NOT NULL, `HasRightsToManageWarnings` INTEGER NOT NULL, `HasRightsToViewHistory` INTEGER NOT NULL, `HasRightsToReports` INTEGER NOT NULL, `HasRightsToComboClientMobileLogin` INTEGER NOT NULL, `AccountActive` INTEGER NOT NULL, `UserEmail` TEXT, `ReportEmail` TEXT, `UserString` TEXT, `UserName` TEXT, `CompanyName` TEXT, `UserId` INTEGER NOT NULL, `Privilege` INTEGER NOT NULL, `AdminPrivilege` INTEGER NOT NULL, `MapServerType` INTEGER NOT NULL, `MyObjId` INTEGER NOT NULL, `CompanyId` INTEGER NOT NULL, `HasRightsToManageMoneyBox` INTEGER NOT NULL, `IsSelneRiaServiceman` INTEGER NOT NULL, `HasRightsToFinancialData` INTEGER NOT NULL, `HasRightsToCreateCorrectionInvoice` INTEGER NOT NULL, `IsServiceModuleEnabledForCompany` INTEGER NOT NULL, `AccountLockedReason` INTEGER NOT NULL, `ServerId` TEXT, PRIMARY KEY(`UserId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one hash row. The hash written here equals the identity hash
        // passed after the delegate, which later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f24a8bf043a367c934ad803940436a9e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The drop happens before callbacks are told of the destructive migration, so they see a
        // database without ClientUserData. mCallbacks is null when no callback was registered.
        _db.execSQL("DROP TABLE IF EXISTS `ClientUserData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks run in registration order after createAllTables has built the schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before callbacks run, so a callback
        // that queries or observes through this database works during onOpen.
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
        // Drops full-text-search sync triggers ahead of a migration. The schema defines no FTS
        // tables, and onPostMigrate restores nothing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 27 matches the column count. In each Column the boolean is the NOT NULL flag
        // and the following integer the primary-key position. Only UserId gets 1, and all TEXT
        // columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsClientUserData = new HashMap<String, TableInfo.Column>(27);
        _columnsClientUserData.put("IsCCMRegisteredUser", new TableInfo.Column("IsCCMRegisteredUser", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightsToModifyObjName", new TableInfo.Column("HasRightsToModifyObjName", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightToSendPossitionCommand", new TableInfo.Column("HasRightToSendPossitionCommand", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightsToManageAlarms", new TableInfo.Column("HasRightsToManageAlarms", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightsToManageWarnings", new TableInfo.Column("HasRightsToManageWarnings", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightsToViewHistory", new TableInfo.Column("HasRightsToViewHistory", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightsToReports", new TableInfo.Column("HasRightsToReports", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightsToComboClientMobileLogin", new TableInfo.Column("HasRightsToComboClientMobileLogin", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("AccountActive", new TableInfo.Column("AccountActive", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("UserEmail", new TableInfo.Column("UserEmail", "TEXT", false, 0, null, 1));
        _columnsClientUserData.put("ReportEmail", new TableInfo.Column("ReportEmail", "TEXT", false, 0, null, 1));
        _columnsClientUserData.put("UserString", new TableInfo.Column("UserString", "TEXT", false, 0, null, 1));
        _columnsClientUserData.put("UserName", new TableInfo.Column("UserName", "TEXT", false, 0, null, 1));
        _columnsClientUserData.put("CompanyName", new TableInfo.Column("CompanyName", "TEXT", false, 0, null, 1));
        _columnsClientUserData.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 1, null, 1));
        _columnsClientUserData.put("Privilege", new TableInfo.Column("Privilege", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("AdminPrivilege", new TableInfo.Column("AdminPrivilege", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("MapServerType", new TableInfo.Column("MapServerType", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("MyObjId", new TableInfo.Column("MyObjId", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightsToManageMoneyBox", new TableInfo.Column("HasRightsToManageMoneyBox", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("IsSelneRiaServiceman", new TableInfo.Column("IsSelneRiaServiceman", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightsToFinancialData", new TableInfo.Column("HasRightsToFinancialData", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("HasRightsToCreateCorrectionInvoice", new TableInfo.Column("HasRightsToCreateCorrectionInvoice", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("IsServiceModuleEnabledForCompany", new TableInfo.Column("IsServiceModuleEnabledForCompany", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("AccountLockedReason", new TableInfo.Column("AccountLockedReason", "INTEGER", true, 0, null, 1));
        _columnsClientUserData.put("ServerId", new TableInfo.Column("ServerId", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientUserData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientUserData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientUserData = new TableInfo("ClientUserData", _columnsClientUserData, _foreignKeysClientUserData, _indicesClientUserData);
        // TableInfo.read builds the same description from the real file. If a column is missing,
        // renamed, retyped or has different nullability, equals fails and the message shows both
        // layouts.
        final TableInfo _existingClientUserData = TableInfo.read(_db, "ClientUserData");
        if (!_infoClientUserData.equals(_existingClientUserData)) {
          // This message is what the open helper reports when validation fails after creation or
          // migration.
          return new RoomOpenHelper.ValidationResult(false, "ClientUserData(pl.garbevio.m.comboclientmobile.model.ClientUserData).\n"
                  + " Expected:\n" + _infoClientUserData + "\n"
                  + " Found:\n" + _existingClientUserData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "f24a8bf043a367c934ad803940436a9e", "2cfe5aca59b76116f2edd3f134f603fa");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    // The configuration supplies both the file name and the helper factory, so the Room builder
    // decides which SQLite implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    return _helper;
  }

  @Override
  public UserDao getUserDao() {
    // Double-checked locking: a non-null value is returned without locking, and the re-check under
    // the lock makes racing first callers share one UserDaoImpl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }
}
