/*
 * Persists ClientPaymentStatusData in a Room-managed SQLite table and exposes a single record of
 * it as LiveData. insert and delete each open their own transaction. load watches the table and,
 * after each change, rereads only the row with the lowest RowId. Date fields cross the database as
 * strings produced and parsed by DateConverter, so bind and load must use that converter in
 * matching directions.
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

import java.util.concurrent.Callable;

import common.converters.DateConverter;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

public final class ClientPaymentStatusDataDaoImpl implements ClientPaymentStatusDataDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ClientPaymentStatusData> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public ClientPaymentStatusDataDaoImpl(RoomDatabase database) {
    this.database = database;
    // Nine placeholders are bound by position, in the same order as the INSERT column list.
    this.insertionAdapter = new EntityInsertionAdapter<ClientPaymentStatusData>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that conflicts on a unique or primary key instead of
        // failing.
        return "INSERT OR REPLACE INTO `ClientPaymentStatusData` (`ShowLinkPayment`,`ShowCardPayment`,`ShipmentId`,`ObjId`,`AmountToPay`,`AmountPaid`,`CurrentDateTime`,`LastChargeDateTime`,`NextChargePossibleDateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientPaymentStatusData value) {
        final int _tmp;
        // Both flags are stored as 1 or 0, and load reads any nonzero value as true.
        _tmp = value.ShowLinkPayment ? 1 : 0;
        stmt.bindLong(1, _tmp);
        final int _tmp_1;
        _tmp_1 = value.ShowCardPayment ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        stmt.bindLong(3, value.ShipmentId);
        stmt.bindLong(4, value.ObjId);
        // Amounts are bound as 64-bit integers and read back with getLong, so whole values
        // round-trip unchanged.
        stmt.bindLong(5, value.AmountToPay);
        stmt.bindLong(6, value.AmountPaid);
        final String _tmp_2;
        // Each date goes through DateConverter. A null result is bound as SQL NULL, and load
        // passes the stored string, or null, back to DateConverter.toDate.
        _tmp_2 = DateConverter.fromDate(value.CurrentDateTime);
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = DateConverter.fromDate(value.LastChargeDateTime);
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = DateConverter.fromDate(value.NextChargePossibleDateTime);
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ClientPaymentStatusData";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ClientPaymentStatusData clientPaymentStatus) {
    // Throws if called from inside a suspending transaction, because this call blocks.
    database.assertNotSuspendingTransaction();
    // Single-row transaction: a throw skips setTransactionSuccessful, and endTransaction then
    // rolls the insert back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(clientPaymentStatus);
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
  public LiveData<ClientPaymentStatusData> load() {
    // Only the row with the lowest RowId is read. When several rows exist, the others never reach
    // observers.
    final String _sql = "SELECT * FROM ClientPaymentStatusData ORDER BY RowId ASC LIMIT 1";
    // Built once for this LiveData and reused on every rerun, then freed in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Reruns call whenever ClientPaymentStatusData changes. The false flag runs the query outside
    // a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"ClientPaymentStatusData"}, false, new Callable<ClientPaymentStatusData>() {
      @Override
      public ClientPaymentStatusData call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfShowLinkPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "ShowLinkPayment");
          final int _cursorIndexOfShowCardPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "ShowCardPayment");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfAmountToPay = CursorUtil.getColumnIndexOrThrow(_cursor, "AmountToPay");
          final int _cursorIndexOfAmountPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "AmountPaid");
          final int _cursorIndexOfCurrentDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrentDateTime");
          final int _cursorIndexOfLastChargeDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChargeDateTime");
          final int _cursorIndexOfNextChargePossibleDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "NextChargePossibleDateTime");
          final ClientPaymentStatusData _result;
          // An empty table yields null, which the LiveData delivers to observers as its value.
          if(_cursor.moveToFirst()) {
            _result = new ClientPaymentStatusData();
            final boolean _tmpShowLinkPayment;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfShowLinkPayment);
            _tmpShowLinkPayment = _tmp != 0;
            _result.ShowLinkPayment = _tmpShowLinkPayment;
            final boolean _tmpShowCardPayment;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfShowCardPayment);
            _tmpShowCardPayment = _tmp_1 != 0;
            _result.ShowCardPayment = _tmpShowCardPayment;
            final int _tmpShipmentId;
            // ShipmentId and ObjId are read with getInt, while the amounts use getLong, matching
            // the local types they are assigned through.
            _tmpShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _result.ShipmentId = _tmpShipmentId;
            final int _tmpObjId;
            _tmpObjId = _cursor.getInt(_cursorIndexOfObjId);
            _result.ObjId = _tmpObjId;
            final long _tmpAmountToPay;
            _tmpAmountToPay = _cursor.getLong(_cursorIndexOfAmountToPay);
            _result.AmountToPay = _tmpAmountToPay;
            final long _tmpAmountPaid;
            _tmpAmountPaid = _cursor.getLong(_cursorIndexOfAmountPaid);
            _result.AmountPaid = _tmpAmountPaid;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfCurrentDateTime);
            // toDate receives the stored string, or null for a NULL column.
            _result.CurrentDateTime = DateConverter.toDate(_tmp_2);
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfLastChargeDateTime);
            _result.LastChargeDateTime = DateConverter.toDate(_tmp_3);
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfNextChargePossibleDateTime);
            _result.NextChargePossibleDateTime = DateConverter.toDate(_tmp_4);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including a throw while mapping the row.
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
