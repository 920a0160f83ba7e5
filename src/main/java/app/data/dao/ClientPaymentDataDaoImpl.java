/*
 * Stores ClientPaymentData rows in a Room-managed SQLite table and exposes them as an observable
 * list. The constructor builds one insert adapter and one reusable delete statement per instance.
 * insertAll and delete each run inside their own database transaction. load returns LiveData whose
 * query reruns after the ClientPaymentData table changes, so a committed insert or delete reaches
 * active observers as a fresh list.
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

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;

public final class ClientPaymentDataDaoImpl implements ClientPaymentDataDao {
  private final RoomDatabase database;

  /**
   * Binds each entity's twelve fields to the placeholders by position, so the column list in
   * createQuery and the bind order must stay in step.
   */
  private final EntityInsertionAdapter<ClientPaymentData> insertionAdapter;

  /**
   * Compiled once and handed out through acquire/release, so repeated clears reuse one statement.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public ClientPaymentDataDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ClientPaymentData>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes a row that conflicts on a unique or primary key and writes the
        // new one, so re-sending an entry overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `ClientPaymentData` (`PaymentId`,`CardNumber`,`CardExpirationMonth`,`CardExpirationYear`,`CardStatus`,`Type`,`Kind`,`SubCompanyFullName`,`SubCompanyNip`,`isSelected`,`isSelectable`,`displayDivider`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientPaymentData value) {
        stmt.bindLong(1, value.PaymentId);
        // Null strings are bound as SQL NULL, and load's getString hands them back as null.
        if (value.CardNumber == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.CardNumber);
        }
        stmt.bindLong(3, value.CardExpirationMonth);
        stmt.bindLong(4, value.CardExpirationYear);
        stmt.bindLong(5, value.CardStatus);
        stmt.bindLong(6, value.Type);
        stmt.bindLong(7, value.Kind);
        if (value.SubCompanyFullName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.SubCompanyFullName);
        }
        if (value.SubCompanyNip == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.SubCompanyNip);
        }
        // Booleans are stored as 1 or 0, and load turns any nonzero value back into true. For
        // example, isSelected true binds 1 and reads back as true.
        final int _tmp;
        _tmp = value.isSelected ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelectable ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.displayDivider ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ClientPaymentData";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<? extends ClientPaymentData> clientPaymentData) {
    // Room's guard that throws if this blocking call is made from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // The whole list goes in one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the batch, so no partial list remains. An empty list
    // commits nothing.
    try {
      insertionAdapter.insert(clientPaymentData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete() {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned for reuse even when the delete throws.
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
  public LiveData<List<ClientPaymentData>> load() {
    final String _sql = "SELECT * FROM ClientPaymentData";
    // This query object is reused on every rerun of the callable, so it is freed only in finalize,
    // not after each call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData reruns call after each change to the ClientPaymentData table. The false flag
    // runs the query outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"ClientPaymentData"}, false, new Callable<List<ClientPaymentData>>() {
      @Override
      public List<ClientPaymentData> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indices are looked up by column name on every run, so the column order of SELECT *
          // does not matter. A missing column throws before any row is read.
          final int _cursorIndexOfPaymentId = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentId");
          final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "CardNumber");
          final int _cursorIndexOfCardExpirationMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "CardExpirationMonth");
          final int _cursorIndexOfCardExpirationYear = CursorUtil.getColumnIndexOrThrow(_cursor, "CardExpirationYear");
          final int _cursorIndexOfCardStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "CardStatus");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
          final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "Kind");
          final int _cursorIndexOfSubCompanyFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "SubCompanyFullName");
          final int _cursorIndexOfSubCompanyNip = CursorUtil.getColumnIndexOrThrow(_cursor, "SubCompanyNip");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfIsSelectable = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectable");
          final int _cursorIndexOfDisplayDivider = CursorUtil.getColumnIndexOrThrow(_cursor, "displayDivider");
          // With no ORDER BY, rows arrive in whatever order SQLite returns. An empty table yields
          // an empty list, never null.
          final List<ClientPaymentData> _result = new ArrayList<ClientPaymentData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ClientPaymentData _item;
            _item = new ClientPaymentData();
            final int _tmpPaymentId;
            _tmpPaymentId = _cursor.getInt(_cursorIndexOfPaymentId);
            _item.PaymentId = _tmpPaymentId;
            final String _tmpCardNumber;
            // A NULL column comes back as null here, matching how bind stored null strings.
            _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
            _item.CardNumber = _tmpCardNumber;
            final int _tmpCardExpirationMonth;
            _tmpCardExpirationMonth = _cursor.getInt(_cursorIndexOfCardExpirationMonth);
            _item.CardExpirationMonth = _tmpCardExpirationMonth;
            final int _tmpCardExpirationYear;
            _tmpCardExpirationYear = _cursor.getInt(_cursorIndexOfCardExpirationYear);
            _item.CardExpirationYear = _tmpCardExpirationYear;
            final int _tmpCardStatus;
            _tmpCardStatus = _cursor.getInt(_cursorIndexOfCardStatus);
            _item.CardStatus = _tmpCardStatus;
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.Type = _tmpType;
            final int _tmpKind;
            _tmpKind = _cursor.getInt(_cursorIndexOfKind);
            _item.Kind = _tmpKind;
            final String _tmpSubCompanyFullName;
            _tmpSubCompanyFullName = _cursor.getString(_cursorIndexOfSubCompanyFullName);
            _item.SubCompanyFullName = _tmpSubCompanyFullName;
            final String _tmpSubCompanyNip;
            _tmpSubCompanyNip = _cursor.getString(_cursorIndexOfSubCompanyNip);
            _item.SubCompanyNip = _tmpSubCompanyNip;
            final boolean _tmpIsSelected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
            _tmpIsSelected = _tmp != 0;
            _item.isSelected = _tmpIsSelected;
            final boolean _tmpIsSelectable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelectable);
            _tmpIsSelectable = _tmp_1 != 0;
            _item.isSelectable = _tmpIsSelectable;
            final boolean _tmpDisplayDivider;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDisplayDivider);
            _tmpDisplayDivider = _tmp_2 != 0;
            _item.displayDivider = _tmpDisplayDivider;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including a throw from a missing column.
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
