/*
 * Persists pending rent operations in the cached_operation table and reads them back as
 * PendingOperation objects ordered by request time. rentData and objState are stored as text
 * produced by RentData.serialize and StopUsageParams.serialize and rebuilt by the matching
 * deserialize calls. Rows are removed by operation type plus shipment id, either directly or after
 * an in-memory filter by object id. The constructor opens read and write handles from one helper;
 * close() closes that helper and sets the flag that isClosed() reports.
 */
package app.rent.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;

public class OperationStore {
    private OperationDbHelper helper;
    private SQLiteDatabase readDb;

    private SQLiteDatabase writeDb;

    /**
     * Set only by close(); callers use isClosed() to skip work on a closed store.
     */
    private boolean closed = false;

    public OperationStore(Context context) {
        if (this.helper == null) {
            this.helper = new OperationDbHelper(context);
            this.readDb = helper.getReadableDatabase();
            this.writeDb = helper.getWritableDatabase();
        }
    }

    /**
     * Each non-null filter adds one bound condition, joined by "and" only when one exists already;
     * e.g. type 2 and shipment 7 give "operationType = ? and shipmentId = ?" with args ["2", "7"],
     * and type 2 alone gives "operationType = ?" with ["2"].
     */
    private ArrayList<PendingOperation> query(Integer operationType, Integer shipmentId) {

        ArrayList<PendingOperation> res = new ArrayList<>();

        String[] projection = {
                "operationType",
                "rentData",
                "requestTime",
                "objState"
        };

        String selection = "";
        ArrayList<String> selectionArgs = new ArrayList<>();

        if (operationType != null) {
            selection += "operationType = ?";
            selectionArgs.add(operationType.toString());
        }

        if (shipmentId != null) {
            selection += (selectionArgs.size() > 0 ? " and " : "") + "shipmentId = ?";
            selectionArgs.add(shipmentId.toString());
        }

        Cursor c = readDb.query(
                "cached_operation",  // The table to query
                projection,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs.toArray(new String[0]),          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "requestTime"               // The sort order
        );

        // shipmentId is not in the projection; each PendingOperation gets it back through the
        // deserialized RentData.
        while (c.moveToNext()){

            int type =  c.getInt(c.getColumnIndexOrThrow("operationType"));
            String data =  c.getString(c.getColumnIndexOrThrow("rentData"));
            long time = c.getLong(c.getColumnIndexOrThrow("requestTime"));
            String objState = c.getString(c.getColumnIndexOrThrow("objState"));

            res.add(new PendingOperation(
                    type,
                    RentData.deserialize(data),
                    StopUsageParams.deserialize(objState),
                    new DateTime(time)
            ));
        }

        c.close();

        return res;
    }

    /**
     * Stores requestTime as epoch milliseconds so that query's sort on requestTime is
     * chronological; the shipmentId column comes from rentData, so a second insert for the same
     * shipment conflicts with the primary key.
     */
    public void insert(PendingOperation value) {

        ContentValues values = new ContentValues();

        values.put("operationType", value.operationType);
        values.put("rentData", RentData.serialize(value.rentData));
        values.put("shipmentId", value.rentData.ShipmentId);
        values.put("requestTime", value.requestTime.getMillis());
        values.put("objState", StopUsageParams.serialize(value.stopParams));

        writeDb.insert("cached_operation", null, values);
    }

    public void close() {
        helper.close();
        closed = true;
    }

    public PendingOperation findFirst(int type, int objId) {
        // Only the type is filtered in SQL; the object match is done in memory over the
        // time-ordered list.
        ArrayList<PendingOperation> list = query(type, null);

        // Callers look the operation up by its object. Null when nothing matches; otherwise the
        // row with the earliest requestTime.
        for (PendingOperation operation : list) {
            if (operation.rentData.ObjId == objId) {
                return operation;
            }
        }
        return null;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Because shipmentId is the primary key, this removes at most one row.
     */
    public void deleteByTypeAndShipment(int operationType, int shipmentId) {
        String whereClause = "operationType = ? and shipmentId = ?";

        String[] whereArgs = { Integer.toString(operationType), Integer.toString(shipmentId) };

        writeDb.delete("cached_operation", whereClause, whereArgs);
    }

    /**
     * Removes cached operations of every other object and keeps only keepObjId's (callers pass the object).
     */
    public void deleteExcludingRent(int keepObjId) {
        // Loads every cached row and issues one delete per row whose object id differs.
        for (PendingOperation operation : query(null, null)) {
            if (operation.rentData.ObjId != keepObjId) {
                deleteByTypeAndShipment(operation.operationType, operation.rentData.ShipmentId);
            }
        }
    }
}
