/*
 * Room implementation of RecDatabase with one table, ClientRecData, which has 60 columns. ObjId is
 * its sole primary key, so the file holds at most one row per ObjId. createOpenHelper gives
 * RoomOpenHelper an anonymous delegate at schema version 3 that creates, drops, validates and
 * opens the table and notifies registered callbacks. The invalidation tracker watches only
 * ClientRecData. clearAllTables deletes its rows and then checkpoints and compacts the file.
 * getRecDao lazily builds one ClientRecDaoImpl that all callers share.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.dao.ClientRecDao;
import app.core.data.local.db.dao.ClientRecDaoImpl;

public final class RecDatabase_Impl extends RecDatabase {
    /**
     * Written once under the lock in getRecDao; volatile so that the unlocked read there sees a
     * fully constructed DAO.
     */
    private volatile ClientRecDao recDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(3) declares schema version 3. An existing file at another version goes through
        // the helper's migration handling before onValidateSchema checks the result.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {

            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every INTEGER and REAL column here is NOT NULL and every TEXT column is
                // nullable. onValidateSchema mirrors each flag, so changing a column here without
                // the matching change there makes validation fail.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ClientRecData` (`RoadType` INTEGER NOT NULL, `RoadTypeName` TEXT, `RecId` INTEGER NOT NULL, `ChangeId` INTEGER NOT NULL, `ObjId` INTEGER NOT NULL, `RecTime` TEXT, `LastValidGpsTime` TEXT, `Lat` INTEGER NOT NULL, `Lon` INTEGER NOT NULL, `Dir` INTEGER NOT NULL, `Speed` INTEGER NOT NULL, `MaxSpeed` INTEGER NOT NULL, `GpsSatNum` INTEGER NOT NULL, `GpsStatus` INTEGER NOT NULL, `IsConnected` INTEGER NOT NULL, `ActiveInputs` TEXT, `Location` TEXT, `City` TEXT, `Street` TEXT, `ZipCode` TEXT, `DriverName` TEXT, `DriverId` INTEGER NOT NULL, `GsmSignalLevel` TEXT, `BatteryLevel` TEXT, `SensorDataInputList` TEXT, `CalcDist` REAL NOT NULL, `IsAlarm` INTEGER NOT NULL, `GroupName` TEXT, `RoadSpeedLimit` INTEGER NOT NULL, `Speeding` INTEGER NOT NULL, `GpsAccuracy` INTEGER NOT NULL, `SensorFuel` REAL NOT NULL, `SensorRota` INTEGER NOT NULL, `CalcOdometer` REAL NOT NULL, `SensorAcc` REAL NOT NULL, `InternalTemp` REAL NOT NULL, `SensorTemp1` REAL NOT NULL, `SensorTemp2` REAL NOT NULL, `SensorTemp3` REAL NOT NULL, `SensorTemp4` REAL NOT NULL, `CalcDeleted` INTEGER NOT NULL, `CalcRecState` INTEGER NOT NULL, `GoogleRoadSpeedLimit` INTEGER NOT NULL, `XForceMaxInG` REAL NOT NULL, `XForceMinInG` REAL NOT NULL, `YForceMaxInG` REAL NOT NULL, `YForceMinInG` REAL NOT NULL, `ZForceMaxInG` REAL NOT NULL, `ZForceMinInG` REAL NOT NULL, `ShipmentId` INTEGER NOT NULL, `ShipmentItemId` INTEGER NOT NULL, `LastShipmentItemChangedRecId` INTEGER NOT NULL, `LastChangeInCurrentShipmentItemRecId` INTEGER NOT NULL, `LastCurrentShipmentItemStatus` INTEGER NOT NULL, `LastRecChangedCounter` INTEGER NOT NULL, `IsVirtual` INTEGER NOT NULL, `IsSelected` INTEGER NOT NULL, `IsAvailable` INTEGER NOT NULL, `Range` INTEGER NOT NULL, `ATRec` TEXT, PRIMARY KEY(`ObjId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the identity hash, which must equal the first hash passed to
                // RoomOpenHelper below. On open the helper compares them and rejects a stored
                // value that matches neither hash.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c55d3ba7efec0b8d6cabf413fc5cd059')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Callbacks hear of the destructive migration only after the table and its rows
                // are gone.
                db.execSQL("DROP TABLE IF EXISTS `ClientRecData`");
                if (RecDatabase_Impl.this.mCallbacks != null) {
                    // size is read once, and callbacks are notified in the order they were
                    // registered.
                    int size = RecDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) RecDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Runs only when the database file is first created, once the tables exist.
                if (RecDatabase_Impl.this.mCallbacks != null) {
                    int size = RecDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) RecDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The live handle is stored before internalInitInvalidationTracker uses it and
                // before the user onOpen callbacks run, so both see an open database.
                RecDatabase_Impl.this.mDatabase = db;
                RecDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (RecDatabase_Impl.this.mCallbacks != null) {
                    int size = RecDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) RecDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes FTS sync triggers before migration steps run; ClientRecData itself is
                // not an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The capacity of 60 matches the 60 entries below. Each entry gives the name, the
                // type affinity, the NOT NULL flag, the primary key position (0 when outside the
                // key) and no default value.
                HashMap<String, TableInfo.Column> columns = new HashMap<>(60);
                columns.put("RoadType", new TableInfo.Column("RoadType", "INTEGER", true, 0, null, 1));
                columns.put("RoadTypeName", new TableInfo.Column("RoadTypeName", "TEXT", false, 0, null, 1));
                columns.put("RecId", new TableInfo.Column("RecId", "INTEGER", true, 0, null, 1));
                columns.put("ChangeId", new TableInfo.Column("ChangeId", "INTEGER", true, 0, null, 1));
                // ObjId is the only column with primary key position 1, which matches PRIMARY
                // KEY(`ObjId`) in createAllTables.
                columns.put("ObjId", new TableInfo.Column("ObjId", "INTEGER", true, 1, null, 1));
                columns.put("RecTime", new TableInfo.Column("RecTime", "TEXT", false, 0, null, 1));
                columns.put("LastValidGpsTime", new TableInfo.Column("LastValidGpsTime", "TEXT", false, 0, null, 1));
                columns.put("Lat", new TableInfo.Column("Lat", "INTEGER", true, 0, null, 1));
                columns.put("Lon", new TableInfo.Column("Lon", "INTEGER", true, 0, null, 1));
                columns.put("Dir", new TableInfo.Column("Dir", "INTEGER", true, 0, null, 1));
                columns.put("Speed", new TableInfo.Column("Speed", "INTEGER", true, 0, null, 1));
                columns.put("MaxSpeed", new TableInfo.Column("MaxSpeed", "INTEGER", true, 0, null, 1));
                columns.put("GpsSatNum", new TableInfo.Column("GpsSatNum", "INTEGER", true, 0, null, 1));
                columns.put("GpsStatus", new TableInfo.Column("GpsStatus", "INTEGER", true, 0, null, 1));
                columns.put("IsConnected", new TableInfo.Column("IsConnected", "INTEGER", true, 0, null, 1));
                columns.put("ActiveInputs", new TableInfo.Column("ActiveInputs", "TEXT", false, 0, null, 1));
                columns.put("Location", new TableInfo.Column("Location", "TEXT", false, 0, null, 1));
                columns.put("City", new TableInfo.Column("City", "TEXT", false, 0, null, 1));
                columns.put("Street", new TableInfo.Column("Street", "TEXT", false, 0, null, 1));
                columns.put("ZipCode", new TableInfo.Column("ZipCode", "TEXT", false, 0, null, 1));
                columns.put("DriverName", new TableInfo.Column("DriverName", "TEXT", false, 0, null, 1));
                columns.put("DriverId", new TableInfo.Column("DriverId", "INTEGER", true, 0, null, 1));
                columns.put("GsmSignalLevel", new TableInfo.Column("GsmSignalLevel", "TEXT", false, 0, null, 1));
                columns.put("BatteryLevel", new TableInfo.Column("BatteryLevel", "TEXT", false, 0, null, 1));
                columns.put("SensorDataInputList", new TableInfo.Column("SensorDataInputList", "TEXT", false, 0, null, 1));
                columns.put("CalcDist", new TableInfo.Column("CalcDist", "REAL", true, 0, null, 1));
                columns.put("IsAlarm", new TableInfo.Column("IsAlarm", "INTEGER", true, 0, null, 1));
                columns.put("GroupName", new TableInfo.Column("GroupName", "TEXT", false, 0, null, 1));
                columns.put("RoadSpeedLimit", new TableInfo.Column("RoadSpeedLimit", "INTEGER", true, 0, null, 1));
                columns.put("Speeding", new TableInfo.Column("Speeding", "INTEGER", true, 0, null, 1));
                columns.put("GpsAccuracy", new TableInfo.Column("GpsAccuracy", "INTEGER", true, 0, null, 1));
                columns.put("SensorFuel", new TableInfo.Column("SensorFuel", "REAL", true, 0, null, 1));
                columns.put("SensorRota", new TableInfo.Column("SensorRota", "INTEGER", true, 0, null, 1));
                columns.put("CalcOdometer", new TableInfo.Column("CalcOdometer", "REAL", true, 0, null, 1));
                columns.put("SensorAcc", new TableInfo.Column("SensorAcc", "REAL", true, 0, null, 1));
                columns.put("InternalTemp", new TableInfo.Column("InternalTemp", "REAL", true, 0, null, 1));
                columns.put("SensorTemp1", new TableInfo.Column("SensorTemp1", "REAL", true, 0, null, 1));
                columns.put("SensorTemp2", new TableInfo.Column("SensorTemp2", "REAL", true, 0, null, 1));
                columns.put("SensorTemp3", new TableInfo.Column("SensorTemp3", "REAL", true, 0, null, 1));
                columns.put("SensorTemp4", new TableInfo.Column("SensorTemp4", "REAL", true, 0, null, 1));
                columns.put("CalcDeleted", new TableInfo.Column("CalcDeleted", "INTEGER", true, 0, null, 1));
                columns.put("CalcRecState", new TableInfo.Column("CalcRecState", "INTEGER", true, 0, null, 1));
                columns.put("GoogleRoadSpeedLimit", new TableInfo.Column("GoogleRoadSpeedLimit", "INTEGER", true, 0, null, 1));
                columns.put("XForceMaxInG", new TableInfo.Column("XForceMaxInG", "REAL", true, 0, null, 1));
                columns.put("XForceMinInG", new TableInfo.Column("XForceMinInG", "REAL", true, 0, null, 1));
                columns.put("YForceMaxInG", new TableInfo.Column("YForceMaxInG", "REAL", true, 0, null, 1));
                columns.put("YForceMinInG", new TableInfo.Column("YForceMinInG", "REAL", true, 0, null, 1));
                columns.put("ZForceMaxInG", new TableInfo.Column("ZForceMaxInG", "REAL", true, 0, null, 1));
                columns.put("ZForceMinInG", new TableInfo.Column("ZForceMinInG", "REAL", true, 0, null, 1));
                columns.put("ShipmentId", new TableInfo.Column("ShipmentId", "INTEGER", true, 0, null, 1));
                columns.put("ShipmentItemId", new TableInfo.Column("ShipmentItemId", "INTEGER", true, 0, null, 1));
                columns.put("LastShipmentItemChangedRecId", new TableInfo.Column("LastShipmentItemChangedRecId", "INTEGER", true, 0, null, 1));
                columns.put("LastChangeInCurrentShipmentItemRecId", new TableInfo.Column("LastChangeInCurrentShipmentItemRecId", "INTEGER", true, 0, null, 1));
                columns.put("LastCurrentShipmentItemStatus", new TableInfo.Column("LastCurrentShipmentItemStatus", "INTEGER", true, 0, null, 1));
                columns.put("LastRecChangedCounter", new TableInfo.Column("LastRecChangedCounter", "INTEGER", true, 0, null, 1));
                columns.put("IsVirtual", new TableInfo.Column("IsVirtual", "INTEGER", true, 0, null, 1));
                columns.put("IsSelected", new TableInfo.Column("IsSelected", "INTEGER", true, 0, null, 1));
                columns.put("IsAvailable", new TableInfo.Column("IsAvailable", "INTEGER", true, 0, null, 1));
                columns.put("Range", new TableInfo.Column("Range", "INTEGER", true, 0, null, 1));
                columns.put("ATRec", new TableInfo.Column("ATRec", "TEXT", false, 0, null, 1));
                TableInfo expected = new TableInfo("ClientRecData", columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // Reads the actual columns, foreign keys and indices of the table from the open
                // file so they can be compared with the expected layout.
                TableInfo existing = TableInfo.read(db, "ClientRecData");
                // Equality covers each column's name, type, nullability and key position, so a
                // single differing column fails the whole check.
                if (expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message prints both layouts, so the differing column can be found by
                // comparing Expected against Found.
                return new RoomOpenHelper.ValidationResult(false, "ClientRecData(pl.garbevio.m.comboclientmobile.model.ClientRecData).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {}
        }, "c55d3ba7efec0b8d6cabf413fc5cd059", "1374230231fb665d35837ccf45d536d2");
        // The helper configuration carries the context, the database name and the RoomOpenHelper
        // as its callback. The factory taken from the Room configuration then builds the real
        // SQLite helper from it.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelperCallback);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow-table mappings and no views, so change notifications are raised only for
        // writes to ClientRecData.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "ClientRecData");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls made on the main thread, because the delete, checkpoint and VACUUM that
        // follow all block on disk work.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction is begun through the RoomDatabase methods rather than directly on
            // db, so Room's transaction handling stays in charge. The DELETE removes every row but
            // keeps the table.
            super.beginTransaction();
            db.execSQL("DELETE FROM `ClientRecData`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally. If the DELETE throws, setTransactionSuccessful is
            // never reached and the delete is rolled back, yet the checkpoint and VACUUM still
            // run.
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // Compact the file only when no outer transaction is still open
            if (!db.inTransaction()) {
                // SQLite refuses VACUUM inside a transaction. When it does run, it rebuilds the
                // file and releases the space left by the deleted rows.
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ClientRecDao getRecDao() {
        ClientRecDao clientRecDao;
        // Double-checked locking: the unlocked read serves every call after the first. The second
        // check under the lock means two racing first calls still create only one
        // ClientRecDaoImpl.
        if (this.recDao != null) {
            return this.recDao;
        }
        synchronized (this) {
            if (this.recDao == null) {
                this.recDao = new ClientRecDaoImpl(this);
            }
            clientRecDao = this.recDao;
        }
        // Returns the copy read under the lock instead of reading the volatile field again.
        return clientRecDao;
    }
}
