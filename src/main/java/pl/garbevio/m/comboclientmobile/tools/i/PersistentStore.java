package pl.garbevio.m.comboclientmobile.tools.i;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Keeps one text value per integer type code in a single SQLite table.
 */
public class PersistentStore {
    private PersistentDbHelper dbHelper;
    private SQLiteDatabase readDb, writeDb;

    public PersistentStore(Context context) {
        if (dbHelper == null) {
            dbHelper = new PersistentDbHelper(context);
            readDb = dbHelper.getReadableDatabase();
            writeDb = dbHelper.getWritableDatabase();
        }
    }

    /**
     * @param dataType Typ danych
     * @param data     Dane
     */
    public void insert(int dataType, String data) {
        ContentValues values = new ContentValues();
        values.put(PersistentDbHelper.COLUMN_DATA_TYPE, dataType);
        values.put(PersistentDbHelper.COLUMN_DATA, data);
        writeDb.insert(PersistentDbHelper.TABLE_NAME, null, values);
    }

    /**
     * Returns the data of the first matching row, or null when there is none. With the code as
     * primary key there is at most one row. Code 2 is bound as the string "2".
     */
    public String query(int dataType) {
        String data = null;
        String[] projection = new String[]{
                PersistentDbHelper.COLUMN_DATA
        };

        String selection = "";
        ArrayList<String> selectionArgs = new ArrayList<>();

        selection += PersistentDbHelper.COLUMN_DATA_TYPE + " = ?";
        selectionArgs.add("" + dataType);

        String sortOrder = null;

        Cursor cursor = readDb.query(
                PersistentDbHelper.TABLE_NAME,  // The table to query
                projection,               // The array of columns to return (pass null to get all)
                selection,                // The columns for the WHERE clause
                selectionArgs.toArray(new String[0]),            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );

        if (cursor.moveToNext()) {
            data = cursor.getString(cursor.getColumnIndexOrThrow(PersistentDbHelper.COLUMN_DATA));
        }

        cursor.close();

        return data;
    }

    /**
     * Removes the row for the code and does nothing when no row exists.
     */
    public void delete(int dataType) {
        String whereClause = PersistentDbHelper.COLUMN_DATA_TYPE + " = ? ";
        String[] whereArgs = new String[]{
                Integer.toString(dataType)
        };
        writeDb.delete(PersistentDbHelper.TABLE_NAME, whereClause, whereArgs);
    }

}
