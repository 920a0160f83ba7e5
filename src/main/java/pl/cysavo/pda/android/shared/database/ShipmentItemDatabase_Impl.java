/*
 * Backs a Room database with one table, ShipmentItem. createOpenHelper gives the SQLite open
 * helper a delegate that builds the schema at version 1, checks an existing file against the
 * expected columns, drops the table on destructive migration and passes lifecycle events to
 * registered callbacks. onOpen stores the connection in mDatabase and starts the invalidation
 * tracker, which watches only ShipmentItem. clearAllTables empties that table, and
 * getShipmentItemDao lazily builds one shared DAO bound to this database.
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

import app.dao.ShipmentItemDao;
import app.dao.ShipmentItemDaoImpl;

public final class ShipmentItemDatabase_Impl extends ShipmentItemDatabase {
  /**
   * Null until the first getShipmentItemDao call. It is volatile so that a thread taking the
   * unlocked fast path sees a fully built DAO.
   */
  private volatile ShipmentItemDao _shipmentItemDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. Only writes to
    // the named table notify observers, and the name must match the SQL table name exactly.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ShipmentItem");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless main-thread queries were allowed in the database builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction. If execSQL throws, setTransactionSuccessful is
      // skipped and endTransaction rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ShipmentItem`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction must end before the checkpoint and VACUUM, because SQLite rejects VACUUM
      // inside an open transaction. If an outer transaction is still active, inTransaction stays
      // true and VACUUM is skipped.
      super.endTransaction();
      // A full WAL checkpoint pushes the deletions into the main file. The cursor is closed at
      // once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is compared with the version stored in the file to choose between create, migrate
    // or plain open. The two hashes after the delegate are the identity hash also written to
    // room_master_table below and an alternate hash RoomOpenHelper also accepts. Both must change
    // together with the schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each NOT NULL column here must have notNull true in onValidateSchema, and each nullable
        // TEXT column false. Otherwise a freshly created file fails its own validation. Index and
        // Range are backquoted because both are SQL keywords.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ShipmentItem` (`ShipmentItemId` INTEGER NOT NULL, `ShipmentId` INTEGER NOT NULL, `Id` TEXT, `Status` INTEGER NOT NULL, `StartTime` TEXT, `StopTime` TEXT, `Title` TEXT, `Description` TEXT, `PointId` INTEGER NOT NULL, `Latitude` INTEGER NOT NULL, `Longitude` INTEGER NOT NULL, `Index` INTEGER NOT NULL, `StartOdometer` REAL NOT NULL, `StopOdometer` REAL NOT NULL, `TypeMask` INTEGER NOT NULL, `UserId` INTEGER NOT NULL, `CompanyId` INTEGER NOT NULL, `Range` INTEGER NOT NULL, `CanBeSetAsCurrentShipmentItem` INTEGER NOT NULL, `Recipient` TEXT, `OptimalRouteDistance` REAL NOT NULL, `OptimalRouteTime` REAL NOT NULL, `OptimalRoutePoints` TEXT, `ExternalShipmentItemId` TEXT, PRIMARY KEY(`ShipmentItemId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so a rerun overwrites the stored
        // hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cfacc1b9c8dc32fcb9b69c4b137e8ede')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The table is dropped first, then each callback's onDestructiveMigration sees the emptied
        // database. mCallbacks is null when the builder registered no callbacks.
        _db.execSQL("DROP TABLE IF EXISTS `ShipmentItem`");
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
        // mDatabase is set before the tracker starts and before any callback runs, so a callback
        // that queries through this database uses the connection just opened.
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
        // Removes full-text-search sync triggers before a migration. onPostMigrate recreates none
        // because this schema has no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 24 matches the column count. In each Column the boolean is the NOT NULL flag
        // and the next integer is the primary-key position. ShipmentItemId gets 1 and every other
        // column gets 0.
        final HashMap<String, TableInfo.Column> _columnsShipmentItem = new HashMap<String, TableInfo.Column>(24);
        _columnsShipmentItem.put("ShipmentItemId", new TableInfo.Column("ShipmentItemId", "INTEGER", true, 1, null, 1));
        _columnsShipmentItem.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("Id", new TableInfo.Column("Id", "TEXT", false, 0, null, 1));
        _columnsShipmentItem.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, 1));
        _columnsShipmentItem.put("StopTime", new TableInfo.Column("StopTime", "TEXT", false, 0, null, 1));
        _columnsShipmentItem.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, 1));
        _columnsShipmentItem.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, 1));
        _columnsShipmentItem.put("PointId", new TableInfo.Column("PointId", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("Latitude", new TableInfo.Column("Latitude", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("Longitude", new TableInfo.Column("Longitude", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("Index", new TableInfo.Column("Index", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("StartOdometer", new TableInfo.Column("StartOdometer", "REAL", true, 0, null, 1));
        _columnsShipmentItem.put("StopOdometer", new TableInfo.Column("StopOdometer", "REAL", true, 0, null, 1));
        _columnsShipmentItem.put("TypeMask", new TableInfo.Column("TypeMask", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("CompanyId", new TableInfo.Column("CompanyId", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("Range", new TableInfo.Column("Range", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("CanBeSetAsCurrentShipmentItem", new TableInfo.Column("CanBeSetAsCurrentShipmentItem", "INTEGER", true, 0, null, 1));
        _columnsShipmentItem.put("Recipient", new TableInfo.Column("Recipient", "TEXT", false, 0, null, 1));
        _columnsShipmentItem.put("OptimalRouteDistance", new TableInfo.Column("OptimalRouteDistance", "REAL", true, 0, null, 1));
        _columnsShipmentItem.put("OptimalRouteTime", new TableInfo.Column("OptimalRouteTime", "REAL", true, 0, null, 1));
        _columnsShipmentItem.put("OptimalRoutePoints", new TableInfo.Column("OptimalRoutePoints", "TEXT", false, 0, null, 1));
        _columnsShipmentItem.put("ExternalShipmentItemId", new TableInfo.Column("ExternalShipmentItemId", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShipmentItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShipmentItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShipmentItem = new TableInfo("ShipmentItem", _columnsShipmentItem, _foreignKeysShipmentItem, _indicesShipmentItem);
        // Reads the real schema from the file. Any difference in name, type, nullability or key
        // position makes equals false, and the message then shows expected against found.
        final TableInfo _existingShipmentItem = TableInfo.read(_db, "ShipmentItem");
        if (!_infoShipmentItem.equals(_existingShipmentItem)) {
          return new RoomOpenHelper.ValidationResult(false, "ShipmentItem(pl.garbevio.m.comboclientmobile.model.ShipmentItem).\n"
                  + " Expected:\n" + _infoShipmentItem + "\n"
                  + " Found:\n" + _existingShipmentItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "cfacc1b9c8dc32fcb9b69c4b137e8ede", "6ca73d4d83fb3e143664866b7dbdf74f");
    // The file name and the helper factory both come from the Room configuration, so the builder
    // decides which SQLite implementation opens the file.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    return _helper;
  }

  @Override
  public ShipmentItemDao getShipmentItemDao() {
    // Double-checked locking. The unlocked read serves later calls without a lock, and the second
    // null check under the lock gives two racing threads the same instance.
    if (_shipmentItemDao != null) {
      return _shipmentItemDao;
    } else {
      synchronized(this) {
        if(_shipmentItemDao == null) {
          _shipmentItemDao = new ShipmentItemDaoImpl(this);
        }
        return _shipmentItemDao;
      }
    }
  }
}
