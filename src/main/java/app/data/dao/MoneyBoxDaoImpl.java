/*
 * Persists MoneyBox records in a Room-managed SQLite table and exposes them as LiveData, ordered
 * by MoneyBoxId. Writes take three forms: a batch replace-insert, a full clear, and a pruning
 * delete that keeps only the listed ids. Each write runs in its own transaction, and only the full
 * clear uses the reusable shared statement. Observers see any committed write because load reruns
 * its query after the MoneyBox table changes. Balances and amounts are stored as doubles, the
 * validity timestamp as a DateConverter string, and MinDepositTransactionId as a nullable integer.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import common.converters.DateConverter;
import pl.cysavo.pda.android.alttaxishared.data.MoneyBox;

public final class MoneyBoxDaoImpl implements MoneyBoxDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<MoneyBox> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public MoneyBoxDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MoneyBox>(database) {
      @Override
      public String createQuery() {
        // Thirteen columns are bound by position. OR REPLACE overwrites a row that conflicts on a
        // unique or primary key, so re-sending a box updates it.
        return "INSERT OR REPLACE INTO `MoneyBox` (`MoneyBoxId`,`UserId`,`LastTransactionId`,`Balance`,`CashBalance`,`NonCashBalance`,`EarliestValidityTimestamp`,`EarliestValidityAmount`,`EarliestValidityCashAmount`,`EarliestValidityNonCashAmount`,`MinDepositTransactionId`,`ObjCompanyId`,`PendingDepositAmount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MoneyBox value) {
        stmt.bindLong(1, value.MoneyBoxId);
        stmt.bindLong(2, value.UserId);
        stmt.bindLong(3, value.LastTransactionId);
        // Balances go in through bindDouble and come back through getDouble, so they carry binary
        // floating-point rounding.
        stmt.bindDouble(4, value.Balance);
        stmt.bindDouble(5, value.CashBalance);
        stmt.bindDouble(6, value.NonCashBalance);
        final String _tmp;
        // A null converter result becomes SQL NULL. load passes the stored string, or null, back
        // to DateConverter.toDate.
        _tmp = DateConverter.fromDate(value.EarliestValidityTimestamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindDouble(8, value.EarliestValidityAmount);
        stmt.bindDouble(9, value.EarliestValidityCashAmount);
        stmt.bindDouble(10, value.EarliestValidityNonCashAmount);
        // MinDepositTransactionId is boxed: null is stored as SQL NULL, and load restores it as
        // null rather than 0.
        if (value.MinDepositTransactionId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.MinDepositTransactionId);
        }
        stmt.bindLong(12, value.ObjCompanyId);
        stmt.bindDouble(13, value.PendingDepositAmount);
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MoneyBox";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<? extends MoneyBox> moneyBoxes) {
    database.assertNotSuspendingTransaction();
    // The whole list commits or none of it does: a throw skips setTransactionSuccessful, and
    // endTransaction rolls back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(moneyBoxes);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes every MoneyBox row whose id is not in the given list, keeping only the listed ids. For
   * [5, 9] the SQL becomes DELETE FROM MoneyBox WHERE MoneyBoxId not in (?,?), with 5 bound at
   * index 1 and 9 at index 2, and all other rows are removed.
   */
  @Override
  public void deleteByIds(final List<Long> moneyBoxIds) {
    database.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM MoneyBox WHERE MoneyBoxId not in (");
    final int _inputSize = moneyBoxIds.size();
    // Appends one ? per element. An empty list produces NOT IN (), which SQLite evaluates as true
    // for every row, so all boxes are deleted.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL text depends on the list size, so it is compiled on each call instead of through a
    // shared statement.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : moneyBoxIds) {
      // A null element binds SQL NULL. Under SQL's NOT IN rules the condition can then never be
      // true, so no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Arguments are bound before the transaction opens. Only the execution is wrapped, and a
    // failure there rolls back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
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
  public LiveData<List<MoneyBox>> load() {
    // Ordering by MoneyBoxId gives observers a stable ascending list. An empty table gives an
    // empty list.
    final String _sql = "SELECT * FROM MoneyBox ORDER BY MoneyBoxId ASC";
    // Reused on every rerun of the callable, so it is freed only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns call after each change to the MoneyBox table. The false flag runs the query outside a
    // transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"MoneyBox"}, false, new Callable<List<MoneyBox>>() {
      @Override
      public List<MoneyBox> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfMoneyBoxId = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
          final int _cursorIndexOfLastTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastTransactionId");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "Balance");
          final int _cursorIndexOfCashBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "CashBalance");
          final int _cursorIndexOfNonCashBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "NonCashBalance");
          final int _cursorIndexOfEarliestValidityTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "EarliestValidityTimestamp");
          final int _cursorIndexOfEarliestValidityAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "EarliestValidityAmount");
          final int _cursorIndexOfEarliestValidityCashAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "EarliestValidityCashAmount");
          final int _cursorIndexOfEarliestValidityNonCashAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "EarliestValidityNonCashAmount");
          final int _cursorIndexOfMinDepositTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "MinDepositTransactionId");
          final int _cursorIndexOfObjCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjCompanyId");
          final int _cursorIndexOfPendingDepositAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "PendingDepositAmount");
          final List<MoneyBox> _result = new ArrayList<MoneyBox>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MoneyBox _item;
            _item = new MoneyBox();
            final long _tmpMoneyBoxId;
            _tmpMoneyBoxId = _cursor.getLong(_cursorIndexOfMoneyBoxId);
            _item.MoneyBoxId = _tmpMoneyBoxId;
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.UserId = _tmpUserId;
            final long _tmpLastTransactionId;
            _tmpLastTransactionId = _cursor.getLong(_cursorIndexOfLastTransactionId);
            _item.LastTransactionId = _tmpLastTransactionId;
            final double _tmpBalance;
            _tmpBalance = _cursor.getDouble(_cursorIndexOfBalance);
            _item.Balance = _tmpBalance;
            final double _tmpCashBalance;
            _tmpCashBalance = _cursor.getDouble(_cursorIndexOfCashBalance);
            _item.CashBalance = _tmpCashBalance;
            final double _tmpNonCashBalance;
            _tmpNonCashBalance = _cursor.getDouble(_cursorIndexOfNonCashBalance);
            _item.NonCashBalance = _tmpNonCashBalance;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfEarliestValidityTimestamp);
            _item.EarliestValidityTimestamp = DateConverter.toDate(_tmp);
            final double _tmpEarliestValidityAmount;
            _tmpEarliestValidityAmount = _cursor.getDouble(_cursorIndexOfEarliestValidityAmount);
            _item.EarliestValidityAmount = _tmpEarliestValidityAmount;
            final double _tmpEarliestValidityCashAmount;
            _tmpEarliestValidityCashAmount = _cursor.getDouble(_cursorIndexOfEarliestValidityCashAmount);
            _item.EarliestValidityCashAmount = _tmpEarliestValidityCashAmount;
            final double _tmpEarliestValidityNonCashAmount;
            _tmpEarliestValidityNonCashAmount = _cursor.getDouble(_cursorIndexOfEarliestValidityNonCashAmount);
            _item.EarliestValidityNonCashAmount = _tmpEarliestValidityNonCashAmount;
            final Long _tmpMinDepositTransactionId;
            // isNull is checked first because getLong returns a primitive and cannot express NULL.
            // This keeps a stored NULL distinct from 0.
            if (_cursor.isNull(_cursorIndexOfMinDepositTransactionId)) {
              _tmpMinDepositTransactionId = null;
            } else {
              _tmpMinDepositTransactionId = _cursor.getLong(_cursorIndexOfMinDepositTransactionId);
            }
            _item.MinDepositTransactionId = _tmpMinDepositTransactionId;
            final int _tmpObjCompanyId;
            _tmpObjCompanyId = _cursor.getInt(_cursorIndexOfObjCompanyId);
            _item.ObjCompanyId = _tmpObjCompanyId;
            final double _tmpPendingDepositAmount;
            _tmpPendingDepositAmount = _cursor.getDouble(_cursorIndexOfPendingDepositAmount);
            _item.PendingDepositAmount = _tmpPendingDepositAmount;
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
