/*
 * Implements CompanyDao on one RoomDatabase, turning each call into SQL on the
 * ClientSimpleCompanyData table. Writes use an insert adapter or a delete statement built once in
 * the constructor, and each write runs in its own transaction that commits only if no exception
 * escapes. Reads look up column indexes by name once per query and map every cursor row to a new
 * ClientSimpleCompanyData. The LiveData read keeps one pooled query for its whole lifetime and
 * reruns it whenever Room's invalidation tracker reports a change to the table.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;

public final class CompanyDaoImpl implements CompanyDao {
  private final RoomDatabase __db;

  /**
   * Binds one entity's eight fields to the insert statement; Room reuses the compiled statement
   * across rows and calls.
   */
  private final EntityInsertionAdapter<ClientSimpleCompanyData> __insertionAdapterOfClientSimpleCompanyData;

  /**
   * Compiled once and shared; delete() acquires it and must release it after use so it can be
   * reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CompanyDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientSimpleCompanyData = new EntityInsertionAdapter<ClientSimpleCompanyData>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions used in bind(), from CompanyId at 1 to
        // ChangeId at 8. INSERT OR REPLACE drops any existing row that clashes on a unique key
        // before writing the new one.
        return "INSERT OR REPLACE INTO `ClientSimpleCompanyData` (`CompanyId`,`FullName`,`BrandName`,`IconBase64Hash`,`ObjIconBase64Hash`,`Info`,`CompanyAttributeMask`,`ChangeId`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientSimpleCompanyData value) {
        // CompanyId and CompanyAttributeMask are bound with no null check; every String field
        // binds SQL NULL when it is null, because bindString needs a value.
        stmt.bindLong(1, value.CompanyId);
        if (value.FullName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.FullName);
        }
        if (value.BrandName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.BrandName);
        }
        if (value.IconBase64Hash == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.IconBase64Hash);
        }
        if (value.ObjIconBase64Hash == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ObjIconBase64Hash);
        }
        if (value.Info == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.Info);
        }
        stmt.bindLong(7, value.CompanyAttributeMask);
        // ChangeId is boxed, so a null is stored as NULL, and the reads restore it as null rather
        // than 0.
        if (value.ChangeId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.ChangeId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ClientSimpleCompanyData";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<? extends ClientSimpleCompanyData> companies) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction, so an exception on any row rolls back the
    // entire batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfClientSimpleCompanyData.insert(companies);
      // Marked successful only after every row is written; endTransaction in finally then commits,
      // or rolls back if this line was never reached.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIds(List<Integer> companiesIds) {
    __db.assertNotSuspendingTransaction();
    // Adds one placeholder per id, so three ids give "IN (?,?,?)"; the SQL is compiled fresh on
    // each call because its text depends on the list size.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ClientSimpleCompanyData WHERE CompanyId in (");
    final int _inputSize = companiesIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // SQLite bind positions start at 1. A null id binds NULL, which matches no row in an IN list.
    int _argIndex = 1;
    for (Integer _item : companiesIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The values are bound before the transaction opens; only the delete itself runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; the finally block hands it back even if the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ClientSimpleCompanyData> get() {
    final String _sql = "SELECT * FROM ClientSimpleCompanyData";
    // A pooled query with no arguments; it is released in finally once the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name before the loop, so a missing column throws instead of
      // filling the wrong field.
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "FullName");
      final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "BrandName");
      final int _cursorIndexOfIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "IconBase64Hash");
      final int _cursorIndexOfObjIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjIconBase64Hash");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "Info");
      final int _cursorIndexOfCompanyAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyAttributeMask");
      final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<ClientSimpleCompanyData> _result = new ArrayList<ClientSimpleCompanyData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ClientSimpleCompanyData _item;
        _item = new ClientSimpleCompanyData();
        _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _item.FullName = _cursor.getString(_cursorIndexOfFullName);
        _item.BrandName = _cursor.getString(_cursorIndexOfBrandName);
        _item.IconBase64Hash = _cursor.getString(_cursorIndexOfIconBase64Hash);
        _item.ObjIconBase64Hash = _cursor.getString(_cursorIndexOfObjIconBase64Hash);
        _item.Info = _cursor.getString(_cursorIndexOfInfo);
        _item.CompanyAttributeMask = _cursor.getLong(_cursorIndexOfCompanyAttributeMask);
        // ChangeId is checked for NULL first because getLong cannot return null for a NULL column.
        if (_cursor.isNull(_cursorIndexOfChangeId)) {
          _item.ChangeId = null;
        } else {
          _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on success and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ClientSimpleCompanyData>> load() {
    final String _sql = "SELECT * FROM ClientSimpleCompanyData";
    // Acquired once and tied to the LiveData; every refresh reuses it, so it is not released after
    // each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room reruns the callable while the LiveData is observed and ClientSimpleCompanyData is
    // invalidated; false means each run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientSimpleCompanyData"}, false, new Callable<List<ClientSimpleCompanyData>>() {
      @Override
      public List<ClientSimpleCompanyData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "FullName");
          final int _cursorIndexOfBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "BrandName");
          final int _cursorIndexOfIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "IconBase64Hash");
          final int _cursorIndexOfObjIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjIconBase64Hash");
          final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "Info");
          final int _cursorIndexOfCompanyAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyAttributeMask");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          final List<ClientSimpleCompanyData> _result = new ArrayList<ClientSimpleCompanyData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ClientSimpleCompanyData _item;
            _item = new ClientSimpleCompanyData();
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _item.FullName = _cursor.getString(_cursorIndexOfFullName);
            _item.BrandName = _cursor.getString(_cursorIndexOfBrandName);
            _item.IconBase64Hash = _cursor.getString(_cursorIndexOfIconBase64Hash);
            _item.ObjIconBase64Hash = _cursor.getString(_cursorIndexOfObjIconBase64Hash);
            _item.Info = _cursor.getString(_cursorIndexOfInfo);
            _item.CompanyAttributeMask = _cursor.getLong(_cursorIndexOfCompanyAttributeMask);
            if (_cursor.isNull(_cursorIndexOfChangeId)) {
              _item.ChangeId = null;
            } else {
              _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query stays open for the next refresh.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when the callable is garbage collected.
        _statement.release();
      }
    });
  }
}
