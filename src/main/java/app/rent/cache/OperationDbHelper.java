/*
 * Creates and versions the SQLite database that caches pending rent operations in one table,
 * cached_operation, keyed by shipment id. Any version change, upgrade or downgrade, drops the
 * table and recreates it empty, so cached rows are lost whenever DATABASE_VERSION changes.
 */
package app.rent.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OperationDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 5;
    public static final String DATABASE_NAME = "CachedOperation.db";

    public OperationDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // shipmentId is the primary key, so the table holds at most one row per shipment whatever
        // its operationType.
        db.execSQL("CREATE TABLE cached_operation (shipmentId INTEGER PRIMARY KEY,operationType INTEGER,rentData TEXT,requestTime INTEGER, objState TEXT)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS cached_operation");
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this avoids SQLiteOpenHelper's default downgrade exception; a downgrade also
        // wipes and recreates the table.
        onUpgrade(db, oldVersion, newVersion);
    }
}
