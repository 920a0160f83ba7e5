/*
 * Stores, replaces, deletes and reads ServiceOrder rows in one SQLite table through Room, turning
 * each entity field into a column value and back. Writes go through a shared insertion adapter or
 * a shared delete statement, each run inside its own transaction so a failure rolls back the whole
 * call. Reads map each cursor row to a new ServiceOrder, decoding dates, id lists, problems and
 * booleans through the same converters used when binding. load returns LiveData that re-runs its
 * query while observed and the table changes, while getById runs once on the calling thread.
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
import common.converters.LongListConverter;
import app.converters.ServiceProblemsConverter;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;

/**
 * Implements ServiceOrderDao over a single RoomDatabase; every method checks that no suspending
 * transaction is open before it touches the database.
 */
public final class ServiceOrderDao2 implements ServiceOrderDao {

    /**
     * Database all statements run on; also supplies the transactions and the invalidation tracker
     * used by load.
     */
    private final RoomDatabase __db;
    /**
     * Reused for insert and insertAll; its query lists fourteen columns whose order fixes the
     * parameter indexes used in bind.
     */
    private final EntityInsertionAdapter<ServiceOrder> __insertionAdapterOfServiceOrder;
    /**
     * Statement that empties the table, acquired and released around each delete call so it can be
     * reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Builds both shared statements from the given database; nothing is executed until a DAO
     * method is called.
     */
    public ServiceOrderDao2(final RoomDatabase database) {
        this.__db = database;
        // Binds one entity per execution; a row whose key matches an existing one replaces it
        // instead of failing.
        __insertionAdapterOfServiceOrder = new EntityInsertionAdapter<ServiceOrder>(database) {
            @Override
            public String createQuery() {
                // The order of the fourteen names here must match parameter indexes 1 to 14 in
                // bind, or values land in the wrong columns.
                return "INSERT OR REPLACE INTO `ServiceOrder` (`id`,`obj_id`,`operator_id`,`status`,`service_man_id`,`max_planned_time`,`realization_time`,`vehicle_element`,`activate`,`inactivate`,`problem_ids`,`problems`,`cost_of_processing`,`creation_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ServiceOrder value) {
                // Each nullable field binds SQL NULL when absent, so a missing value is stored as
                // NULL rather than a zero or an empty string.
                if (value.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.id);
                }
                if (value.obj_id == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.obj_id);
                }
                if (value.operator_id == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.operator_id);
                }
                if (value.status == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.status);
                }
                if (value.service_man_id == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.service_man_id);
                }
                // Dates are stored as the text DateConverter produces and read back with
                // stringToDate; a null result binds NULL.
                final String __tmp;
                __tmp = DateConverter.dateToString(value.max_planned_time);
                if (__tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, __tmp);
                }
                final String __tmp_1;
                __tmp_1 = DateConverter.dateToString(value.realization_time);
                if (__tmp_1 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, __tmp_1);
                }
                if (value.vehicle_element == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, value.vehicle_element);
                }
                // Booleans become 1 for true, 0 for false and NULL for null, for example activate
                // = false binds 0 at index 9.
                final Integer __tmp_2;
                if (value.activate == null) {
                    __tmp_2 = null;
                } else {
                    __tmp_2 = value.activate ? 1 : 0;
                }
                if (__tmp_2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, __tmp_2);
                }
                final Integer __tmp_3;
                if (value.inactivate == null) {
                    __tmp_3 = null;
                } else {
                    __tmp_3 = value.inactivate ? 1 : 0;
                }
                if (__tmp_3 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, __tmp_3);
                }
                // The id list is stored as a single text column produced by LongListConverter.
                final String __tmp_4;
                __tmp_4 = LongListConverter.listToString(value.problem_ids);
                if (__tmp_4 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, __tmp_4);
                }
                final String __tmp_5;
                // Problems are stored as JSON text from ServiceProblemsConverter and decoded with
                // fromJson on read.
                __tmp_5 = ServiceProblemsConverter.toJson(value.problems);
                if (__tmp_5 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, __tmp_5);
                }
                // Stored with bindDouble; both readers get it back with getFloat.
                if (value.cost_of_processing == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindDouble(13, value.cost_of_processing);
                }
                final String __tmp_6;
                __tmp_6 = DateConverter.dateToString(value.creation_time);
                if (__tmp_6 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, __tmp_6);
                }
            }
        };
        // Takes no parameters, so one compiled statement can be shared by every delete call.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ServiceOrder";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<? extends ServiceOrder> items) {
        // Guards against running this blocking call while a suspending transaction is open.
        __db.assertNotSuspendingTransaction();
        // One transaction for the whole list, so either every item is written or, if one fails,
        // none is.
        __db.beginTransaction();
        try {
            __insertionAdapterOfServiceOrder.insert(items);
            // Must run before endTransaction; otherwise endTransaction rolls back everything
            // written above.
            __db.setTransactionSuccessful();
        } finally {
            // Ends the transaction even when insert throws, which then discards the partial write.
            __db.endTransaction();
        }
    }

    @Override
    public void deleteNotInIds(final List<Long> ids) {
        __db.assertNotSuspendingTransaction();
        // The statement text depends on the list length, so it is built per call rather than
        // shared.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM ServiceOrder WHERE id not in (");
        final int _inputSize = ids.size();
        // Appends one comma-separated placeholder per id, for example ids [3, 7, 9] gives "DELETE
        // FROM ServiceOrder WHERE id not in (?,?,?)".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled before the transaction starts; binding happens on this statement directly.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binds in list order starting at index 1, so with [3, 7, 9] index 1 gets 3, index 2 gets
        // 7 and index 3 gets 9.
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Runs the delete in a transaction so it commits only when setTransactionSuccessful is
        // reached.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final ServiceOrder item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfServiceOrder.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ServiceOrder getById(final long id) {
        final String _sql = "SELECT * FROM ServiceOrder WHERE id = ?";
        // Acquires a pooled query with one argument slot; it is returned to the pool in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // Queries without cancellation support and without an extra transaction.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each lookup throws if the column is missing from the result, so a schema without any
            // of these fourteen columns fails here before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "obj_id");
            final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_id");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfServiceManId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_man_id");
            final int _cursorIndexOfMaxPlannedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "max_planned_time");
            final int _cursorIndexOfRealizationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "realization_time");
            final int _cursorIndexOfVehicleElement = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_element");
            final int _cursorIndexOfActivate = CursorUtil.getColumnIndexOrThrow(_cursor, "activate");
            final int _cursorIndexOfInactivate = CursorUtil.getColumnIndexOrThrow(_cursor, "inactivate");
            final int _cursorIndexOfProblemIds = CursorUtil.getColumnIndexOrThrow(_cursor, "problem_ids");
            final int _cursorIndexOfProblems = CursorUtil.getColumnIndexOrThrow(_cursor, "problems");
            final int _cursorIndexOfCostOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_of_processing");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
            final ServiceOrder _result;
            // Only the first row is read; if the cursor is empty, the result stays null.
            if (_cursor.moveToFirst()) {
                _result = new ServiceOrder();
                // Numeric columns are checked with isNull first, because getLong would return 0
                // for NULL and hide a missing value.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                // getString returns null for a NULL column, so text fields need no separate check.
                _result.obj_id = _cursor.getString(_cursorIndexOfObjId);
                _result.operator_id = _cursor.getString(_cursorIndexOfOperatorId);
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _result.status = null;
                } else {
                    _result.status = _cursor.getShort(_cursorIndexOfStatus);
                }
                _result.service_man_id = _cursor.getString(_cursorIndexOfServiceManId);
                // The column text is passed straight to the converter; a NULL column hands it
                // null.
                _result.max_planned_time = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfMaxPlannedTime));
                _result.realization_time = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfRealizationTime));
                if (_cursor.isNull(_cursorIndexOfVehicleElement)) {
                    _result.vehicle_element = null;
                } else {
                    _result.vehicle_element = _cursor.getShort(_cursorIndexOfVehicleElement);
                }
                // Reads the stored integer, keeping NULL as null so the Boolean can stay unset.
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfActivate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfActivate);
                }
                // Any non-zero value reads as true, for example 1 or 2 both give true and 0 gives
                // false.
                _result.activate = _tmp_2 == null ? null : _tmp_2 != 0;
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfInactivate)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfInactivate);
                }
                _result.inactivate = _tmp_3 == null ? null : _tmp_3 != 0;
                // Decodes the same text format listToString wrote into a list of ids.
                _result.problem_ids = LongListConverter.stringToList(_cursor.getString(_cursorIndexOfProblemIds));
                _result.problems = ServiceProblemsConverter.fromJson(_cursor.getString(_cursorIndexOfProblems));
                if (_cursor.isNull(_cursorIndexOfCostOfProcessing)) {
                    _result.cost_of_processing = null;
                } else {
                    _result.cost_of_processing = _cursor.getFloat(_cursorIndexOfCostOfProcessing);
                }
                _result.creation_time = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfCreationTime));
            } else {
                // No row with this id, so the caller receives null rather than an empty entity.
                _result = null;
            }
            return _result;
        } finally {
            // Closes the cursor and releases the pooled query whether mapping succeeded or threw.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete() {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement; it must be returned with release after use.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after the transaction ends so the next delete can reuse the same statement.
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public LiveData<List<ServiceOrder>> load() {
        final String _sql = "SELECT * FROM ServiceOrder ORDER BY id ASC";
        // Zero arguments; this one query object is reused by every re-run of the callable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches only the ServiceOrder table, so writes there trigger a fresh query while the
        // LiveData is observed.
        return __db.getInvalidationTracker().createLiveData(new String[]{"ServiceOrder"}, false, new Callable<List<ServiceOrder>>() {
            @Override
            public List<ServiceOrder> call() throws Exception {
                // Runs each time the LiveData refreshes; the cursor is closed after each run, but
                // the statement is kept for the next one.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "obj_id");
                    final int _cursorIndexOfOperatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_id");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfServiceManId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_man_id");
                    final int _cursorIndexOfMaxPlannedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "max_planned_time");
                    final int _cursorIndexOfRealizationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "realization_time");
                    final int _cursorIndexOfVehicleElement = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle_element");
                    final int _cursorIndexOfActivate = CursorUtil.getColumnIndexOrThrow(_cursor, "activate");
                    final int _cursorIndexOfInactivate = CursorUtil.getColumnIndexOrThrow(_cursor, "inactivate");
                    final int _cursorIndexOfProblemIds = CursorUtil.getColumnIndexOrThrow(_cursor, "problem_ids");
                    final int _cursorIndexOfProblems = CursorUtil.getColumnIndexOrThrow(_cursor, "problems");
                    final int _cursorIndexOfCostOfProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "cost_of_processing");
                    final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creation_time");
                    // Sized from the row count so the list does not grow while rows are added.
                    final List<ServiceOrder> _result = new ArrayList<ServiceOrder>(_cursor.getCount());
                    // Builds one new ServiceOrder per row, with the same per-column rules as
                    // getById; an empty table yields an empty list, not null.
                    while (_cursor.moveToNext()) {
                        final ServiceOrder _item;
                        _item = new ServiceOrder();
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _item.id = null;
                        } else {
                            _item.id = _cursor.getLong(_cursorIndexOfId);
                        }
                        _item.obj_id = _cursor.getString(_cursorIndexOfObjId);
                        _item.operator_id = _cursor.getString(_cursorIndexOfOperatorId);
                        if (_cursor.isNull(_cursorIndexOfStatus)) {
                            _item.status = null;
                        } else {
                            _item.status = _cursor.getShort(_cursorIndexOfStatus);
                        }
                        _item.service_man_id = _cursor.getString(_cursorIndexOfServiceManId);
                        _item.max_planned_time = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfMaxPlannedTime));
                        _item.realization_time = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfRealizationTime));
                        if (_cursor.isNull(_cursorIndexOfVehicleElement)) {
                            _item.vehicle_element = null;
                        } else {
                            _item.vehicle_element = _cursor.getShort(_cursorIndexOfVehicleElement);
                        }
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfActivate)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfActivate);
                        }
                        _item.activate = _tmp_2 == null ? null : _tmp_2 != 0;
                        final Integer _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfInactivate)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getInt(_cursorIndexOfInactivate);
                        }
                        _item.inactivate = _tmp_3 == null ? null : _tmp_3 != 0;
                        _item.problem_ids = LongListConverter.stringToList(_cursor.getString(_cursorIndexOfProblemIds));
                        _item.problems = ServiceProblemsConverter.fromJson(_cursor.getString(_cursorIndexOfProblems));
                        if (_cursor.isNull(_cursorIndexOfCostOfProcessing)) {
                            _item.cost_of_processing = null;
                        } else {
                            _item.cost_of_processing = _cursor.getFloat(_cursorIndexOfCostOfProcessing);
                        }
                        _item.creation_time = DateConverter.stringToDate(_cursor.getString(_cursorIndexOfCreationTime));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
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
