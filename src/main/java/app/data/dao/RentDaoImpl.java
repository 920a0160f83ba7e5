/*
 * Reads and clears the RentData table through Room, mapping each RentData field to its own column.
 * The constructor stores the database and builds two statement objects: an insertion adapter that
 * binds every field, and a shared DELETE statement that delete() borrows and returns around a
 * transaction. load() wraps a SELECT of all rows in a LiveData that runs the query again whenever
 * Room reports a committed change to RentData. Each run maps cursor rows back into RentData
 * objects by column name. Dates, booleans, a nullable number and three JSON-encoded objects are
 * converted on the way in and converted back the same way on the way out.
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

import app.converters.BtCarControlServiceDataListConverter;
import app.converters.DynamicFareConverter;
import app.converters.ObjInputMapConverter;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import common.converters.DateConverter;

/**
 * The two fields are final and set only in the constructor, so an instance holds no per-call
 * state. The shared DELETE statement must go back through release after each acquire, which
 * delete() does in its finally block.
 */
public final class RentDaoImpl implements RentDao {

    /**
     * Database behind every transaction, the invalidation tracker that drives load(), and each
     * query.
     */
    private final RoomDatabase __db;
    /**
     * A compiled DELETE statement reused across delete() calls; SharedSQLiteStatement hands out
     * one compiled statement while it is free, so repeated deletes need not recompile the SQL.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Takes the database that owns the RentData table; the constructor only builds statement
     * objects and runs no query itself.
     */
    public RentDaoImpl(RoomDatabase database) {

        this.__db = database;
        // The insertion adapter is created but not kept; no method of this DAO inserts.
        new EntityInsertionAdapter<RentData>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE turns an insert that clashes with an existing row on a primary
                // key or unique constraint into delete-then-insert instead of a failure. The order
                // of this column list fixes the bind positions below: the Nth listed column takes
                // placeholder N.
                return "INSERT OR REPLACE INTO `RentData` (`ShipmentId`,`CompanyId`,`ObjId`,`MasterObjId`,`ObjName`,`MasterObjName`,`PaymentType`,`PaymentKind`,`CurrentDateTime`,`IsConsumed`,`IsReservationConsumed`,`TypeMask`,`IsRemovable`,`FareKind`,`CanSwitchBetweenPrivateAndCorporate`,`UsageStartDateTime`,`UsageStopDateTime`,`ReservationApprovalStatus`,`ServiceOrderId`,`PaymentStatus`,`ReservationStartDateTime`,`ReservationStopDateTime`,`ReservationCancelDateTime`,`ReservationConsumedDateTime`,`NextReservationExtensionPossibleDateTime`,`PaymentStartDateTime`,`UserStartTime`,`UserStopTime`,`UserTimeInMin`,`CurrentDateTimeLocal`,`UsageTimeInSec`,`UsageFuel`,`UsageDistance`,`UserDistanceInKm`,`UsageCost`,`UsageCostWithoutDiscount`,`UsageStartLocation`,`UsageStopLocation`,`EncryptionKey`,`ObjInputMap`,`MoneyBoxPayment`,`BTData`,`DynamicFare`,`DrivingStyleSummaryNote`,`DrivingStyleSummaryDescriptionCode`,`DrivingStyleMoneyBoxDepositDiscount`,`OpenabilityStatus`,`TimeToLeave`,`UserDrivingTimeInMin`,`UserParkingTimeInMin`,`FuelCostUnit`,`FuelMaintenanceCostUnit`,`OverlimitUsageDistance`,`CO2Saved`,`FuelSaved`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills the placeholders 1 to 55 from one RentData, in column-list order. Numbers go
            // through bindLong, booleans become 1 or 0, and text and converted values go through
            // bindString. A null reference is bound as SQL NULL, so the column stores NULL.
            @Override
            public void bind(
                    SupportSQLiteStatement stmt,
                    RentData value
            ) {
                // Bind positions are 1-based, as SQLite statements require; position 1 is
                // ShipmentId, the first listed column.
                stmt.bindLong(1, value.ShipmentId);
                stmt.bindLong(2, value.CompanyId);
                stmt.bindLong(3, value.ObjId);
                stmt.bindLong(4, value.MasterObjId);

                // A null name is stored as NULL; each nullable reference is tested first because
                // bindString does not accept null.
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

                // Type and kind codes are stored as the integers they hold; this code gives them
                // no meaning.
                stmt.bindLong(7, value.PaymentType);
                stmt.bindLong(8, value.PaymentKind);

                // Dates are stored as the text that DateConverter.toDbString returns. The null
                // test comes after conversion, so any null result is stored as NULL, and
                // fromDbString in load() then receives null for this column.
                String _tmpCurrentDateTime = DateConverter.toDbString(value.CurrentDateTime);
                if (_tmpCurrentDateTime == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmpCurrentDateTime);
                }

                // SQLite has no boolean type, so true is stored as 1 and false as 0; load() reads
                // any nonzero value back as true. Example: IsConsumed set to true binds 1 at
                // position 10.
                stmt.bindLong(10, (value.IsConsumed) ? 1 : 0);
                stmt.bindLong(11, (value.IsReservationConsumed) ? 1 : 0);
                stmt.bindLong(12, value.TypeMask);
                stmt.bindLong(13, value.IsRemovable ? 1 : 0);
                stmt.bindLong(14, value.FareKind);
                stmt.bindLong(15, value.CanSwitchBetweenPrivateAndCorporate ? 1 : 0);

                String _tmpUsageStartDateTime = DateConverter.toDbString(value.UsageStartDateTime);
                if (_tmpUsageStartDateTime == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmpUsageStartDateTime);
                }

                String _tmpUsageStopDateTime = DateConverter.toDbString(value.UsageStopDateTime);
                if (_tmpUsageStopDateTime == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, _tmpUsageStopDateTime);
                }

                // Status and order-id fields are plain integers bound with bindLong, with no null
                // case.
                stmt.bindLong(18, value.ReservationApprovalStatus);
                stmt.bindLong(19, value.ServiceOrderId);
                stmt.bindLong(20, value.PaymentStatus);

                String _tmpReservationStartDateTime = DateConverter.toDbString(value.ReservationStartDateTime);
                if (_tmpReservationStartDateTime == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, _tmpReservationStartDateTime);
                }

                String _tmpReservationStopDateTime = DateConverter.toDbString(value.ReservationStopDateTime);
                if (_tmpReservationStopDateTime == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, _tmpReservationStopDateTime);
                }

                String _tmpReservationCancelDateTime = DateConverter.toDbString(value.ReservationCancelDateTime);
                if (_tmpReservationCancelDateTime == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, _tmpReservationCancelDateTime);
                }

                String _tmpReservationConsumedDateTime = DateConverter.toDbString(value.ReservationConsumedDateTime);
                if (_tmpReservationConsumedDateTime == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, _tmpReservationConsumedDateTime);
                }

                String _tmpNextReservationExtensionPossibleDateTime = DateConverter.toDbString(value.NextReservationExtensionPossibleDateTime);
                if (_tmpNextReservationExtensionPossibleDateTime == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, _tmpNextReservationExtensionPossibleDateTime);
                }

                String _tmpPaymentStartDateTime = DateConverter.toDbString(value.PaymentStartDateTime);
                if (_tmpPaymentStartDateTime == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, _tmpPaymentStartDateTime);
                }

                // UserStartTime and UserStopTime take the same DateConverter string route as the
                // other date columns.
                String _tmpUserStartTime = DateConverter.toDbString(value.UserStartTime);
                if (_tmpUserStartTime == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, _tmpUserStartTime);
                }

                String _tmpUserStopTime = DateConverter.toDbString(value.UserStopTime);
                if (_tmpUserStopTime == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, _tmpUserStopTime);
                }

                // Minutes, seconds, fuel, distance and cost amounts are stored as raw integers,
                // with no scaling or unit conversion here.
                stmt.bindLong(29, value.UserTimeInMin);

                String _tmpCurrentDateTimeLocal = DateConverter.toDbString(value.CurrentDateTimeLocal);
                if (_tmpCurrentDateTimeLocal == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, _tmpCurrentDateTimeLocal);
                }

                stmt.bindLong(31, value.UsageTimeInSec);
                stmt.bindLong(32, value.UsageFuel);
                stmt.bindLong(33, value.UsageDistance);
                stmt.bindLong(34, value.UserDistanceInKm);
                stmt.bindLong(35, value.UsageCost);
                stmt.bindLong(36, value.UsageCostWithoutDiscount);

                // The two locations and EncryptionKey are plain strings stored as they are; no
                // converter touches them.
                if (value.UsageStartLocation == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.UsageStartLocation);
                }

                if (value.UsageStopLocation == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, value.UsageStopLocation);
                }

                if (value.EncryptionKey == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.EncryptionKey);
                }

                // ObjInputMap, BTData and DynamicFare are objects flattened into JSON text by
                // their converters, so each one fits a single TEXT column. load() rebuilds them
                // with the matching fromJson.
                String _tmpObjInputMap = ObjInputMapConverter.toJson(value.ObjInputMap);
                if (_tmpObjInputMap == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, _tmpObjInputMap);
                }

                stmt.bindLong(41, value.MoneyBoxPayment);

                String _tmpBTData = BtCarControlServiceDataListConverter.toJson(value.BTData);
                if (_tmpBTData == null) {
                    stmt.bindNull(42);
                } else {
                    stmt.bindString(42, _tmpBTData);
                }

                String _tmpDynamicFare = DynamicFareConverter.toJson(value.DynamicFare);
                if (_tmpDynamicFare == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, _tmpDynamicFare);
                }

                // This is the only number tested for null before bindLong, so a missing
                // DrivingStyleSummaryNote is stored as NULL instead of being unboxed. Example: a
                // note of 4 binds 4 at position 44.
                if (value.DrivingStyleSummaryNote == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindLong(44, value.DrivingStyleSummaryNote);
                }

                // The description code, deposit discount and openability status are bound without
                // null checks, like the other plain numbers.
                stmt.bindLong(45, value.DrivingStyleSummaryDescriptionCode);
                stmt.bindLong(46, value.DrivingStyleMoneyBoxDepositDiscount);
                stmt.bindLong(47, value.OpenabilityStatus);

                // TimeToLeave follows the same date-to-text route as the other date columns, at
                // position 48.
                String _tmpTimeToLeave = DateConverter.toDbString(value.TimeToLeave);
                if (_tmpTimeToLeave == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindString(48, _tmpTimeToLeave);
                }

                // The driving and parking minutes and the fuel, distance and savings figures fill
                // positions 49 to 55.
                stmt.bindLong(49, value.UserDrivingTimeInMin);
                stmt.bindLong(50, value.UserParkingTimeInMin);
                stmt.bindLong(51, value.FuelCostUnit);
                stmt.bindLong(52, value.FuelMaintenanceCostUnit);
                stmt.bindLong(53, value.OverlimitUsageDistance);
                stmt.bindLong(54, value.CO2Saved);
                // FuelSaved is position 55, the last one. A new column needs an entry in the
                // column list, one more placeholder, a bind here at the next position, and a read
                // in load().
                stmt.bindLong(55, value.FuelSaved);
            }
        };
        // The statement has no placeholders and no WHERE clause, so every run empties the whole
        // RentData table.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM RentData";
                return _query;
            }
        };
    }

    @Override
    public void delete() {
        // Room's guard against running this blocking call inside a suspending transaction; it
        // throws instead of going on.
        this.__db.assertNotSuspendingTransaction();
        // Borrows the shared compiled DELETE. It is handed back in the finally block, so the next
        // caller can reuse it even if this call throws.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        // The delete runs inside its own transaction, so it commits or rolls back as a single
        // unit.
        this.__db.beginTransaction();
        try {
            // The returned count of removed rows is discarded; an empty table is not an error, and
            // the transaction still commits.
            _stmt.executeUpdateDelete();
            // Reached only when the delete did not throw; without this mark, endTransaction rolls
            // the delete back.
            this.__db.setTransactionSuccessful();
        } finally {
            // The transaction ends before the statement is released. After an exception, the
            // missing success mark makes this a rollback, and the exception still propagates after
            // release.
            this.__db.endTransaction();
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public LiveData<List<RentData>> load() {
        // Selects every column of every row with no ORDER BY, so the list follows whatever order
        // SQLite returns.
        final String _sql = "SELECT * FROM RentData";
        // The query has zero arguments. The query object is taken from Room's shared pool and
        // returned in finalize below, not after each run, because the callable may run it many
        // times.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The LiveData watches only the RentData table; false means each run is not wrapped in a
        // transaction. While the LiveData is observed, the callable runs in the background, and it
        // runs again after each committed change to RentData, publishing a new list each time.
        return this.__db.getInvalidationTracker().createLiveData(new String[] {"RentData"}, false, new Callable<List<RentData>>() {
            @Override
            public List<RentData> call() throws Exception {
                // maybeCopy set to false returns the live cursor rather than a copy, and null
                // passes no cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                // The try makes sure the cursor closes even when a column lookup or a converter
                // throws.
                try {
                    // Column indexes are looked up by name once per run, not once per row, so the
                    // mapping does not depend on the table's column order. getColumnIndexOrThrow
                    // throws if a column is missing; for example, a table without FuelSaved fails
                    // the whole load.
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
                    final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentStatus");
                    final int _cursorIndexOfReservationStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationStartDateTime");
                    final int _cursorIndexOfReservationStopDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationStopDateTime");
                    final int _cursorIndexOfReservationCancelDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationCancelDateTime");
                    final int _cursorIndexOfReservationConsumedDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ReservationConsumedDateTime");
                    final int _cursorIndexOfNextReservationExtensionPossibleDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "NextReservationExtensionPossibleDateTime");
                    final int _cursorIndexOfPaymentStartDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "PaymentStartDateTime");
                    final int _cursorIndexOfUserStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UserStartTime");
                    final int _cursorIndexOfUserStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UserStopTime");
                    final int _cursorIndexOfUserTimeInMin = CursorUtil.getColumnIndexOrThrow(_cursor, "UserTimeInMin");
                    final int _cursorIndexOfCurrentDateTimeLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "CurrentDateTimeLocal");
                    final int _cursorIndexOfUsageTimeInSec = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageTimeInSec");
                    final int _cursorIndexOfUsageFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageFuel");
                    final int _cursorIndexOfUsageDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageDistance");
                    final int _cursorIndexOfUserDistanceInKm = CursorUtil.getColumnIndexOrThrow(_cursor, "UserDistanceInKm");
                    final int _cursorIndexOfUsageCost = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCost");
                    final int _cursorIndexOfUsageCostWithoutDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostWithoutDiscount");
                    final int _cursorIndexOfUsageStartLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStartLocation");
                    final int _cursorIndexOfUsageStopLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageStopLocation");
                    final int _cursorIndexOfEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "EncryptionKey");
                    final int _cursorIndexOfObjInputMap = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjInputMap");
                    final int _cursorIndexOfMoneyBoxPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "MoneyBoxPayment");
                    final int _cursorIndexOfBTData = CursorUtil.getColumnIndexOrThrow(_cursor, "BTData");
                    final int _cursorIndexOfDynamicFare = CursorUtil.getColumnIndexOrThrow(_cursor, "DynamicFare");
                    final int _cursorIndexOfDrivingStyleSummaryNote = CursorUtil.getColumnIndexOrThrow(_cursor, "DrivingStyleSummaryNote");
                    final int _cursorIndexOfDrivingStyleSummaryDescriptionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "DrivingStyleSummaryDescriptionCode");
                    final int _cursorIndexOfDrivingStyleMoneyBoxDepositDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "DrivingStyleMoneyBoxDepositDiscount");
                    final int _cursorIndexOfOpenabilityStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "OpenabilityStatus");
                    final int _cursorIndexOfTimeToLeave = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeToLeave");
                    final int _cursorIndexOfUserDrivingTimeInMin = CursorUtil.getColumnIndexOrThrow(_cursor, "UserDrivingTimeInMin");
                    final int _cursorIndexOfUserParkingTimeInMin = CursorUtil.getColumnIndexOrThrow(_cursor, "UserParkingTimeInMin");
                    final int _cursorIndexOfFuelCostUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelCostUnit");
                    final int _cursorIndexOfFuelMaintenanceCostUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelMaintenanceCostUnit");
                    final int _cursorIndexOfOverlimitUsageDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "OverlimitUsageDistance");
                    final int _cursorIndexOfCO2Saved = CursorUtil.getColumnIndexOrThrow(_cursor, "CO2Saved");
                    final int _cursorIndexOfFuelSaved = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelSaved");
                    // The list is sized from the row count to avoid regrowth; an empty table
                    // yields an empty list, not null.
                    final List<RentData> _result = new ArrayList<RentData>(_cursor.getCount());
                    // The cursor starts before the first row, so the first moveToNext lands on row
                    // 0, and the loop ends when moveToNext returns false.
                    while(_cursor.moveToNext()) {
                        // Each row becomes a new RentData built with its no-argument constructor
                        // and filled field by field, mirroring bind() above.
                        final RentData _item = new RentData();
                        // The ids and names come back in the same order bind() wrote them; ids
                        // here are read with getInt.
                        _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
                        _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
                        _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
                        _item.MasterObjId = _cursor.getInt(_cursorIndexOfMasterObjId);
                        _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
                        _item.MasterObjName = _cursor.getString(_cursorIndexOfMasterObjName);
                        _item.PaymentType = _cursor.getInt(_cursorIndexOfPaymentType);
                        _item.PaymentKind = _cursor.getInt(_cursorIndexOfPaymentKind);

                        final String _tmpCurrentDateTime;
                        _tmpCurrentDateTime = _cursor.getString(_cursorIndexOfCurrentDateTime);
                        // The stored text goes back through DateConverter.fromDbString; a NULL
                        // column yields a null string, which is passed on as it is.
                        _item.CurrentDateTime = DateConverter.fromDbString(_tmpCurrentDateTime);

                        final int _tmpIsConsumed = _cursor.getInt(_cursorIndexOfIsConsumed);
                        // Any nonzero value counts as true, so the 1 written by bind() reads back
                        // as true and 0 reads back as false.
                        _item.IsConsumed = _tmpIsConsumed != 0;

                        final int _tmpIsReservationConsumed = _cursor.getInt(_cursorIndexOfIsReservationConsumed);
                        _item.IsReservationConsumed = _tmpIsReservationConsumed != 0;

                        _item.TypeMask = _cursor.getInt(_cursorIndexOfTypeMask);

                        final int _tmpIsRemovable = _cursor.getInt(_cursorIndexOfIsRemovable);
                        _item.IsRemovable = _tmpIsRemovable != 0;

                        _item.FareKind = _cursor.getInt(_cursorIndexOfFareKind);

                        final int _tmpCanSwitchBetweenPrivateAndCorporate = _cursor.getInt(_cursorIndexOfCanSwitchBetweenPrivateAndCorporate);
                        _item.CanSwitchBetweenPrivateAndCorporate = _tmpCanSwitchBetweenPrivateAndCorporate != 0;

                        final String _tmpUsageStartDateTime;
                        _tmpUsageStartDateTime = _cursor.getString(_cursorIndexOfUsageStartDateTime);
                        _item.UsageStartDateTime = DateConverter.fromDbString(_tmpUsageStartDateTime);

                        final String _tmpUsageStopDateTime;
                        _tmpUsageStopDateTime = _cursor.getString(_cursorIndexOfUsageStopDateTime);
                        _item.UsageStopDateTime = DateConverter.fromDbString(_tmpUsageStopDateTime);

                        _item.ReservationApprovalStatus = _cursor.getInt(_cursorIndexOfReservationApprovalStatus);
                        // ServiceOrderId is read with getLong, unlike the ids above, which use
                        // getInt; each getter matches the type of its field.
                        _item.ServiceOrderId = _cursor.getLong(_cursorIndexOfServiceOrderId);
                        _item.PaymentStatus = _cursor.getInt(_cursorIndexOfPaymentStatus);

                        final String _tmpReservationStartDateTime;
                        _tmpReservationStartDateTime = _cursor.getString(_cursorIndexOfReservationStartDateTime);
                        _item.ReservationStartDateTime = DateConverter.fromDbString(_tmpReservationStartDateTime);

                        final String _tmpReservationStopDateTime;
                        _tmpReservationStopDateTime = _cursor.getString(_cursorIndexOfReservationStopDateTime);
                        _item.ReservationStopDateTime = DateConverter.fromDbString(_tmpReservationStopDateTime);

                        final String _tmpReservationCancelDateTime;
                        _tmpReservationCancelDateTime = _cursor.getString(_cursorIndexOfReservationCancelDateTime);
                        _item.ReservationCancelDateTime = DateConverter.fromDbString(_tmpReservationCancelDateTime);

                        final String _tmpReservationConsumedDateTime;
                        _tmpReservationConsumedDateTime = _cursor.getString(_cursorIndexOfReservationConsumedDateTime);
                        _item.ReservationConsumedDateTime = DateConverter.fromDbString(_tmpReservationConsumedDateTime);

                        final String _tmpNextReservationExtensionPossibleDateTime;
                        _tmpNextReservationExtensionPossibleDateTime = _cursor.getString(_cursorIndexOfNextReservationExtensionPossibleDateTime);
                        _item.NextReservationExtensionPossibleDateTime = DateConverter.fromDbString(_tmpNextReservationExtensionPossibleDateTime);

                        final String _tmpPaymentStartDateTime;
                        _tmpPaymentStartDateTime = _cursor.getString(_cursorIndexOfPaymentStartDateTime);
                        _item.PaymentStartDateTime = DateConverter.fromDbString(_tmpPaymentStartDateTime);

                        final String _tmpUserStartTime;
                        _tmpUserStartTime = _cursor.getString(_cursorIndexOfUserStartTime);
                        _item.UserStartTime = DateConverter.fromDbString(_tmpUserStartTime);

                        final String _tmpUserStopTime;
                        _tmpUserStopTime = _cursor.getString(_cursorIndexOfUserStopTime);
                        _item.UserStopTime = DateConverter.fromDbString(_tmpUserStopTime);

                        // UserTimeInMin is read as an int, even though bind() wrote it through
                        // bindLong.
                        _item.UserTimeInMin = _cursor.getInt(_cursorIndexOfUserTimeInMin);

                        final String _tmpCurrentDateTimeLocal;
                        _tmpCurrentDateTimeLocal = _cursor.getString(_cursorIndexOfCurrentDateTimeLocal);
                        _item.CurrentDateTimeLocal = DateConverter.fromDbString(_tmpCurrentDateTimeLocal);

                        // The usage figures and costs are read as longs, except UserDistanceInKm,
                        // which uses getInt.
                        _item.UsageTimeInSec = _cursor.getLong(_cursorIndexOfUsageTimeInSec);
                        _item.UsageFuel = _cursor.getLong(_cursorIndexOfUsageFuel);
                        _item.UsageDistance = _cursor.getLong(_cursorIndexOfUsageDistance);
                        _item.UserDistanceInKm = _cursor.getInt(_cursorIndexOfUserDistanceInKm);
                        _item.UsageCost = _cursor.getLong(_cursorIndexOfUsageCost);
                        _item.UsageCostWithoutDiscount = _cursor.getLong(_cursorIndexOfUsageCostWithoutDiscount);
                        // The locations and EncryptionKey come back unchanged; a NULL column reads
                        // as null.
                        _item.UsageStartLocation = _cursor.getString(_cursorIndexOfUsageStartLocation);
                        _item.UsageStopLocation = _cursor.getString(_cursorIndexOfUsageStopLocation);
                        _item.EncryptionKey = _cursor.getString(_cursorIndexOfEncryptionKey);


                        final String _tmpObjInputMap;
                        _tmpObjInputMap = _cursor.getString(_cursorIndexOfObjInputMap);
                        // The JSON text is turned back into objects by the same converters that
                        // produced it in bind().
                        _item.ObjInputMap = ObjInputMapConverter.fromJson(_tmpObjInputMap);

                        _item.MoneyBoxPayment = _cursor.getLong(_cursorIndexOfMoneyBoxPayment);

                        final String _tmpBTData;
                        _tmpBTData = _cursor.getString(_cursorIndexOfBTData);
                        _item.BTData = BtCarControlServiceDataListConverter.fromJson(_tmpBTData);

                        final String _tmpDynamicFare;
                        _tmpDynamicFare = _cursor.getString(_cursorIndexOfDynamicFare);
                        _item.DynamicFare = DynamicFareConverter.fromJson(_tmpDynamicFare);

                        // isNull is checked first because getInt returns a primitive and can never
                        // yield null; this keeps a missing note as null rather than a number.
                        if (_cursor.isNull(_cursorIndexOfDrivingStyleSummaryNote)) {
                            _item.DrivingStyleSummaryNote = null;
                        } else {
                            _item.DrivingStyleSummaryNote = _cursor.getInt(_cursorIndexOfDrivingStyleSummaryNote);
                        }

                        // The remaining driving-style, status, time and savings columns are read
                        // with the same int or long split that their fields use.
                        _item.DrivingStyleSummaryDescriptionCode = _cursor.getInt(_cursorIndexOfDrivingStyleSummaryDescriptionCode);
                        _item.DrivingStyleMoneyBoxDepositDiscount = _cursor.getLong(_cursorIndexOfDrivingStyleMoneyBoxDepositDiscount);
                        _item.OpenabilityStatus = _cursor.getInt(_cursorIndexOfOpenabilityStatus);

                        final String _tmpTimeToLeave;
                        _tmpTimeToLeave = _cursor.getString(_cursorIndexOfTimeToLeave);
                        _item.TimeToLeave = DateConverter.fromDbString(_tmpTimeToLeave);

                        _item.UserDrivingTimeInMin = _cursor.getInt(_cursorIndexOfUserDrivingTimeInMin);
                        _item.UserParkingTimeInMin = _cursor.getInt(_cursorIndexOfUserParkingTimeInMin);
                        _item.FuelCostUnit = _cursor.getLong(_cursorIndexOfFuelCostUnit);
                        _item.FuelMaintenanceCostUnit = _cursor.getLong(_cursorIndexOfFuelMaintenanceCostUnit);
                        _item.OverlimitUsageDistance = _cursor.getLong(_cursorIndexOfOverlimitUsageDistance);
                        _item.CO2Saved = _cursor.getLong(_cursorIndexOfCO2Saved);
                        _item.FuelSaved = _cursor.getLong(_cursorIndexOfFuelSaved);

                        // Each mapped row is appended in cursor order.
                        _result.add(_item);
                    }
                    // A new list is built on every run, so each LiveData emission carries its own
                    // list.
                    return _result;
                } finally {
                    // The cursor is closed on every path, but the pooled query stays held for
                    // later runs.
                    _cursor.close();
                }
            }

            // Releases the pooled query only when this callable is finalized, because no single
            // run owns it; until then, the query stays out of the pool.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
