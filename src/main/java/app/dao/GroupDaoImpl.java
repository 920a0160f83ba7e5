/*
 * Reads and writes ClientSimpleGroupData rows through one Room database. insert upserts a batch,
 * deleteByIds removes chosen rows and delete clears the table. get returns a snapshot list, and
 * load returns a LiveData that re-queries whenever the table changes. The constructor builds the
 * reusable insert adapter and the clear-all statement once, and every method works through the
 * same __db. insert, deleteByIds, delete and get first assert they are not running inside a
 * suspending transaction.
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

import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupData;

/**
 * Room implementation of GroupDao over the ClientSimpleGroupData table. Each write runs in its own transaction.
 */
public final class GroupDaoImpl implements GroupDao {
  /**
   * Every statement runs against this database, which also owns the transactions and the
   * invalidation tracker that load relies on.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every batch; it supplies the INSERT OR REPLACE query and binds each
   * entity's fields into it.
   */
  private final EntityInsertionAdapter<ClientSimpleGroupData> __insertionAdapterOfClientSimpleGroupData;

  /**
   * One compiled clear-all statement shared across calls to delete; each use must be bracketed by
   * acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public GroupDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientSimpleGroupData = new EntityInsertionAdapter<ClientSimpleGroupData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing row on a uniqueness constraint
        // overwrites it instead of failing, so inserting the same group again refreshes it.
        return "INSERT OR REPLACE INTO `ClientSimpleGroupData` (`GroupId`,`GroupName`,`CompanyId`,`ChangeId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientSimpleGroupData value) {
        // Placeholder indexes are 1-based and follow the column order in createQuery. GroupName
        // and ChangeId are nullable objects, so a null value is bound as SQL NULL.
        stmt.bindLong(1, value.GroupId);
        if (value.GroupName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.GroupName);
        }
        stmt.bindLong(3, value.CompanyId);
        if (value.ChangeId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.ChangeId);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ClientSimpleGroupData";
      }
    };
  }

  @Override
  public void insert(List<? extends ClientSimpleGroupData> groups) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so a failure partway through rolls back
      // every row of the batch. setTransactionSuccessful is reached only when all inserts succeed.
      __insertionAdapterOfClientSimpleGroupData.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIds(List<Integer> groupsIds) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built on each call because the IN list needs one placeholder per id. For ids [4,
    // 7, 9] it becomes IN (?,?,?), with 4, 7 and 9 bound at indexes 1, 2 and 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ClientSimpleGroupData WHERE GroupId in (");
    final int _inputSize = groupsIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : groupsIds) {
      // A null id is bound as NULL, which an IN comparison never matches, so that entry deletes
      // nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Without this call, endTransaction would roll the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. Releasing it in the finally block returns
    // it even when the delete throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();

    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<ClientSimpleGroupData> get() {
    final String _sql = "SELECT * FROM ClientSimpleGroupData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop, rather than for every row.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupId");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupName");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
      final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
      final List<ClientSimpleGroupData> _result = new ArrayList<ClientSimpleGroupData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ClientSimpleGroupData _item;
        _item = new ClientSimpleGroupData();
        _item.GroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        // ChangeId is nullable, so the isNull check keeps a missing value as null rather than
        // reading it through getLong.
        if (_cursor.isNull(_cursorIndexOfChangeId)) {
          _item.ChangeId = null;
        } else {
          _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, so both are freed even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ClientSimpleGroupData>> load() {
    final String _sql = "SELECT * FROM ClientSimpleGroupData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches the ClientSimpleGroupData table and reruns call whenever that table is
    // invalidated while the LiveData is active. false means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientSimpleGroupData"}, false, new Callable<List<ClientSimpleGroupData>>() {
      @Override
      public List<ClientSimpleGroupData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupId");
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupName");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          final List<ClientSimpleGroupData> _result = new ArrayList<ClientSimpleGroupData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ClientSimpleGroupData _item;
            _item = new ClientSimpleGroupData();
            _item.GroupId = _cursor.getInt(_cursorIndexOfGroupId);
            _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            if (_cursor.isNull(_cursorIndexOfChangeId)) {
              _item.ChangeId = null;
            } else {
              _item.ChangeId = _cursor.getLong(_cursorIndexOfChangeId);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement stays acquired because the
          // same callable runs it again on every table change.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when this callable is garbage collected, because it
        // may be rerun until then.
        _statement.release();
      }
    });
  }
}
