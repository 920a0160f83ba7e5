/*
 * Stores and reads ShipmentItem rows. insert upserts a batch in one transaction, delete clears the
 * table, and load exposes the whole table as a LiveData that re-queries on every change. Start and
 * stop times pass through DateConverter as strings in both directions, and the boolean flag is
 * stored as 1 or 0. Write and read must therefore stay symmetric for values to round-trip. The
 * insert adapter and the clear-all statement are built once in the constructor and share the one
 * __db.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import common.converters.DateConverter;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;

/**
 * Room implementation of ShipmentItemDao over the ShipmentItem table. Each write runs in its own transaction.
 */
public final class ShipmentItemDaoImpl implements ShipmentItemDao {
  /**
   * Every statement and transaction here runs against this database, and load uses its
   * invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every batch; it supplies the 24-column INSERT OR REPLACE query and the bind logic.
   */
  private final EntityInsertionAdapter<ShipmentItem> __insertionAdapterOfShipmentItem;

  /**
   * Shared compiled clear-all statement; delete acquires it and releases it after each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ShipmentItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShipmentItem = new EntityInsertionAdapter<ShipmentItem>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indexes used in bind, so adding or moving a
        // column means renumbering every later bind call. The backquotes allow the keyword Index
        // as a column name, and OR REPLACE overwrites a row that clashes on a uniqueness
        // constraint.
        return "INSERT OR REPLACE INTO `ShipmentItem` (`ShipmentItemId`,`ShipmentId`,`Id`,`Status`,`StartTime`,`StopTime`,`Title`,`Description`,`PointId`,`Latitude`,`Longitude`,`Index`,`StartOdometer`,`StopOdometer`,`TypeMask`,`UserId`,`CompanyId`,`Range`,`CanBeSetAsCurrentShipmentItem`,`Recipient`,`OptimalRouteDistance`,`OptimalRouteTime`,`OptimalRoutePoints`,`ExternalShipmentItemId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShipmentItem value) {
        stmt.bindLong(1, value.ShipmentItemId);
        stmt.bindLong(2, value.ShipmentId);
        // Nullable strings such as Id, Title, Description, Recipient, OptimalRoutePoints and
        // ExternalShipmentItemId are bound as NULL when absent.
        if (value.Id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Id);
        }
        stmt.bindLong(4, value.Status);
        // StartTime is first turned into text by DateConverter.format. A null result is bound as
        // NULL, so a missing time stays NULL in the table.
        final String _tmpStartTime = DateConverter.format(value.StartTime);
        if (_tmpStartTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmpStartTime);
        }
        final String _tmpStopTime = DateConverter.format(value.StopTime);
        if (_tmpStopTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmpStopTime);
        }
        if (value.Title == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.Title);
        }
        if (value.Description == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.Description);
        }
        stmt.bindLong(9, value.PointId);
        // Latitude and Longitude are bound with bindLong and read back with getInt, so they are
        // stored as integers.
        stmt.bindLong(10, value.Latitude);
        stmt.bindLong(11, value.Longitude);
        stmt.bindLong(12, value.Index);
        // The odometer readings and the optimal route distance and time use bindDouble, matching
        // getDouble when they are read.
        stmt.bindDouble(13, value.StartOdometer);
        stmt.bindDouble(14, value.StopOdometer);
        stmt.bindLong(15, value.TypeMask);
        stmt.bindLong(16, value.UserId);
        stmt.bindLong(17, value.CompanyId);
        stmt.bindLong(18, value.Range);
        // SQLite has no boolean type, so the flag is written as 1 for true and 0 for false.
        stmt.bindLong(19, value.CanBeSetAsCurrentShipmentItem ? 1 : 0);
        if (value.Recipient == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.Recipient);
        }
        stmt.bindDouble(21, value.OptimalRouteDistance);
        stmt.bindDouble(22, value.OptimalRouteTime);
        if (value.OptimalRoutePoints == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.OptimalRoutePoints);
        }
        if (value.ExternalShipmentItemId == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.ExternalShipmentItemId);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ShipmentItem";
      }
    };
  }

  @Override
  public void insert(List<? extends ShipmentItem> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The batch is inserted inside one transaction, so either every item is stored or, on
      // failure, none are.
      __insertionAdapterOfShipmentItem.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ShipmentItem>> load() {
    final String _sql = "SELECT * FROM ShipmentItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker reruns call whenever the ShipmentItem table is invalidated while the LiveData is
    // active. Each run maps the full table into a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ShipmentItem"}, false, new Callable<List<ShipmentItem>>() {
      @Override
      public List<ShipmentItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name once per run, so the mapping does not depend on
          // the column order that SELECT * returns.
          final int _cursorIndexOfShipmentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentItemId");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
          final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StopTime");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
          final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "Longitude");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "Index");
          final int _cursorIndexOfStartOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "StartOdometer");
          final int _cursorIndexOfStopOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "StopOdometer");
          final int _cursorIndexOfTypeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "TypeMask");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "Range");
          final int _cursorIndexOfCanBeSetAsCurrentShipmentItem = CursorUtil.getColumnIndexOrThrow(_cursor, "CanBeSetAsCurrentShipmentItem");
          final int _cursorIndexOfRecipient = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipient");
          final int _cursorIndexOfOptimalRouteDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "OptimalRouteDistance");
          final int _cursorIndexOfOptimalRouteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "OptimalRouteTime");
          final int _cursorIndexOfOptimalRoutePoints = CursorUtil.getColumnIndexOrThrow(_cursor, "OptimalRoutePoints");
          final int _cursorIndexOfExternalShipmentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ExternalShipmentItemId");
          final List<ShipmentItem> _result = new ArrayList<ShipmentItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ShipmentItem _item;
            _item = new ShipmentItem();
            _item.ShipmentItemId = _cursor.getInt(_cursorIndexOfShipmentItemId);
            _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _item.Id = _cursor.getString(_cursorIndexOfId);
            _item.Status = _cursor.getInt(_cursorIndexOfStatus);
            // DateConverter.parse receives the stored text exactly as format wrote it on insert,
            // so the two converters must agree on the layout.
            _item.StartTime = DateConverter.parse(_cursor.getString(_cursorIndexOfStartTime));
            _item.StopTime = DateConverter.parse(_cursor.getString(_cursorIndexOfStopTime));
            _item.Title = _cursor.getString(_cursorIndexOfTitle);
            _item.Description = _cursor.getString(_cursorIndexOfDescription);
            _item.PointId = _cursor.getInt(_cursorIndexOfPointId);
            _item.Latitude = _cursor.getInt(_cursorIndexOfLatitude);
            _item.Longitude = _cursor.getInt(_cursorIndexOfLongitude);
            _item.Index = _cursor.getInt(_cursorIndexOfIndex);
            _item.StartOdometer = _cursor.getDouble(_cursorIndexOfStartOdometer);
            _item.StopOdometer = _cursor.getDouble(_cursorIndexOfStopOdometer);
            _item.TypeMask = _cursor.getInt(_cursorIndexOfTypeMask);
            _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _item.Range = _cursor.getInt(_cursorIndexOfRange);
            // Any non-zero value reads as true, so a row written as 1 by bind round-trips to true.
            _item.CanBeSetAsCurrentShipmentItem = _cursor.getInt(_cursorIndexOfCanBeSetAsCurrentShipmentItem) != 0;
            _item.Recipient = _cursor.getString(_cursorIndexOfRecipient);
            _item.OptimalRouteDistance = _cursor.getDouble(_cursorIndexOfOptimalRouteDistance);
            _item.OptimalRouteTime = _cursor.getDouble(_cursorIndexOfOptimalRouteTime);
            _item.OptimalRoutePoints = _cursor.getString(_cursorIndexOfOptimalRoutePoints);
            _item.ExternalShipmentItemId = _cursor.getString(_cursorIndexOfExternalShipmentItemId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement is kept because the callable
          // runs again on the next table change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the callable is garbage collected, because it
        // stays reusable until then.
        _statement.release();
      }
    });
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the finally block, so it is returned even when the
    // delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();

    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Without this commit, endTransaction would roll the delete back and the rows would remain.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }
}
