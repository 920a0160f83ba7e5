/*
 * Persists ParkingData entries in a Room-managed SQLite table and reads them back in two ways.
 * load returns LiveData that requeries whenever the table changes. getMaxChangeId, getIconIds and
 * count run once on the calling thread and block until they finish. Writes are a batch
 * replace-insert and a full clear, each in its own transaction. The selection flags go through the
 * entity's isSelected/setSelected and isSelectable/setSelectable accessors, while the other
 * columns use the fields directly.
 */
package app.data.dao;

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

import pl.cysavo.pda.android.alttaxishared.data.ParkingData;

public final class ParkingDataDaoImpl implements ParkingDataDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ParkingData> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public ParkingDataDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ParkingData>(database) {
      @Override
      public String createQuery() {
        // Nine placeholders are bound by position. OR REPLACE overwrites a row that conflicts on a
        // unique or primary key instead of failing.
        return "INSERT OR REPLACE INTO `ParkingData` (`isSelected`,`isSelectable`,`Name`,`Lat`,`Lon`,`Kml`,`IconId`,`ChangeId`,`PointId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParkingData value) {
        final int _tmp;
        // Flags are stored as 1 or 0 and read back as true for any nonzero value.
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(1, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelectable() ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        if (value.Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Name);
        }
        // Lat and Lon are bound with bindLong and read back with getInt, so only whole-number
        // coordinates are stored.
        stmt.bindLong(4, value.Lat);
        stmt.bindLong(5, value.Lon);
        if (value.Kml == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Kml);
        }
        stmt.bindLong(7, value.IconId);
        stmt.bindLong(8, value.ChangeId);
        stmt.bindLong(9, value.PointId);
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ParkingData";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<? extends ParkingData> parkingData) {
    database.assertNotSuspendingTransaction();
    // The whole list commits or none of it does: a throw skips setTransactionSuccessful, and
    // endTransaction rolls back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(parkingData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long getMaxChangeId() {
    // MAX over an empty table still returns one row holding NULL, so the 0 fallback is not what
    // handles an empty table. That result depends on how getLong reads a NULL column.
    final String _sql = "SELECT Max(ChangeId) FROM ParkingData";
    // These one-shot statements are released in finally right after the cursor closes, unlike the
    // statement kept alive for LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long count() {
    final String _sql = "SELECT COUNT(*) FROM ParkingData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // COUNT(*) always returns exactly one row, giving 0 for an empty table.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> getIconIds() {
    // DISTINCT makes each icon id appear once. With no ORDER BY, the list order is whatever SQLite
    // returns.
    final String _sql = "SELECT distinct IconId FROM ParkingData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL IconId is kept as a null element. DISTINCT treats NULLs as equal, so at most one
        // null appears.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete() {
    database.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even on failure.
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAdapter.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ParkingData>> load() {
    final String _sql = "SELECT * FROM ParkingData";
    // Reused on every rerun of the callable, so it is freed only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns call after each change to the ParkingData table. The false flag runs the query
    // outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"ParkingData"}, false, new Callable<List<ParkingData>>() {
      @Override
      public List<ParkingData> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfIsSelectable = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectable");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
          final int _cursorIndexOfKml = CursorUtil.getColumnIndexOrThrow(_cursor, "Kml");
          final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "IconId");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          final int _cursorIndexOfPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "PointId");
          final List<ParkingData> _result = new ArrayList<ParkingData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ParkingData _item;
            _item = new ParkingData();
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp != 0;
            // Flags are restored through setters, matching the getters that bind reads them from.
            _item.setSelected(_tmpIsSelected);
            final boolean _tmpIsSelectable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelectable);
            _tmpIsSelectable = _tmp_1 != 0;
            _item.setSelectable(_tmpIsSelectable);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.Name = _tmpName;
            final int _tmpLat;
            _tmpLat = _cursor.getInt(_cursorIndexOfLat);
            _item.Lat = _tmpLat;
            final int _tmpLon;
            _tmpLon = _cursor.getInt(_cursorIndexOfLon);
            _item.Lon = _tmpLon;
            final String _tmpKml;
            _tmpKml = _cursor.getString(_cursorIndexOfKml);
            _item.Kml = _tmpKml;
            final long _tmpIconId;
            _tmpIconId = _cursor.getLong(_cursorIndexOfIconId);
            _item.IconId = _tmpIconId;
            final long _tmpChangeId;
            _tmpChangeId = _cursor.getLong(_cursorIndexOfChangeId);
            _item.ChangeId = _tmpChangeId;
            final long _tmpPointId;
            _tmpPointId = _cursor.getLong(_cursorIndexOfPointId);
            _item.PointId = _tmpPointId;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including a throw while mapping rows.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
