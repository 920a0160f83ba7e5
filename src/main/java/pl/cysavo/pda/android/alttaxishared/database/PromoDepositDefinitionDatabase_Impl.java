/*
 * Implements the Room database that stores promo deposit definitions in one table,
 * PromoDepositDefinitionData, and hands out a single shared DAO for it. createOpenHelper joins a
 * RoomOpenHelper delegate to the SQLite open helper. A new file gets the table plus the identity
 * hash row, every open compares the on-disk table with the expected column list, and a destructive
 * migration drops the table. The invalidation tracker watches that table, and clearAllTables
 * empties it and then shrinks the file.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.data.dao.PromoDepositDefinitionDataDao;
import app.data.dao.PromoDepositDaoImpl;

public final class PromoDepositDefinitionDatabase_Impl extends PromoDepositDefinitionDatabase {
  /**
   * Lazily built DAO. It is volatile so that a thread reading it outside the lock sees the
   * instance only after it has been fully constructed.
   */
  private volatile PromoDepositDefinitionDataDao promoDepositDefinitionDao;

  @Override
  public PromoDepositDefinitionDataDao promoDepositDefinitionDao() {
    // Double-checked locking: once the field is set, this fast path skips the lock. If two threads
    // both see null, the second waits at the lock, finds the field set by the first and returns
    // that same instance, so each database object owns exactly one DAO.
    if (promoDepositDefinitionDao != null) {
      return promoDepositDefinitionDao;
    } else {
      synchronized(this) {
        if(promoDepositDefinitionDao == null) {
          promoDepositDefinitionDao = new PromoDepositDaoImpl(this);
        }
        return promoDepositDefinitionDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread unless the database was built to allow
    // main-thread queries, because the delete and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PromoDepositDefinitionData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it happens even if the delete fails. The FULL checkpoint moves
      // write-ahead log pages into the main file, and the returned cursor is closed at once so it
      // does not stay open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
      // transaction, endTransaction above only closed the nested level, inTransaction stays true
      // and the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so observers
    // are notified only by writes to PromoDepositDefinitionData itself.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PromoDepositDefinitionData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1. The first string passed after the delegate must equal the hash written
    // into room_master_table, otherwise Room treats the stored schema as different on open.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(config, new androidx.room.RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match onValidateSchema exactly, or a
        // file created by this method fails its own validation on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PromoDepositDefinitionData` (`PromoDepositDefId` INTEGER NOT NULL, `InsertTime` TEXT, `CompanyId` INTEGER NOT NULL, `ObjCompanyId` INTEGER NOT NULL, `PromoActivationTimestamp` TEXT, `PromoExpirationTimestamp` TEXT, `DepositAmount` REAL NOT NULL, `MoneyBoxAmount` REAL NOT NULL, `MoneyBoxCashAmount` REAL NOT NULL, `MoneyBoxNonCashAmount` REAL NOT NULL, `MoneyBoxCashValidityExtens` INTEGER NOT NULL, `MoneyBoxNonCashValidityExtens` INTEGER NOT NULL, `Status` INTEGER NOT NULL, `ObjCompanyBrandName` TEXT, PRIMARY KEY(`PromoDepositDefId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one master row under the fixed id, so running creation again
        // overwrites the stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '325a8b5f02da08d87ffac32849a8c047')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `PromoDepositDefinitionData`");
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
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPromoDepositDefinitionData = new HashMap<String, TableInfo.Column>(14);
        // The arguments are name, declared type, not-null flag, position in the primary key (1 for
        // the single key column, 0 for the rest), default value and how the column was created.
        _columnsPromoDepositDefinitionData.put("PromoDepositDefId", new TableInfo.Column("PromoDepositDefId", "INTEGER", true, 1, null, 1));
        _columnsPromoDepositDefinitionData.put("InsertTime", new TableInfo.Column("InsertTime", "TEXT", false, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("ObjCompanyId", new TableInfo.Column("ObjCompanyId", "INTEGER", true, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("PromoActivationTimestamp", new TableInfo.Column("PromoActivationTimestamp", "TEXT", false, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("PromoExpirationTimestamp", new TableInfo.Column("PromoExpirationTimestamp", "TEXT", false, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("DepositAmount", new TableInfo.Column("DepositAmount", "REAL", true, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("MoneyBoxAmount", new TableInfo.Column("MoneyBoxAmount", "REAL", true, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("MoneyBoxCashAmount", new TableInfo.Column("MoneyBoxCashAmount", "REAL", true, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("MoneyBoxNonCashAmount", new TableInfo.Column("MoneyBoxNonCashAmount", "REAL", true, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("MoneyBoxCashValidityExtens", new TableInfo.Column("MoneyBoxCashValidityExtens", "INTEGER", true, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("MoneyBoxNonCashValidityExtens", new TableInfo.Column("MoneyBoxNonCashValidityExtens", "INTEGER", true, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, 1));
        _columnsPromoDepositDefinitionData.put("ObjCompanyBrandName", new TableInfo.Column("ObjCompanyBrandName", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromoDepositDefinitionData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromoDepositDefinitionData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPromoDepositDefinitionData = new TableInfo("PromoDepositDefinitionData", _columnsPromoDepositDefinitionData, _foreignKeysPromoDepositDefinitionData, _indicesPromoDepositDefinitionData);
        final TableInfo _existingPromoDepositDefinitionData = TableInfo.read(_db, "PromoDepositDefinitionData");
        // Example: if an older file declared Status without NOT NULL, read reports notNull false
        // for it, equals fails and the open is rejected with both table descriptions in the
        // message.
        if (! _infoPromoDepositDefinitionData.equals(_existingPromoDepositDefinitionData)) {
          return new androidx.room.RoomOpenHelper.ValidationResult(false, "PromoDepositDefinitionData(pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData).\n"
                  + " Expected:\n" + _infoPromoDepositDefinitionData + "\n"
                  + " Found:\n" + _existingPromoDepositDefinitionData);
        }
        return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "325a8b5f02da08d87ffac32849a8c047", "ea73caf859df092303d7e7d112287f7b");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
