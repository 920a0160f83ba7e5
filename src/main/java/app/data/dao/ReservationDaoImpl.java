/*
 * Persists ReservationData rows with Room and prunes them by shipment id. The constructor prepares
 * three reusable pieces: a bulk INSERT OR REPLACE over 38 columns, a statement that empties the
 * table and one that deletes a single ShipmentId. insertAll and each delete run in their own
 * transaction, so a failing call leaves the table unchanged. deleteExcept goes through
 * ReservationDao.ShipmentIdsHelper, which gathers the list's shipment ids and calls
 * deleteNotInShipments, whose SQL is rebuilt on each call to fit the id count. load returns
 * LiveData that re-reads the whole table whenever Room sees it change.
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

import app.converters.AdditionalServicesConverter;
import common.converters.DateConverter;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;

public final class ReservationDaoImpl implements ReservationDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ReservationData> insertionAdapter;

  /**
   * Empties the whole table; compiled once and shared by delete.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Takes one ShipmentId argument; compiled once and shared by deleteByShipmentId, so it must be
   * bound before each execution.
   */
  private final SharedSQLiteStatement deleteByShipmentStatement;

  public ReservationDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<ReservationData>(__db) {
      @Override
      public String createQuery() {
        // The 38 placeholders are filled in this column order by bind, so adding a column means
        // shifting every later index. A key or unique-constraint clash replaces the stored row
        // instead of failing the batch.
        return "INSERT OR REPLACE INTO `ReservationData` (`ShipmentId`,`CompanyId`,`ObjId`,`MasterObjId`,`ObjName`,`MasterObjName`,`PaymentType`,`PaymentKind`,`CurrentDateTime`,`IsConsumed`,`IsReservationConsumed`,`TypeMask`,`IsRemovable`,`FareKind`,`CanSwitchBetweenPrivateAndCorporate`,`UsageStartDateTime`,`UsageStopDateTime`,`ReservationApprovalStatus`,`ServiceOrderId`,`PaymentId`,`InvoicePayerDescriptorId`,`StartTime`,`StopTime`,`Notes`,`ObjType`,`StartLocation`,`StartLongitude`,`StartLatitude`,`ReservationTimeCost`,`CostPerKm`,`CostPerDrivingMinute`,`CostPerStopMinute`,`MoneyBoxId`,`DynamicFareId`,`PersonCount`,`Description`,`AdditionalServices`,`Code`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationData value) {
        stmt.bindLong(1, value.ShipmentId);
        stmt.bindLong(2, value.CompanyId);
        stmt.bindLong(3, value.ObjId);
        stmt.bindLong(4, value.MasterObjId);
        // Nullable strings become SQL NULL instead of being handed to bindString; the same pattern
        // repeats for each text column below.
        if (value.ObjName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ObjName);
        }
        if (value.MasterObjName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.MasterObjName);
        }
        stmt.bindLong(7, value.PaymentType);
        stmt.bindLong(8, value.PaymentKind);
        // Date fields are written as the converter's string; a null result is stored as NULL.
        final String _tmp = DateConverter.toDatabaseValue(value.CurrentDateTime);
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final int _tmp_1;
        // Booleans are stored as 1 or 0; load reads any non-zero value back as true.
        _tmp_1 = value.IsConsumed ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.IsReservationConsumed ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        stmt.bindLong(12, value.TypeMask);
        final int _tmp_3;
        _tmp_3 = value.IsRemovable ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        stmt.bindLong(14, value.FareKind);
        final int _tmp_4;
        _tmp_4 = value.CanSwitchBetweenPrivateAndCorporate ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final String _tmp_5 = DateConverter.toDatabaseValue(value.UsageStartDateTime);
        if (_tmp_5 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_5);
        }
        final String _tmp_6 = DateConverter.toDatabaseValue(value.UsageStopDateTime);
        if (_tmp_6 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_6);
        }
        stmt.bindLong(18, value.ReservationApprovalStatus);
        stmt.bindLong(19, value.ServiceOrderId);
        stmt.bindLong(20, value.PaymentId);
        if (value.InvoicePayerDescriptorId == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.InvoicePayerDescriptorId);
        }
        // StartTime and StopTime follow the same date-to-text rule as the usage timestamps above.
        final String _tmp_7 = DateConverter.toDatabaseValue(value.StartTime);
        if (_tmp_7 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_7);
        }
        final String _tmp_8 = DateConverter.toDatabaseValue(value.StopTime);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        if (value.Notes == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.Notes);
        }
        if (value.ObjType == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.ObjType);
        }
        if (value.StartLocation == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.StartLocation);
        }
        // Coordinates are whole numbers here: bound with bindLong and read back with getInt in
        // load.
        stmt.bindLong(27, value.StartLongitude);
        stmt.bindLong(28, value.StartLatitude);
        stmt.bindLong(29, value.ReservationTimeCost);
        // The per-unit costs are floating point, unlike the integer ReservationTimeCost bound just
        // before them.
        stmt.bindDouble(30, value.CostPerKm);
        stmt.bindDouble(31, value.CostPerDrivingMinute);
        stmt.bindDouble(32, value.CostPerStopMinute);
        stmt.bindLong(33, value.MoneyBoxId);
        stmt.bindLong(34, value.DynamicFareId);
        stmt.bindLong(35, value.PersonCount);
        if (value.Description == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.Description);
        }
        // The AdditionalServices value is stored as one JSON text column; load rebuilds it with
        // fromJson, so both converter directions must stay in step.
        final String _tmp_9 = AdditionalServicesConverter.toJson(value.AdditionalServices);
        if (_tmp_9 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_9);
        }
        if (value.Code == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.Code);
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReservationData";
        return _query;
      }
    };
    this.deleteByShipmentStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReservationData where ShipmentId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<? extends ReservationData> reservationData) {
    this.database.assertNotSuspendingTransaction();
    // The whole list is written in one transaction: a throw mid-batch skips
    // setTransactionSuccessful and endTransaction undoes the rows already written by this call.
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(reservationData);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteNotInShipments(final List<Integer> shipmentIds) {
    this.database.assertNotSuspendingTransaction();
    // One placeholder per id in the NOT IN list
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is built per call because the placeholder count equals the list size; for ids [4, 7,
    // 9] it becomes "... not in (?,?,?)" with 4, 7 and 9 bound at positions 1, 2 and 3.
    _stringBuilder.append("DELETE FROM ReservationData WHERE ShipmentId not in (");
    final int _inputSize = shipmentIds.size();
    // With an empty list the clause reads "not in ()", which SQLite accepts and treats as true for
    // every row, so the whole table is deleted.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call instead of taken from a SharedSQLiteStatement, since the text
    // changes with the list size.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    // SQLite bind positions start at 1, matching the first placeholder.
    int _argIndex = 1;
    for (Integer _item : shipmentIds) {
      // A null element is bound as SQL NULL at its position, keeping later indexes aligned with
      // their placeholders.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction opens; only the delete itself runs inside it.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteExcept(final ReservationList reservationList) {
    // Keeps the rows whose ShipmentId appears in the list and removes all others; the given
    // reservations themselves are not inserted.
    ReservationDao.ShipmentIdsHelper.deleteNotInReservations(this, reservationList);
  }

  @Override
  public void deleteByShipmentId(final int lastShipmentId) {
    this.database.assertNotSuspendingTransaction();
    // The shared statement keeps its old binding between calls, so the id is bound anew here
    // before executing.
    final SupportSQLiteStatement _stmt = this.deleteByShipmentStatement.acquire();
    _stmt.bindLong(1, lastShipmentId);
    this.database.beginTransaction();
    try {
      // Removes every row with this ShipmentId; no matching row is not an error.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Released after the transaction ends and inside finally, so a failing delete still returns
      // the statement for reuse.
      this.deleteByShipmentStatement.release(_stmt);
    }
  }

  @Override
  public void delete() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.database.beginTransaction();
    try {
      // No WHERE clause, so every reservation row is removed.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Returned in finally, so the shared statement is not left checked out when the delete
      // throws.
      this.deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ReservationData>> load() {
    final String _sql = "SELECT * FROM ReservationData";
    // No bind arguments; the pooled query object is released only in finalize below, because the
    // LiveData may run it many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes only ReservationData; each change re-runs call for a fresh snapshot, and false
    // means the query runs outside a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"ReservationData"}, false, new Callable<List<ReservationData>>() {
      @Override
      public List<ReservationData> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are resolved by name once per run, so SELECT * ordering does not
          // matter; a missing column throws before any row is mapped.
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfMasterObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "MasterObjId");
          final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjName");
          final int _cursorIndexOfMasterObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "MasterObjName");
          final int _cursorIndexOfPaymentType = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentType");
          final int _cursorIndexOfPaymentKind = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentKind");
          final int _cursorIndexOfCurrentDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrentDateTime");
          final int _cursorIndexOfIsConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "IsConsumed");
          final int _cursorIndexOfIsReservationConsumed = CursorUtil.getColumnIndexOrThrow(_cursor, "IsReservationConsumed");
          final int _cursorIndexOfTypeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "TypeMask");
          final int _cursorIndexOfIsRemovable = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRemovable");
          final int _cursorIndexOfFareKind = CursorUtil.getColumnIndexOrThrow(_cursor, "FareKind");
          final int _cursorIndexOfCanSwitchBetweenPrivateAndCorporate = CursorUtil.getColumnIndexOrThrow(_cursor, "CanSwitchBetweenPrivateAndCorporate");
          final int _cursorIndexOfUsageStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStartDateTime");
          final int _cursorIndexOfUsageStopDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStopDateTime");
          final int _cursorIndexOfReservationApprovalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationApprovalStatus");
          final int _cursorIndexOfServiceOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServiceOrderId");
          final int _cursorIndexOfPaymentId = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentId");
          final int _cursorIndexOfInvoicePayerDescriptorId = CursorUtil.getColumnIndexOrThrow(_cursor, "InvoicePayerDescriptorId");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
          final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StopTime");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
          final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
          final int _cursorIndexOfStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "StartLocation");
          final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "StartLongitude");
          final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "StartLatitude");
          final int _cursorIndexOfReservationTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationTimeCost");
          final int _cursorIndexOfCostPerKm = CursorUtil.getColumnIndexOrThrow(_cursor, "CostPerKm");
          final int _cursorIndexOfCostPerDrivingMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "CostPerDrivingMinute");
          final int _cursorIndexOfCostPerStopMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "CostPerStopMinute");
          final int _cursorIndexOfMoneyBoxId = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxId");
          final int _cursorIndexOfDynamicFareId = CursorUtil.getColumnIndexOrThrow(_cursor, "DynamicFareId");
          final int _cursorIndexOfPersonCount = CursorUtil.getColumnIndexOrThrow(_cursor, "PersonCount");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
          final int _cursorIndexOfAdditionalServices = CursorUtil.getColumnIndexOrThrow(_cursor, "AdditionalServices");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "Code");
          // Presized to the row count, so an empty table yields an empty list rather than null.
          final List<ReservationData> _result = new ArrayList<ReservationData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReservationData _item;
            _item = new ReservationData();
            _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
            _item.MasterObjId = _cursor.getInt(_cursorIndexOfMasterObjId);
            _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
            _item.MasterObjName = _cursor.getString(_cursorIndexOfMasterObjName);
            _item.PaymentType = _cursor.getInt(_cursorIndexOfPaymentType);
            _item.PaymentKind = _cursor.getInt(_cursorIndexOfPaymentKind);
            _item.CurrentDateTime = DateConverter.fromDatabaseValue(_cursor.getString(_cursorIndexOfCurrentDateTime));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsConsumed);
            // Any non-zero stored value means true: 1 reads as true, 0 as false.
            _item.IsConsumed = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsReservationConsumed);
            _item.IsReservationConsumed = _tmp_1 != 0;
            _item.TypeMask = _cursor.getInt(_cursorIndexOfTypeMask);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRemovable);
            _item.IsRemovable = _tmp_2 != 0;
            _item.FareKind = _cursor.getInt(_cursorIndexOfFareKind);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfCanSwitchBetweenPrivateAndCorporate);
            _item.CanSwitchBetweenPrivateAndCorporate = _tmp_3 != 0;
            _item.UsageStartDateTime = DateConverter.fromDatabaseValue(_cursor.getString(_cursorIndexOfUsageStartDateTime));
            _item.UsageStopDateTime = DateConverter.fromDatabaseValue(_cursor.getString(_cursorIndexOfUsageStopDateTime));
            _item.ReservationApprovalStatus = _cursor.getInt(_cursorIndexOfReservationApprovalStatus);
            // ServiceOrderId, MoneyBoxId and DynamicFareId are read with getLong, matching the
            // bindLong used to write them; most other numeric columns are read with getInt.
            _item.ServiceOrderId = _cursor.getLong(_cursorIndexOfServiceOrderId);
            _item.PaymentId = _cursor.getInt(_cursorIndexOfPaymentId);
            _item.InvoicePayerDescriptorId = _cursor.getString(_cursorIndexOfInvoicePayerDescriptorId);
            _item.StartTime = DateConverter.fromDatabaseValue(_cursor.getString(_cursorIndexOfStartTime));
            _item.StopTime = DateConverter.fromDatabaseValue(_cursor.getString(_cursorIndexOfStopTime));
            _item.Notes = _cursor.getString(_cursorIndexOfNotes);
            _item.ObjType = _cursor.getString(_cursorIndexOfObjType);
            _item.StartLocation = _cursor.getString(_cursorIndexOfStartLocation);
            _item.StartLongitude = _cursor.getInt(_cursorIndexOfStartLongitude);
            _item.StartLatitude = _cursor.getInt(_cursorIndexOfStartLatitude);
            _item.ReservationTimeCost = _cursor.getInt(_cursorIndexOfReservationTimeCost);
            _item.CostPerKm = _cursor.getDouble(_cursorIndexOfCostPerKm);
            _item.CostPerDrivingMinute = _cursor.getDouble(_cursorIndexOfCostPerDrivingMinute);
            _item.CostPerStopMinute = _cursor.getDouble(_cursorIndexOfCostPerStopMinute);
            _item.MoneyBoxId = _cursor.getLong(_cursorIndexOfMoneyBoxId);
            _item.DynamicFareId = _cursor.getLong(_cursorIndexOfDynamicFareId);
            _item.PersonCount = _cursor.getInt(_cursorIndexOfPersonCount);
            _item.Description = _cursor.getString(_cursorIndexOfDescription);
            // Parsed from the JSON text that toJson produced in bind.
            _item.AdditionalServices = AdditionalServicesConverter.fromJson(_cursor.getString(_cursorIndexOfAdditionalServices));
            _item.Code = _cursor.getString(_cursorIndexOfCode);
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
