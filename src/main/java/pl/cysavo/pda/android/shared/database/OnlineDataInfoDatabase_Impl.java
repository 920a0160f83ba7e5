/*
 * Creates and opens a Room-backed SQLite database with one table, OnlineDataInfo, which holds a
 * nullable integer key DataType and a text LastLoadedTime. createOpenHelper gives RoomOpenHelper
 * an anonymous delegate at schema version 1. That delegate creates, drops, validates and opens the
 * table and passes lifecycle events on to registered callbacks. clearAllTables empties the table
 * inside a transaction and then checkpoints and compacts the file. getObjDataInfoDao lazily builds
 * one DAO that is shared and bound to this database.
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

import app.dao.OnlineDataInfoDao;
import app.dao.OnlineDataInfoDaoImpl;

public final class OnlineDataInfoDatabase_Impl extends OnlineDataInfoDatabase {
    /**
     * Set once by getObjDataInfoDao; volatile so that its unlocked read sees a fully constructed
     * DAO.
     */
    private volatile OnlineDataInfoDao onlineDataInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1. The first hash string after the delegate is the
        // same value written into room_master_table below, so a file whose stored hash differs is
        // treated as another schema.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {

            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // DataType has no NOT NULL clause, so onValidateSchema expects it to be nullable;
                // a table created with NOT NULL would fail that check.
                db.execSQL("CREATE TABLE IF NOT EXISTS `OnlineDataInfo` (`DataType` INTEGER, `LastLoadedTime` TEXT, PRIMARY KEY(`DataType`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '79e833abe1d6710ec4f94cf7d71146ad')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `OnlineDataInfo`");
                if (OnlineDataInfoDatabase_Impl.this.mCallbacks != null) {
                    int size = OnlineDataInfoDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) OnlineDataInfoDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (OnlineDataInfoDatabase_Impl.this.mCallbacks != null) {
                    int size = OnlineDataInfoDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) OnlineDataInfoDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored before internalInitInvalidationTracker uses it and before
                // the user onOpen callbacks run, so both find the database ready.
                OnlineDataInfoDatabase_Impl.this.mDatabase = db;
                OnlineDataInfoDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (OnlineDataInfoDatabase_Impl.this.mCallbacks != null) {
                    int size = OnlineDataInfoDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) OnlineDataInfoDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected layout: DataType is nullable with primary key position 1, and
                // LastLoadedTime is nullable with position 0, meaning it is outside the key; there
                // are no foreign keys or indices.
                HashMap<String, TableInfo.Column> columns = new HashMap<>(2);
                columns.put("DataType", new TableInfo.Column("DataType", "INTEGER", false, 1, null, 1));
                columns.put("LastLoadedTime", new TableInfo.Column("LastLoadedTime", "TEXT", false, 0, null, 1));
                TableInfo expected = new TableInfo("OnlineDataInfo", columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existing = TableInfo.read(db, "OnlineDataInfo");
                if (expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "OnlineDataInfo(pl.cysavo.pda.android.shared.data.OnlineDataInfo).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {}
        }, "79e833abe1d6710ec4f94cf7d71146ad", "24c97334e6b8b872a6d2550dbce19f65");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(openHelperCallback);
        return configuration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so there are no shadow tables and no views; change notifications
        // cover only OnlineDataInfo.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "OnlineDataInfo");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `OnlineDataInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL checkpoint moves write-ahead log content into the main file before VACUUM.
            // The cursor is closed at once because only the side effect is needed.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // Compact the file only when no outer transaction is still open
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public OnlineDataInfoDao getObjDataInfoDao() {
        OnlineDataInfoDao dao;
        // The unlocked read serves every call after the first. The second null check under the
        // lock means two racing first calls still create only one DAO.
        if (this.onlineDataInfoDao != null) {
            return this.onlineDataInfoDao;
        }
        synchronized (this) {
            if (this.onlineDataInfoDao == null) {
                this.onlineDataInfoDao = new OnlineDataInfoDaoImpl(this);
            }
            dao = this.onlineDataInfoDao;
        }
        return dao;
    }
}
