/*
 * Implements OnlineDataInfoDao on a Room database, storing each DataTypes value as an integer
 * through DataTypesConverter and each load time as a string through DateConverter. Inserts and the
 * clear-all delete each run in a transaction, findByType reads once on the calling thread, and
 * loadByType returns LiveData that requeries when the OnlineDataInfo table changes. saveNow and
 * saveWithOffset add no SQL of their own: they pass to the interface's defaults class, which calls
 * back into insert here.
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

import java.util.concurrent.Callable;

import app.converters.DataTypesConverter;
import common.converters.DateConverter;
import pl.cysavo.pda.android.shared.data.OnlineDataInfo;
import pl.cysavo.pda.android.shared.data.OnlineDataInfo.DataTypes;

public final class OnlineDataInfoDaoImpl implements OnlineDataInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OnlineDataInfo> __insertionAdapterOfOnlineDataInfo;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public OnlineDataInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOnlineDataInfo = new EntityInsertionAdapter<OnlineDataInfo>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE lets saveNow and saveWithOffset overwrite an existing row for the same
        // key instead of failing on a conflict.
        return "INSERT OR REPLACE INTO `OnlineDataInfo` (`DataType`,`LastLoadedTime`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, OnlineDataInfo entity) {
        // The enum goes through the converter to an int so the column stores a number, and reads
        // turn it back with toDataType.
        final int _tmp;
        _tmp = DataTypesConverter.fromDataType(entity.DataType);
        statement.bindLong(1, _tmp);
        final String _tmp_1;
        _tmp_1 = DateConverter.format(entity.LastLoadedTime);
        // When DateConverter yields null for the time, the column gets SQL NULL.
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OnlineDataInfo";
        return _query;
      }
    };
  }

  /**
   * Wraps the single insert in a transaction so a failure leaves the table unchanged.
   */
  @Override
  public void insert(final OnlineDataInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOnlineDataInfo.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Delegates to the defaults class, which builds a record with the current time and calls insert
   * on this object.
   */
  @Override
  public void saveNow(final DataTypes dataType) {
    OnlineDataInfoDao.OnlineDataInfoDaoDefaults.saveNow(this, dataType);
  }

  /**
   * Runs the query synchronously and returns the first matching row, or null when no row has that
   * type.
   */
  @Override
  public OnlineDataInfo findByType(final DataTypes dataType) {
    final String _sql = "SELECT * FROM OnlineDataInfo WHERE DataType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _tmp;
    _tmp = DataTypesConverter.fromDataType(dataType);
    // The type is converted with the same converter used on insert, so the WHERE clause compares
    // like-for-like integer values.
    _statement.bindLong(1, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "DataType");
      final int _cursorIndexOfLastLoadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastLoadedTime");
      final OnlineDataInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new OnlineDataInfo();
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDataType);
        _result.DataType = DataTypesConverter.toDataType(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfLastLoadedTime);
        _result.LastLoadedTime = DateConverter.parse(_tmp_2);
      } else {
        _result = null;
      }
      // Only the first row is mapped; any further rows with the same DataType are ignored.
      return _result;
    } finally {
      _cursor.close();
      // This one-shot query is released right after use, unlike the long-lived statement in
      // loadByType.
      _statement.release();
    }
  }

  @Override
  public void saveWithOffset(final DataTypes dataType) {
    // Delegates to the defaults class, which stores a time one day before now through insert.
    OnlineDataInfoDao.OnlineDataInfoDaoDefaults.saveWithOffset(this, dataType);
  }

  /**
   * Clears every stored load time in one transaction.
   */
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared delete statement is released in finally so it can be acquired again after an
      // exception.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * The argument is bound once, when the LiveData is created, so every rerun queries the same
   * type.
   */
  @Override
  public LiveData<OnlineDataInfo> loadByType(final DataTypes dataType) {
    final String _sql = "SELECT * FROM OnlineDataInfo WHERE DataType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _tmp;
    _tmp = DataTypesConverter.fromDataType(dataType);
    _statement.bindLong(1, _tmp);
    // Reruns whenever the invalidation tracker reports a change to OnlineDataInfo, and emits null
    // while no row for the type exists.
    return __db.getInvalidationTracker().createLiveData(new String[]{"OnlineDataInfo"}, false, new Callable<OnlineDataInfo>() {
      @Override
      public OnlineDataInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "DataType");
          final int _cursorIndexOfLastLoadedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastLoadedTime");
          final OnlineDataInfo _result;
          if(_cursor.moveToFirst()) {
            _result = new OnlineDataInfo();
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDataType);
            _result.DataType = DataTypesConverter.toDataType(_tmp_1);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfLastLoadedTime);
            _result.LastLoadedTime = DateConverter.parse(_tmp_2);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query once the callable is collected, because each rerun reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
