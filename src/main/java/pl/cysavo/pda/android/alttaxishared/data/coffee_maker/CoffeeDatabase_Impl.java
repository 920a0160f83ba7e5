package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import androidx.room.f_2;
import androidx.room.i_2;
import androidx.room.k_2;
import androidx.room.s.g_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds one lazily created DAO per database instance.
 */
public final class CoffeeDatabase_Impl extends CoffeeDatabase {
  private volatile CoffeeDao _coffeeDao;

  @Override
  protected f.s.a.c createOpenHelper(androidx.room.a configuration) {
    final k_2 _openCallback = new k_2(configuration, new k_2.a(1) {
      @Override
      public void createAllTables(f.s.a.b _db) {
        _db.y("CREATE TABLE IF NOT EXISTS `CoffeeData` (`CoffeeType` INTEGER NOT NULL, `Name` TEXT NOT NULL, `Price` REAL NOT NULL, `Description` TEXT NOT NULL, `IconHash` TEXT NOT NULL, `Last_update` INTEGER NOT NULL, `IconResId` INTEGER NOT NULL, PRIMARY KEY(`CoffeeType`))");
        _db.y("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the identity hash passed to the open callback below; keep both in
        // step when the schema changes.
        _db.y("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4d9c5c8141aa2bee2895854ba104c07')");
      }

      @Override
      public void dropAllTables(f.s.a.b _db) {
        _db.y("DROP TABLE IF EXISTS `CoffeeData`");
        // Callbacks are optional; a null list is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void onCreate(f.s.a.b _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onOpen(f.s.a.b _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(f.s.a.b _db) {
        androidx.room.s.c.a(_db);
      }

      @Override
      public void onPostMigrate(f.s.a.b _db) {
      }

      @Override
      protected k_2.b onValidateSchema(f.s.a.b _db) {
        // Expected schema; must agree column by column with the CREATE TABLE above, or opening
        // reports the mismatch.
        final HashMap<String, g_2.a> _columnsCoffeeData = new HashMap<String, g_2.a>(7);
        _columnsCoffeeData.put("CoffeeType", new g_2.a("CoffeeType", "INTEGER", true, 1, null, 1));
        _columnsCoffeeData.put("Name", new g_2.a("Name", "TEXT", true, 0, null, 1));
        _columnsCoffeeData.put("Price", new g_2.a("Price", "REAL", true, 0, null, 1));
        _columnsCoffeeData.put("Description", new g_2.a("Description", "TEXT", true, 0, null, 1));
        _columnsCoffeeData.put("IconHash", new g_2.a("IconHash", "TEXT", true, 0, null, 1));
        _columnsCoffeeData.put("Last_update", new g_2.a("Last_update", "INTEGER", true, 0, null, 1));
        _columnsCoffeeData.put("IconResId", new g_2.a("IconResId", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b> _foreignKeysCoffeeData = new HashSet<g_2.b>(0);
        final HashSet<g_2.d> _indicesCoffeeData = new HashSet<g_2.d>(0);
        final g_2 _infoCoffeeData = new g_2("CoffeeData", _columnsCoffeeData, _foreignKeysCoffeeData, _indicesCoffeeData);
        final g_2 _existingCoffeeData = g_2.a(_db, "CoffeeData");
        // Any difference in columns, keys or indices fails validation with both descriptions in
        // the message.
        if (! _infoCoffeeData.equals(_existingCoffeeData)) {
          return new k_2.b(false, "CoffeeData(pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData).\n"
                  + " Expected:\n" + _infoCoffeeData + "\n"
                  + " Found:\n" + _existingCoffeeData);
        }
        return new k_2.b(true, null);
      }
    }, "c4d9c5c8141aa2bee2895854ba104c07", "808a2a772d89b2ac72704a1cd19c0569");
    final f.s.a.c.b.a _sqliteConfigBuilder = f.s.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final f.s.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    final f.s.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected f_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only CoffeeData is tracked, which is what load() observes under the name coffeedata.
    return new f_2(this, _shadowTablesMap, _viewTables, "CoffeeData");
  }

  @Override
  public void clearAllTables() {
    // Deleting all rows blocks, so calling this on the main thread is refused.
    super.assertNotMainThread();
    final f.s.a.b _db = super.getOpenHelper().b0();
    try {
      super.beginTransaction();
      // Rows are deleted inside a transaction; the checkpoint and conditional VACUUM run in
      // finally, even if the delete fails.
      _db.y("DELETE FROM `CoffeeData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.c0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.B0()) {
        _db.y("VACUUM");
      }
    }
  }

  @Override
  public CoffeeDao userDao() {
    // Double-checked locking: the volatile field makes the unlocked read see a fully built DAO,
    // and the lock stops two threads creating two.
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
