/*
 * Implements the coffee record DAO on top of a Room database. Both save overloads go through one
 * shared insertion adapter whose INSERT OR REPLACE statement overwrites any row with the same
 * CoffeeType key, and each save runs in its own transaction. The two count methods run a one-shot
 * COUNT query on the calling thread and release the pooled statement when done. load instead
 * returns LiveData from the database's invalidation tracker, which re-runs the query whenever the
 * coffeedata table changes and maps each cursor row to a CoffeeData.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CoffeeDao_Impl implements CoffeeDao {
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT OR REPLACE statement and its binder; it is built once per DAO and
   * reused by both save overloads.
   */
  private final EntityInsertionAdapter<CoffeeData> __insertionAdapterOfCoffeeData;

  public CoffeeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCoffeeData = new EntityInsertionAdapter<CoffeeData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CoffeeData` (`CoffeeType`,`Name`,`Price`,`Description`,`IconHash`,`Last_update`,`IconResId`) VALUES (?,?,?,?,?,?,?)";
      }

      // Binds fields in the same order as the seven placeholders in createQuery; string fields
      // that are null are bound as SQL NULL instead of being passed to bindString.
      @Override
      public void bind(SupportSQLiteStatement stmt, CoffeeData value) {
        stmt.bindLong(1, value.getCoffeeType());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindDouble(3, value.getPrice());
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getIconHash() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconHash());
        }
        stmt.bindLong(6, value.getLast_update());
        stmt.bindLong(7, value.getIconResId());
      }
    };
  }

  @Override
  public int dataCount() {
    final String _sql = "SELECT COUNT(*) FROM coffeedata";
    // Acquires a pooled query with no bind arguments; the finally block must release it to return
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's guard against running this blocking query while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) without GROUP BY yields one row, so the zero fallback only covers a cursor with
      // no rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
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
  public int getStaleDataCount(long timeStamp) {
    // Counts rows whose Last_update is strictly below timeStamp, since SQLite matches column names
    // regardless of case. For example, rows updated at 100 and 200 with timeStamp 150 give a count
    // of 1.
    final String _sql = "SELECT COUNT(*) FROM coffeedata WHERE last_update < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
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
  public LiveData<List<CoffeeData>> load() {
    final String _sql = "SELECT * FROM coffeedata";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query does not run here. The tracker runs the callable while the LiveData is observed
    // and again after each change to coffeedata. The false argument means the query is not run
    // inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"coffeedata"}, false, new Callable<List<CoffeeData>>() {
      @Override
      public List<CoffeeData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each run looks up the column indexes by name, so a table missing any of these columns
          // throws instead of reading the wrong field.
          final int _cursorIndexOfCoffeeType = CursorUtil.getColumnIndexOrThrow(_cursor, "CoffeeType");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "Price");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
          final int _cursorIndexOfIconHash = CursorUtil.getColumnIndexOrThrow(_cursor, "IconHash");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "Last_update");
          final int _cursorIndexOfIconResId = CursorUtil.getColumnIndexOrThrow(_cursor, "IconResId");
          // The list is pre-sized to the row count; an empty table gives an empty list, not null.
          final List<CoffeeData> _result = new ArrayList<CoffeeData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CoffeeData _item;
            final int _tmpCoffeeType;
            _tmpCoffeeType = _cursor.getInt(_cursorIndexOfCoffeeType);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final double _tmpPrice;
            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpIconHash;
            _tmpIconHash = _cursor.getString(_cursorIndexOfIconHash);
            final long _tmpLast_update;
            _tmpLast_update = _cursor.getLong(_cursorIndexOfLastUpdate);
            final int _tmpIconResId;
            _tmpIconResId = _cursor.getInt(_cursorIndexOfIconResId);
            _item = new CoffeeData(_tmpCoffeeType,_tmpName,_tmpPrice,_tmpDescription,_tmpIconHash,_tmpLast_update,_tmpIconResId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Every re-run reuses the same pooled statement, so it is released only when the callable is
      // finalized, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void save(CoffeeData coffeedata) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCoffeeData.insert(coffeedata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(ArrayList<CoffeeData> coffeedata) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items are inserted in one transaction, so a failure on any row rolls back the whole
      // batch. If the list holds two items with the same CoffeeType, the later one is the one
      // stored.
      __insertionAdapterOfCoffeeData.insert(coffeedata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
