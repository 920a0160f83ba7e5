/*
 * Implements ServiceOrderDatabase on Room's open helper with one table, ServiceOrder, which has
 * fourteen columns, none marked NOT NULL, keyed by an integer id. createOpenHelper passes SQLite a
 * delegate that builds the table on creation and drops it for destructive migrations. The delegate
 * also forwards lifecycle events to the registered callbacks and checks the stored layout against
 * the expected one. The invalidation tracker watches the same table, and clearAllTables empties
 * it. Every caller of getServiceOrderDao shares one DAO, created on first use.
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

import app.data.dao.ServiceOrderDao;
import app.data.dao.ServiceOrderDao2;

@SuppressWarnings("unchecked")
public final class ServiceOrderDatabase_Impl extends ServiceOrderDatabase {
  /**
   * Cached DAO. It is volatile so that a thread seeing it non-null on the unlocked check in
   * getServiceOrderDao also sees a fully built instance.
   */
  private volatile ServiceOrderDao _serviceOrderDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap(0);
    // Only ServiceOrder is tracked, and the two empty maps mean there are no shadow tables and no
    // views built on it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ServiceOrder");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block on disk I/O, so the call is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete goes through Room's own transaction calls, so it commits as one unit.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ServiceOrder`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even if the delete failed. A full WAL checkpoint moves logged pages into the
      // main file before VACUUM rewrites it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so it is skipped while the caller still
      // holds an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3. The first hash string must match the one stored in room_master_table, with
    // the second accepted as an alternative, and Room will not open a file whose stored hash
    // matches neither.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the only primary key column and is declared INTEGER, so SQLite makes it an alias
        // of the rowid, and inserting a null id gets the next rowid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ServiceOrder` (`id` INTEGER, `obj_id` TEXT, `operator_id` TEXT, `status` INTEGER, `service_man_id` TEXT, `max_planned_time` TEXT, `realization_time` TEXT, `vehicle_element` INTEGER, `activate` INTEGER, `inactivate` INTEGER, `problem_ids` TEXT, `problems` TEXT, `cost_of_processing` REAL, `creation_time` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash is the same string passed to RoomOpenHelper below, so a freshly created file
        // passes the identity check on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c3c1e657fd9025253ed0376260be6dd')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After the drop, each registered callback is told of the destructive migration, in list
        // order.
        _db.execSQL("DROP TABLE IF EXISTS `ServiceOrder`");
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
        // mDatabase is stored and the tracker is bound to this connection before the user
        // callbacks run, so a callback can already query and observe.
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
        // Removes full-text-search sync triggers before any migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsServiceOrder = new HashMap<String, TableInfo.Column>(14);
        // The arguments are the name, the declared type, the not-null flag, the position in the
        // primary key (1 for id, 0 for the rest) and no default. The final 1 marks the column as
        // coming from the entity.
        _columnsServiceOrder.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsServiceOrder.put("obj_id", new TableInfo.Column("obj_id", "TEXT", false, 0, null, 1));
        _columnsServiceOrder.put("operator_id", new TableInfo.Column("operator_id", "TEXT", false, 0, null, 1));
        _columnsServiceOrder.put("status", new TableInfo.Column("status", "INTEGER", false, 0, null, 1));
        _columnsServiceOrder.put("service_man_id", new TableInfo.Column("service_man_id", "TEXT", false, 0, null, 1));
        _columnsServiceOrder.put("max_planned_time", new TableInfo.Column("max_planned_time", "TEXT", false, 0, null, 1));
        _columnsServiceOrder.put("realization_time", new TableInfo.Column("realization_time", "TEXT", false, 0, null, 1));
        _columnsServiceOrder.put("vehicle_element", new TableInfo.Column("vehicle_element", "INTEGER", false, 0, null, 1));
        _columnsServiceOrder.put("activate", new TableInfo.Column("activate", "INTEGER", false, 0, null, 1));
        _columnsServiceOrder.put("inactivate", new TableInfo.Column("inactivate", "INTEGER", false, 0, null, 1));
        _columnsServiceOrder.put("problem_ids", new TableInfo.Column("problem_ids", "TEXT", false, 0, null, 1));
        _columnsServiceOrder.put("problems", new TableInfo.Column("problems", "TEXT", false, 0, null, 1));
        _columnsServiceOrder.put("cost_of_processing", new TableInfo.Column("cost_of_processing", "REAL", false, 0, null, 1));
        _columnsServiceOrder.put("creation_time", new TableInfo.Column("creation_time", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServiceOrder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServiceOrder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServiceOrder = new TableInfo("ServiceOrder", _columnsServiceOrder, _foreignKeysServiceOrder, _indicesServiceOrder);
        final TableInfo _existingServiceOrder = TableInfo.read(_db, "ServiceOrder");
        // The live layout must match in every column, foreign key and index. On any difference,
        // the result carries both dumps so that the mismatch can be read from the error.
        if (! _infoServiceOrder.equals(_existingServiceOrder)) {
          return new RoomOpenHelper.ValidationResult(false, "ServiceOrder(pl.cysavo.pda.android.alttaxishared.data.ServiceOrder).\n"
                  + " Expected:\n" + _infoServiceOrder + "\n"
                  + " Found:\n" + _existingServiceOrder);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "9c3c1e657fd9025253ed0376260be6dd", "8c5307c9ad9b5ab0eac473d518fc46cc");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name).callback(_openCallback);
    // The SQLite helper is built from the configuration's context, file name and factory, with
    // RoomOpenHelper as its callback, so all schema work passes through the delegate above.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
  }

  @Override
  public ServiceOrderDao getServiceOrderDao() {
    // Double-checked lazy creation: the unlocked read serves the usual case, and the second null
    // check under the lock stops two threads from each building a ServiceOrderDao2.
    if (_serviceOrderDao != null) {
      return _serviceOrderDao;
    } else {
      synchronized(this) {
        if(_serviceOrderDao == null) {
          _serviceOrderDao = new ServiceOrderDao2(this);
        }
        return _serviceOrderDao;
      }
    }
  }
}
