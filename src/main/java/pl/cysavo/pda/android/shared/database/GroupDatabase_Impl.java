/*
 * Opens the SQLite store behind GroupDatabase, which holds the ClientSimpleGroupData table: one
 * row per GroupId, with its name, owning CompanyId and a nullable ChangeId. The helper from
 * createOpenHelper creates this schema at version 1 and rejects a table on disk that differs from
 * it. On open, it wires up the invalidation tracker so queries on the table can be refreshed after
 * writes. groupDao returns one GroupDaoImpl made on first use, and clearAllTables deletes every
 * row off the main thread.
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

import app.dao.GroupDao;
import app.dao.GroupDaoImpl;

/**
 * Room implementation of GroupDatabase over the single table ClientSimpleGroupData at schema version 1.
 */
public final class GroupDatabase_Impl extends GroupDatabase {
  /**
   * The cached DAO; volatile because groupDao reads it without holding the lock.
   */
  private volatile GroupDao _groupDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker knows the table by this name, and writes to it notify its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientSimpleGroupData");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed in the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete sits inside a Room transaction, so it is either committed whole or rolled back
      // by endTransaction.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientSimpleGroupData`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and the conditional VACUUM run even if the delete failed. VACUUM is skipped
      // while any transaction is still open, because SQLite refuses it there.
      super.endTransaction();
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
        // GroupId is the INTEGER primary key, and CompanyId must not be null. The schema does not
        // link CompanyId to another table, and the validation below expects no foreign keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientSimpleGroupData` (`GroupId` INTEGER NOT NULL, `GroupName` TEXT, `CompanyId` INTEGER NOT NULL, `ChangeId` INTEGER, PRIMARY KEY(`GroupId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records this schema's identity hash for Room to compare on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ee0d31ab0072295c4c7a69cbe52c35c4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the table for a destructive migration, then lets each registered callback react.
        _db.execSQL("DROP TABLE IF EXISTS `ClientSimpleGroupData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Builder callbacks hear onCreate only when the database file is first created.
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
        // The database is kept for Room before the tracker starts, since the tracker needs it;
        // builder callbacks are then told of the open.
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
        // Clears any full-text-search sync triggers before migrating; no FTS tables are declared
        // here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns: GroupId at primary-key position 1, GroupId and CompanyId NOT NULL, and
        // GroupName and ChangeId nullable.
        final HashMap<String, TableInfo.Column> _columnsClientSimpleGroupData = new HashMap<String, TableInfo.Column>(4);
        _columnsClientSimpleGroupData.put("GroupId", new TableInfo.Column("GroupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("GroupName", new TableInfo.Column("GroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClientSimpleGroupData.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientSimpleGroupData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientSimpleGroupData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientSimpleGroupData = new TableInfo("ClientSimpleGroupData", _columnsClientSimpleGroupData, _foreignKeysClientSimpleGroupData, _indicesClientSimpleGroupData);
        final TableInfo _existingClientSimpleGroupData = TableInfo.read(_db, "ClientSimpleGroupData");
        // Any mismatch with the table on disk fails the open, with a message that contrasts the
        // expected and found shapes.
        if (!_infoClientSimpleGroupData.equals(_existingClientSimpleGroupData)) {
          return new RoomOpenHelper.ValidationResult(false, "ClientSimpleGroupData(pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData).\n"
                  + " Expected:\n" + _infoClientSimpleGroupData + "\n"
                  + " Found:\n" + _existingClientSimpleGroupData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "ee0d31ab0072295c4c7a69cbe52c35c4", "f63862531b6caaa5a0813b086476c9a2");
    // Builds the helper from the configured factory and name, using the callback above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    return _helper;
  }

  @Override
  public GroupDao groupDao() {
    // Lazy single instance: returns the cached DAO without locking when it exists, otherwise
    // rechecks under the lock before creating it.
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDaoImpl(this);
        }
        return _groupDao;
      }
    }
  }
}
