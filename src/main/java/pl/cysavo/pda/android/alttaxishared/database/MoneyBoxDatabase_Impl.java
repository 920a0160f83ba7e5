/*
 * Implements the MoneyBox database on Room with one MoneyBox table keyed by MoneyBoxId, served
 * through a single lazily built MoneyBoxDao. Its lifecycle matches the rent database: Room builds
 * the open helper and tracker, and the delegate creates, checks, drops or opens the table.
 * Balances are stored as REAL, and only EarliestValidityTimestamp and MinDepositTransactionId may
 * be null. The DAO shares this instance's connection, transactions and change tracking.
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

import app.data.dao.MoneyBoxDao;
import app.data.dao.MoneyBoxDaoImpl;

public final class MoneyBoxDatabase_Impl extends MoneyBoxDatabase {
  /**
   * Volatile so the unlocked null check in getMoneyBoxDao only sees a DAO that is fully built.
   */
  private volatile MoneyBoxDao _moneyBoxDao;

  @Override
  public MoneyBoxDao getMoneyBoxDao() {
    if (_moneyBoxDao != null) {
      return _moneyBoxDao;
    } else {
      synchronized(this) {
        // Rechecked under the lock so racing first callers still share one DAO.
        if(_moneyBoxDao == null) {
          _moneyBoxDao = new MoneyBoxDaoImpl(this);
        }
        return _moneyBoxDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MoneyBox`");
      super.setTransactionSuccessful();
    } finally {
      // Ends or rolls back the delete before the checkpoint, since VACUUM cannot run in a
      // transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // With an outer transaction still open, rows are cleared but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches only MoneyBox, with no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MoneyBox");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1: a file with a different stored version goes through migrations or a
    // destructive drop and recreate.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Seven balance and amount columns are REAL NOT NULL; the nullable TEXT and INTEGER
        // columns must match the notNull false entries in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MoneyBox` (`MoneyBoxId` INTEGER NOT NULL, `UserId` INTEGER NOT NULL, `LastTransactionId` INTEGER NOT NULL, `Balance` REAL NOT NULL, `CashBalance` REAL NOT NULL, `NonCashBalance` REAL NOT NULL, `EarliestValidityTimestamp` TEXT, `EarliestValidityAmount` REAL NOT NULL, `EarliestValidityCashAmount` REAL NOT NULL, `EarliestValidityNonCashAmount` REAL NOT NULL, `MinDepositTransactionId` INTEGER, `ObjCompanyId` INTEGER NOT NULL, `PendingDepositAmount` REAL NOT NULL, PRIMARY KEY(`MoneyBoxId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash that later opens compare with the first hash given to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '33871086b31d7237e96b034a644e79eb')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Callbacks are told of the destructive drop only after the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `MoneyBox`");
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
        // The connection is stored and change tracking started before any user onOpen callback
        // runs.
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
        // Capacity 13 matches the MoneyBox columns listed below.
        final HashMap<String, TableInfo.Column> _columnsMoneyBox = new HashMap<String, TableInfo.Column>(13);
        // Only MoneyBoxId has primary key position 1; every other column uses 0.
        _columnsMoneyBox.put("MoneyBoxId", new TableInfo.Column("MoneyBoxId", "INTEGER", true, 1, null, 1));
        _columnsMoneyBox.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 0, null, 1));
        _columnsMoneyBox.put("LastTransactionId", new TableInfo.Column("LastTransactionId", "INTEGER", true, 0, null, 1));
        _columnsMoneyBox.put("Balance", new TableInfo.Column("Balance", "REAL", true, 0, null, 1));
        _columnsMoneyBox.put("CashBalance", new TableInfo.Column("CashBalance", "REAL", true, 0, null, 1));
        _columnsMoneyBox.put("NonCashBalance", new TableInfo.Column("NonCashBalance", "REAL", true, 0, null, 1));
        _columnsMoneyBox.put("EarliestValidityTimestamp", new TableInfo.Column("EarliestValidityTimestamp", "TEXT", false, 0, null, 1));
        _columnsMoneyBox.put("EarliestValidityAmount", new TableInfo.Column("EarliestValidityAmount", "REAL", true, 0, null, 1));
        _columnsMoneyBox.put("EarliestValidityCashAmount", new TableInfo.Column("EarliestValidityCashAmount", "REAL", true, 0, null, 1));
        _columnsMoneyBox.put("EarliestValidityNonCashAmount", new TableInfo.Column("EarliestValidityNonCashAmount", "REAL", true, 0, null, 1));
        // MinDepositTransactionId is the one nullable INTEGER column, mirroring its lack of NOT
        // NULL in createAllTables.
        _columnsMoneyBox.put("MinDepositTransactionId", new TableInfo.Column("MinDepositTransactionId", "INTEGER", false, 0, null, 1));
        _columnsMoneyBox.put("ObjCompanyId", new TableInfo.Column("ObjCompanyId", "INTEGER", true, 0, null, 1));
        _columnsMoneyBox.put("PendingDepositAmount", new TableInfo.Column("PendingDepositAmount", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMoneyBox = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMoneyBox = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMoneyBox = new TableInfo("MoneyBox", _columnsMoneyBox, _foreignKeysMoneyBox, _indicesMoneyBox);
        final TableInfo _existingMoneyBox = TableInfo.read(_db, "MoneyBox");
        // Any difference from the table read from the file, including a missing table, fails
        // validation with both descriptions in the message.
        if (! _infoMoneyBox.equals(_existingMoneyBox)) {
          return new RoomOpenHelper.ValidationResult(false, "MoneyBox(pl.cysavo.pda.android.alttaxishared.data.MoneyBox).\n"
                  + " Expected:\n" + _infoMoneyBox + "\n"
                  + " Found:\n" + _existingMoneyBox);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "33871086b31d7237e96b034a644e79eb", "0856917d5c358a4bbc76d45f2705aba9");
    // The helper gets the context, file name and RoomOpenHelper callback, then the configured
    // factory creates it.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
