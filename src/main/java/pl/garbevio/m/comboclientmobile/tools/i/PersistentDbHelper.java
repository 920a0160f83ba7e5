/*
 * Defines the SQLite schema behind the store: one table with an integer primary key for the type
 * code and a text column for the data. Any version change drops and recreates the table, so stored
 * data is thrown away instead of migrated.
 */
package pl.garbevio.m.comboclientmobile.tools.i;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PersistentDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Persistent.db";
    public static final String TABLE_NAME = "persistent";
    public static final String COLUMN_DATA_TYPE = "dataType";
    public static final String COLUMN_DATA = "data";

    public PersistentDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TABLE_NAME + " (" +
                        COLUMN_DATA_TYPE + " INTEGER PRIMARY KEY," +
                        COLUMN_DATA + " TEXT" +
                        ")"
        );
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the drop-and-recreate path, because the default SQLiteOpenHelper
        // behaviour is to throw on a downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Skasuj starą bazę i utwórz nową
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
