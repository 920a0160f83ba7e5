/*
 * Builds and manages the SQLite database behind CoffeeDatabase. createOpenHelper supplies a schema
 * delegate at version 1. That delegate creates the CoffeeData table and room_master_table, drops
 * the table on destructive migration, and checks the table on disk against the expected columns.
 * It also forwards create, open and destructive-migration events to any registered callbacks.
 * createInvalidationTracker tells Room to watch CoffeeData, which drives the LiveData returned by
 * the DAO, and userDao creates the DAO lazily and shares it.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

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

public final class CoffeeDatabase_Impl extends CoffeeDatabase {
  /**
   * The DAO is created lazily; the field is volatile so that the unsynchronized first read in
   * userDao sees a fully built instance.
   */
  private volatile CoffeeDao _coffeeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's 1 is the schema version; the two hashes passed after the delegate let the
    // helper check whether the stored schema matches.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // CoffeeType is the primary key, which is what makes the DAO's INSERT OR REPLACE overwrite
        // an existing row of the same type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CoffeeData` (`CoffeeType` INTEGER NOT NULL, `Name` TEXT NOT NULL, `Price` REAL NOT NULL, `Description` TEXT NOT NULL, `IconHash` TEXT NOT NULL, `Last_update` INTEGER NOT NULL, `IconResId` INTEGER NOT NULL, PRIMARY KEY(`CoffeeType`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash so that later opens can compare it with the expected
        // value.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4d9c5c8141aa2bee2895854ba104c07')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CoffeeData`");
        // Callbacks are optional, hence the null check before notifying each one.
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
        // mDatabase is set before the tracker is initialised and before the callbacks run, so both
        // can use the open database.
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
        // Removes FTS sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: seven NOT NULL columns, CoffeeType at primary key position 1 and the
        // others at 0, with no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsCoffeeData = new HashMap<String, TableInfo.Column>(7);
        _columnsCoffeeData.put("CoffeeType", new TableInfo.Column("CoffeeType", "INTEGER", true, 1, null, 1));
        _columnsCoffeeData.put("Name", new TableInfo.Column("Name", "TEXT", true, 0, null, 1));
        _columnsCoffeeData.put("Price", new TableInfo.Column("Price", "REAL", true, 0, null, 1));
        _columnsCoffeeData.put("Description", new TableInfo.Column("Description", "TEXT", true, 0, null, 1));
        _columnsCoffeeData.put("IconHash", new TableInfo.Column("IconHash", "TEXT", true, 0, null, 1));
        _columnsCoffeeData.put("Last_update", new TableInfo.Column("Last_update", "INTEGER", true, 0, null, 1));
        _columnsCoffeeData.put("IconResId", new TableInfo.Column("IconResId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoffeeData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoffeeData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoffeeData = new TableInfo("CoffeeData", _columnsCoffeeData, _foreignKeysCoffeeData, _indicesCoffeeData);
        final TableInfo _existingCoffeeData = TableInfo.read(_db, "CoffeeData");
        // Any mismatch, such as a missing column or a changed type, fails validation, and the
        // message shows both the expected and the found layout.
        if (! _infoCoffeeData.equals(_existingCoffeeData)) {
          return new RoomOpenHelper.ValidationResult(false, "CoffeeData(pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData).\n"
                  + " Expected:\n" + _infoCoffeeData + "\n"
                  + " Found:\n" + _existingCoffeeData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c4d9c5c8141aa2bee2895854ba104c07", "808a2a772d89b2ac72704a1cd19c0569");
    // Wraps the delegate in an open helper using the configured file name and the factory chosen
    // in the configuration.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CoffeeData");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block, so this method refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CoffeeData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages into the main file,
      // then VACUUM shrinks the file. VACUUM is skipped while an outer transaction is still open,
      // because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CoffeeDao userDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from both creating one.
    if (_coffeeDao != null) {
      return _coffeeDao;
    } else {
      synchronized(this) {
        if(_coffeeDao == null) {
          _coffeeDao = new CoffeeDao_Impl(this);
        }
        return _coffeeDao;
      }
    }
  }
}
