package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.b;
import androidx.room.i_2;
import androidx.room.l_2;
import androidx.room.s.c;

import f.s.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Rows are keyed by CoffeeType; every write runs inside a transaction.
 */
public final class CoffeeDao_Impl implements CoffeeDao {
  private final i_2 __db;

  private final b<CoffeeData> __insertionAdapterOfCoffeeData;

  public CoffeeDao_Impl(i_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfCoffeeData = new b<CoffeeData>(__db) {
      @Override
      public String createQuery() {
        // Saving an existing CoffeeType overwrites that row instead of failing on the primary key.
        return "INSERT OR REPLACE INTO `CoffeeData` (`CoffeeType`,`Name`,`Price`,`Description`,`IconHash`,`Last_update`,`IconResId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(f_2 stmt, CoffeeData value) {
        stmt.S(1, value.getCoffeeType());
        if (value.getName() == null) {
          stmt.x0(2);
        } else {
          stmt.A(2, value.getName());
        }
        stmt.J(3, value.getPrice());
        if (value.getDescription() == null) {
          stmt.x0(4);
        } else {
          stmt.A(4, value.getDescription());
        }
        if (value.getIconHash() == null) {
          stmt.x0(5);
        } else {
          stmt.A(5, value.getIconHash());
        }
        stmt.S(6, value.getLast_update());
        stmt.S(7, value.getIconResId());
      }
    };
  }

  @Override
  public int dataCount() {
    // SQLite matches table names case-insensitively, so coffeedata names the CoffeeData table.
    final String _sql = "SELECT COUNT(*) FROM coffeedata";
    final l_2 _statement = l_2.h(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c.b(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row; the 0 branch only guards an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Both the cursor and the statement are released even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getStaleDataCount(long timeStamp) {
    final String _sql = "SELECT COUNT(*) FROM coffeedata WHERE last_update < ?";
    final l_2 _statement = l_2.h(_sql, 1);
    int _argIndex = 1;
    _statement.S(_argIndex, timeStamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = c.b(__db, _statement, false, null);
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
    final l_2 _statement = l_2.h(_sql, 0);
    // Observing "coffeedata" reruns the query whenever that table is written through this
    // database, emitting a fresh list.
    return __db.getInvalidationTracker().d(new String[]{"coffeedata"}, false, new Callable<List<CoffeeData>>() {
      @Override
      public List<CoffeeData> call() throws Exception {
        final Cursor _cursor = c.b(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the column order returned by SELECT * does not
          // matter.
          final int _cursorIndexOfCoffeeType = androidx.room.s.b.b(_cursor, "CoffeeType");
          final int _cursorIndexOfName = androidx.room.s.b.b(_cursor, "Name");
          final int _cursorIndexOfPrice = androidx.room.s.b.b(_cursor, "Price");
          final int _cursorIndexOfDescription = androidx.room.s.b.b(_cursor, "Description");
          final int _cursorIndexOfIconHash = androidx.room.s.b.b(_cursor, "IconHash");
          final int _cursorIndexOfLastUpdate = androidx.room.s.b.b(_cursor, "Last_update");
          final int _cursorIndexOfIconResId = androidx.room.s.b.b(_cursor, "IconResId");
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
            final int _tmpLast_update;
            _tmpLast_update = _cursor.getInt(_cursorIndexOfLastUpdate);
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

      @Override
      protected void finalize() {
        // The statement is shared by every rerun of call(), so it is released only when this
        // callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public void save(CoffeeData coffeedata) {
    __db.assertNotSuspendingTransaction();
    // On an exception setTransactionSuccessful is skipped and endTransaction rolls the insert
    // back.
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
    // The whole list is written in one transaction: a failure on any row leaves none of them
    // saved.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCoffeeData.insert(coffeedata);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
