/*
 * Stores and reads PromoDepositDefinitionData rows through Room. The constructor prepares a bulk
 * insert that replaces clashing rows and a reusable statement that empties the table. insertAll
 * and delete each wrap their single statement in its own transaction, so a call that throws leaves
 * the table as it was. load returns LiveData whose query re-reads the whole table whenever Room
 * reports a change to it, building a fresh object per row. Date fields cross the database boundary
 * as strings through DateConverter, in both directions.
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

import common.converters.DateConverter;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionData;

public final class PromoDepositDaoImpl implements PromoDepositDefinitionDataDao {
  private final RoomDatabase database;

  /**
   * Turns each entity into one INSERT OR REPLACE execution; the column order in its query fixes
   * the placeholder indexes that bind fills.
   */
  private final EntityInsertionAdapter<PromoDepositDefinitionData> insertionAdapter;

  /**
   * Compiled once and lent out per call by acquire; every borrower must hand it back with release.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public PromoDepositDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<PromoDepositDefinitionData>(__db) {
      @Override
      public String createQuery() {
        // The 14 placeholders correspond to positions 1 to 14 in bind below, so adding a column
        // means editing this list and shifting every later index. A row that clashes on a key or
        // unique constraint replaces the stored row instead of failing the batch.
        return "INSERT OR REPLACE INTO `PromoDepositDefinitionData` (`PromoDepositDefId`,`InsertTime`,`CompanyId`,`ObjCompanyId`,`PromoActivationTimestamp`,`PromoExpirationTimestamp`,`DepositAmount`,`MoneyBoxAmount`,`MoneyBoxCashAmount`,`MoneyBoxNonCashAmount`,`MoneyBoxCashValidityExtens`,`MoneyBoxNonCashValidityExtens`,`Status`,`ObjCompanyBrandName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PromoDepositDefinitionData value) {
        stmt.bindLong(1, value.PromoDepositDefId);
        // Dates are stored as the converter's string; a null result is written as SQL NULL instead
        // of being handed to bindString.
        final String _tmp = DateConverter.toDatabaseValue(value.InsertTime);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.CompanyId);
        stmt.bindLong(4, value.ObjCompanyId);
        final String _tmp_1 = DateConverter.toDatabaseValue(value.PromoActivationTimestamp);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2 = DateConverter.toDatabaseValue(value.PromoExpirationTimestamp);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        // The four amounts are bound as floating-point values and read back with getDouble in
        // load.
        stmt.bindDouble(7, value.DepositAmount);
        stmt.bindDouble(8, value.MoneyBoxAmount);
        stmt.bindDouble(9, value.MoneyBoxCashAmount);
        stmt.bindDouble(10, value.MoneyBoxNonCashAmount);
        stmt.bindLong(11, value.MoneyBoxCashValidityExtens);
        stmt.bindLong(12, value.MoneyBoxNonCashValidityExtens);
        stmt.bindLong(13, value.Status);
        // Only nullable plain-text column of this entity; null is kept as SQL NULL and comes back
        // as null from getString.
        if (value.ObjCompanyBrandName == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.ObjCompanyBrandName);
        }
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PromoDepositDefinitionData";
        return _query;
      }
    };
  }

  @Override
  public void delete() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    database.beginTransaction();
    try {
      // No WHERE clause, so every row is removed.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      // Ending without setTransactionSuccessful rolls the delete back; the statement is released
      // in the same finally so a throwing delete still returns it for reuse.
      database.endTransaction();
      deleteAdapter.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<? extends PromoDepositDefinitionData> promoDeposit) {
    this.database.assertNotSuspendingTransaction();
    // All rows go in under one transaction: if any insert throws, the success flag is never set
    // and endTransaction discards the rows already written by this call.
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(promoDeposit);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<PromoDepositDefinitionData>> load() {
    final String _sql = "SELECT * FROM PromoDepositDefinitionData";
    // No bind arguments; the query object comes from Room's pool and is released only in finalize
    // below, because the LiveData may run it many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only this table; each change triggers a fresh run of call, and false means the
    // query runs outside a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"PromoDepositDefinitionData"}, false, new Callable<List<PromoDepositDefinitionData>>() {
      @Override
      public List<PromoDepositDefinitionData> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so the order of SELECT * does not
          // matter; a missing column throws before any row is read.
          final int _cursorIndexOfPromoDepositDefId = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoDepositDefId");
          final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "InsertTime");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfObjCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjCompanyId");
          final int _cursorIndexOfPromoActivationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoActivationTimestamp");
          final int _cursorIndexOfPromoExpirationTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "PromoExpirationTimestamp");
          final int _cursorIndexOfDepositAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "DepositAmount");
          final int _cursorIndexOfMoneyBoxAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxAmount");
          final int _cursorIndexOfMoneyBoxCashAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxCashAmount");
          final int _cursorIndexOfMoneyBoxNonCashAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxNonCashAmount");
          final int _cursorIndexOfMoneyBoxCashValidityExtens = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxCashValidityExtens");
          final int _cursorIndexOfMoneyBoxNonCashValidityExtens = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxNonCashValidityExtens");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
          final int _cursorIndexOfObjCompanyBrandName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjCompanyBrandName");
          // Presized to the cursor's row count, so an empty table yields an empty list rather than
          // null.
          final List<PromoDepositDefinitionData> _result = new ArrayList<PromoDepositDefinitionData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PromoDepositDefinitionData _item;
            _item = new PromoDepositDefinitionData();
            _item.PromoDepositDefId = _cursor.getLong(_cursorIndexOfPromoDepositDefId);
            // Stored date text is turned back into the field type by the same converter that wrote
            // it in bind.
            _item.InsertTime = DateConverter.fromDatabaseValue(_cursor.getString(_cursorIndexOfInsertTime));
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _item.ObjCompanyId = _cursor.getInt(_cursorIndexOfObjCompanyId);
            _item.PromoActivationTimestamp = DateConverter.fromDatabaseValue(_cursor.getString(_cursorIndexOfPromoActivationTimestamp));
            _item.PromoExpirationTimestamp = DateConverter.fromDatabaseValue(_cursor.getString(_cursorIndexOfPromoExpirationTimestamp));
            _item.DepositAmount = _cursor.getDouble(_cursorIndexOfDepositAmount);
            _item.MoneyBoxAmount = _cursor.getDouble(_cursorIndexOfMoneyBoxAmount);
            _item.MoneyBoxCashAmount = _cursor.getDouble(_cursorIndexOfMoneyBoxCashAmount);
            _item.MoneyBoxNonCashAmount = _cursor.getDouble(_cursorIndexOfMoneyBoxNonCashAmount);
            _item.MoneyBoxCashValidityExtens = _cursor.getInt(_cursorIndexOfMoneyBoxCashValidityExtens);
            _item.MoneyBoxNonCashValidityExtens = _cursor.getInt(_cursorIndexOfMoneyBoxNonCashValidityExtens);
            _item.Status = _cursor.getInt(_cursorIndexOfStatus);
            _item.ObjCompanyBrandName = _cursor.getString(_cursorIndexOfObjCompanyBrandName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs when the callable is garbage-collected, returning the pooled query object.
        _statement.release();
      }
    });
  }
}
