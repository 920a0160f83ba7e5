/*
 * Stores and reads two tables with SQLite through Room: event rows in ClientSimpleEventData and
 * rule rows in DbEventData. Writes either bind whole entities into INSERT OR REPLACE statements or
 * delete rows: all of a table through a reusable shared statement, or a chosen set through a
 * statement compiled per call. get, getLatestVersion and count read synchronously on the calling
 * thread. load and observeRules return LiveData that Room re-queries when the watched table
 * changes, so every write here reaches those observers. Dates pass through DateConverter as text
 * both ways, and booleans are stored as 1 or 0.
 */
package pl.cysavo.pda.android.shared.dao;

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

import app.dao.EventDao;
import common.converters.DateConverter;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.DbEventData;

/**
 * Room implementation of EventDao over the ClientSimpleEventData (events) and DbEventData (event rules)
 * tables. Each write runs in its own transaction.
 */
public final class EventDao_Impl implements EventDao {
  /**
   * Database handle shared by all statements. Its invalidation tracker is what lets the LiveData
   * queries notice writes made through this object.
   */
  private final RoomDatabase __db;

  /**
   * Binds one ClientSimpleEventData per execution. The same compiled insert is reused for every
   * item of a list.
   */
  private final EntityInsertionAdapter<ClientSimpleEventData> __insertionAdapterOfClientSimpleEventData;

  /**
   * Reusable statement that empties the events table. It is acquired and released around each
   * deleteClientEvents call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteClientEvents;

  /**
   * Binds one DbEventData per execution. Rules keep their own insert with 61 columns.
   */
  private final EntityInsertionAdapter<DbEventData> __insertionAdapterOfDbEventData;

  /**
   * Reusable statement that empties the rules table, used only by deleteRules.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRules;

  /**
   * Builds all four statements up front. Their SQL is compiled by Room when first acquired, not
   * here.
   */
  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientSimpleEventData = new EntityInsertionAdapter<ClientSimpleEventData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes with an existing key overwrite it instead of
        // failing. The 35 column names and 35 placeholders must stay in the same order as the bind
        // indexes below.
        return "INSERT OR REPLACE INTO `ClientSimpleEventData` (`ObjId`,`StartTime`,`StopTime`,`EventName`,`DisplayedEventName`,`Action`,`HasRuleAreas`,`IsChecked`,`StartRecId`,`StopRecId`,`RuleId`,`Lon`,`Lat`,`ChangeId`,`NewEventRecId`,`EventExternalName`,`LastChange`,`LastCheckTime`,`LastCheckUserName`,`RuleType`,`AnalogConditionValueRelation`,`RoadSpeedLimit`,`EventSpeed`,`GpsSpeed`,`IsArchived`,`IsCorridorInside`,`Owner`,`UserId`,`ObjName`,`IsSelected`,`StartRec`,`StopRec`,`PosName`,`EventTypes`,`StartSensorRota`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientSimpleEventData value) {
        // Placeholder indexes start at 1, so the first column, ObjId, is index 1.
        stmt.bindLong(1, value.ObjId);
        // Dates are stored as the text DateConverter.format returns. A null result becomes SQL
        // NULL, and get and load turn the text back with DateConverter.parse.
        final String _tmpStartTime = DateConverter.format(value.StartTime);
        if (_tmpStartTime == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmpStartTime);
        }
        final String _tmpStopTime = DateConverter.format(value.StopTime);
        if (_tmpStopTime == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmpStopTime);
        }
        // Each nullable string is bound as NULL or as text, because bindString is not used for
        // null values.
        if (value.EventName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.EventName);
        }
        if (value.DisplayedEventName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.DisplayedEventName);
        }
        // Integer fields are widened to long for bindLong. They are read back with getInt, so
        // values stay within int range.
        stmt.bindLong(6, value.Action);
        // Booleans are stored as 1 or 0. The readers turn any non-zero value back into true.
        stmt.bindLong(7, value.HasRuleAreas ? 1 : 0);
        stmt.bindLong(8, value.IsChecked ? 1 : 0);
        stmt.bindLong(9, value.StartRecId);
        stmt.bindLong(10, value.StopRecId);
        stmt.bindLong(11, value.RuleId);
        // Lon and Lat are whole numbers here and read back with getInt at the same columns.
        stmt.bindLong(12, value.Lon);
        stmt.bindLong(13, value.Lat);
        stmt.bindLong(14, value.ChangeId);
        stmt.bindLong(15, value.NewEventRecId);
        if (value.EventExternalName == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.EventExternalName);
        }
        final String _tmpLastChange = DateConverter.format(value.LastChange);
        if (_tmpLastChange == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmpLastChange);
        }
        final String _tmpLastCheckTime = DateConverter.format(value.LastCheckTime);
        if (_tmpLastCheckTime == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmpLastCheckTime);
        }
        if (value.LastCheckUserName == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.LastCheckUserName);
        }
        stmt.bindLong(20, value.RuleType);
        stmt.bindLong(21, value.AnalogConditionValueRelation);
        stmt.bindLong(22, value.RoadSpeedLimit);
        stmt.bindLong(23, value.EventSpeed);
        stmt.bindLong(24, value.GpsSpeed);
        stmt.bindLong(25, value.IsArchived ? 1 : 0);
        stmt.bindLong(26, value.IsCorridorInside ? 1 : 0);
        stmt.bindLong(27, value.Owner);
        stmt.bindLong(28, value.UserId);
        if (value.ObjName == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.ObjName);
        }
        // IsSelected is stored with the row like every other flag, so a selection state survives
        // in the table.
        stmt.bindLong(30, value.IsSelected ? 1 : 0);
        if (value.StartRec == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.StartRec);
        }
        if (value.StopRec == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.StopRec);
        }
        if (value.PosName == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.PosName);
        }
        if (value.EventTypes == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.EventTypes);
        }
        // Index 35 matches StartSensorRota, the last name in the column list. A new column needs a
        // name, a placeholder and a bind at the same position.
        stmt.bindLong(35, value.StartSensorRota);
      }
    };
    // This DELETE has no WHERE clause, so every event row goes.
    this.__preparedStmtOfDeleteClientEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ClientSimpleEventData";
      }
    };
    this.__insertionAdapterOfDbEventData = new EntityInsertionAdapter<DbEventData>(__db) {
      @Override
      public String createQuery() {
        // Same pattern as the events insert, with 61 names matching 61 placeholders and bind
        // indexes 1 to 61.
        return "INSERT OR REPLACE INTO `DbEventData` (`EventId`,`EventObjId`,`EventGroupId`,`EventCompanyId`,`EventObjHardware`,`EventType`,`EventAction`,`EventName`,`ComplementaryEventName`,`EventNote`,`EventLongitude`,`EventLatitude`,`EventIdent`,`EventSpeed`,`EventSpeedRelation`,`EventDist`,`EventSensorBin`,`EventState`,`EventValidityFromDate`,`EventValidityToDate`,`EventValidityInDaysOfWeek`,`EventValidityInGeoArea`,`EventValidityFromTime`,`EventValidityToTime`,`EventValidityTimeMode`,`EventInsertTime`,`EventComboPointId`,`EventComboPointGroupId`,`EventUserId`,`EventInterval`,`EventOwner`,`EventExecutionPriority`,`EventIdlePeriod`,`SignalTypeId`,`EventPriority`,`EventUpDownContinue`,`MessageText`,`CreatedBy`,`SmsMessageText`,`ComplSmsMessageText`,`EmailMessageText`,`ComplEMailMessageText`,`EventAnalysisHistoryPeriod`,`EventValiditySensors`,`EventCreationSource`,`EventIdlePeriodEventRecMode`,`EventAutoEndPeriod`,`EventAnalogStopTolerance`,`EventSensorBinOperator`,`EventAnalysisHistoryPeriodType`,`EventSensorBinInputMaskOperationMode`,`EventGenerationModeMask`,`EventValidityScript`,`IsEventValidityScriptValid`,`EventExternalName`,`PreventTypeMessageProcessing`,`SuccessorEventId`,`PredecessorEventId`,`EventRecPriority`,`EventValidityScriptExecutionMode`,`EventNavServerType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbEventData value) {
        // EventId is column 1, and deleteByRuleIds removes rows by this column.
        stmt.bindLong(1, value.EventId);
        stmt.bindLong(2, value.EventObjId);
        stmt.bindLong(3, value.EventGroupId);
        stmt.bindLong(4, value.EventCompanyId);
        stmt.bindLong(5, value.EventObjHardware);
        stmt.bindLong(6, value.EventType);
        stmt.bindLong(7, value.EventAction);
        if (value.EventName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.EventName);
        }
        if (value.ComplementaryEventName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.ComplementaryEventName);
        }
        if (value.EventNote == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.EventNote);
        }
        stmt.bindLong(11, value.EventLongitude);
        stmt.bindLong(12, value.EventLatitude);
        if (value.EventIdent == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.EventIdent);
        }
        stmt.bindLong(14, value.EventSpeed);
        stmt.bindLong(15, value.EventSpeedRelation);
        // EventDist is the only real-valued column and is bound as a double. The reader takes it
        // back with getDouble.
        stmt.bindDouble(16, value.EventDist);
        if (value.EventSensorBin == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.EventSensorBin);
        }
        stmt.bindLong(18, value.EventState);
        // Only the date columns go through DateConverter. The time-of-day columns below are stored
        // as the strings given.
        final String _tmpEventValidityFromDate = DateConverter.format(value.EventValidityFromDate);
        if (_tmpEventValidityFromDate == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmpEventValidityFromDate);
        }
        final String _tmpEventValidityToDate = DateConverter.format(value.EventValidityToDate);
        if (_tmpEventValidityToDate == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmpEventValidityToDate);
        }
        if (value.EventValidityInDaysOfWeek == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.EventValidityInDaysOfWeek);
        }
        if (value.EventValidityInGeoArea == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.EventValidityInGeoArea);
        }
        // EventValidityFromTime and EventValidityToTime are stored unchanged as text, without
        // conversion.
        if (value.EventValidityFromTime == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.EventValidityFromTime);
        }
        if (value.EventValidityToTime == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.EventValidityToTime);
        }
        stmt.bindLong(25, value.EventValidityTimeMode);
        final String _tmpEventInsertTime = DateConverter.format(value.EventInsertTime);
        if (_tmpEventInsertTime == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmpEventInsertTime);
        }
        stmt.bindLong(27, value.EventComboPointId);
        stmt.bindLong(28, value.EventComboPointGroupId);
        stmt.bindLong(29, value.EventUserId);
        stmt.bindLong(30, value.EventInterval);
        stmt.bindLong(31, value.EventOwner);
        stmt.bindLong(32, value.EventExecutionPriority);
        stmt.bindLong(33, value.EventIdlePeriod);
        stmt.bindLong(34, value.SignalTypeId);
        stmt.bindLong(35, value.EventPriority);
        stmt.bindLong(36, value.EventUpDownContinue);
        if (value.MessageText == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.MessageText);
        }
        if (value.CreatedBy == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.CreatedBy);
        }
        if (value.SmsMessageText == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.SmsMessageText);
        }
        if (value.ComplSmsMessageText == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.ComplSmsMessageText);
        }
        if (value.EmailMessageText == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.EmailMessageText);
        }
        if (value.ComplEMailMessageText == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.ComplEMailMessageText);
        }
        stmt.bindLong(43, value.EventAnalysisHistoryPeriod);
        if (value.EventValiditySensors == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.EventValiditySensors);
        }
        stmt.bindLong(45, value.EventCreationSource);
        stmt.bindLong(46, value.EventIdlePeriodEventRecMode);
        stmt.bindLong(47, value.EventAutoEndPeriod);
        stmt.bindLong(48, value.EventAnalogStopTolerance);
        stmt.bindLong(49, value.EventSensorBinOperator);
        stmt.bindLong(50, value.EventAnalysisHistoryPeriodType);
        stmt.bindLong(51, value.EventSensorBinInputMaskOperationMode);
        stmt.bindLong(52, value.EventGenerationModeMask);
        if (value.EventValidityScript == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindString(53, value.EventValidityScript);
        }
        // The two flags in this table, this one and PreventTypeMessageProcessing, use the same 1
        // or 0 encoding as the event booleans.
        stmt.bindLong(54, value.IsEventValidityScriptValid ? 1 : 0);
        if (value.EventExternalName == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindString(55, value.EventExternalName);
        }
        stmt.bindLong(56, value.PreventTypeMessageProcessing ? 1 : 0);
        stmt.bindLong(57, value.SuccessorEventId);
        stmt.bindLong(58, value.PredecessorEventId);
        stmt.bindLong(59, value.EventRecPriority);
        stmt.bindLong(60, value.EventValidityScriptExecutionMode);
        // Index 61 closes the list at EventNavServerType, the last column of the rules insert.
        stmt.bindLong(61, value.EventNavServerType);
      }
    };
    // Like the events delete, this removes every rule row.
    this.__preparedStmtOfDeleteRules = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DbEventData";
      }
    };
  }

  @Override
  public void insertClientEvents(List<? extends ClientSimpleEventData> events) {
    // Room rejects this blocking call when it is made from inside a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in under one transaction. Either every row is written or, on an
    // exception, none is.
    __db.beginTransaction();
    try {
      // Binds and executes the insert once per element, in list order. A later element with the
      // same key replaces an earlier one.
      __insertionAdapterOfClientSimpleEventData.insert(events);
      // Without this mark, endTransaction rolls the inserts back. An exception from insert skips
      // it, so the table keeps its earlier content.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even on failure, so the transaction is always closed and the database is not left
      // locked.
      __db.endTransaction();
    }
  }

  @Override
  public void insertRules(List<? extends DbEventData> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing write for rules. Observers of observeRules see the change once the
      // transaction commits.
      __insertionAdapterOfDbEventData.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteClientEvents() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back after it, so repeated
    // calls reuse one compiled DELETE.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteClientEvents.acquire();

    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by executeUpdateDelete but not used. An already
      // empty table simply deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement is not reused while still in use.
      __preparedStmtOfDeleteClientEvents.release(_stmt);
    }
  }

  @Override
  public void deleteRules() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRules.acquire();

    __db.beginTransaction();
    try {
      // Clears every rule, which triggers a fresh query for active observeRules observers.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRules.release(_stmt);
    }
  }

  @Override
  public void deleteByNewEventRecIds(List<Long> newEventRecIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is built per call because the number of placeholders depends on the list size.
    _stringBuilder.append("DELETE FROM ClientSimpleEventData WHERE NewEventRecId in (");
    final int _inputSize = newEventRecIds.size();
    // Appends one comma-separated placeholder per id. For example, three ids give "in (?,?,?)",
    // bound as indexes 1 to 3 below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A fresh statement is compiled rather than a shared one, since its text differs with each
    // list length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : newEventRecIds) {
      // A null id is bound as NULL. In SQL a NULL never equals a value in IN, so it removes no
      // row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The delete runs in a transaction of its own, like the other writes.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByRuleIds(List<Integer> ruleIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Rule ids are matched against the EventId column of DbEventData.
    _stringBuilder.append("DELETE FROM DbEventData WHERE EventId in (");
    final int _inputSize = ruleIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ruleIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        // Each Integer is unboxed and widened to long for bindLong.
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ClientSimpleEventData> get() {
    // Synchronous read of the whole events table, with no WHERE and no ORDER BY, so row order is
    // whatever SQLite returns.
    final String _sql = "SELECT * FROM ClientSimpleEventData";
    // 0 is the number of bind arguments. The query object comes from a pool and is returned in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without a cancellation signal and returns a cursor positioned before the
    // first row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop, so the code does not depend on the
      // column order of SELECT *. A missing column throws here.
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
      final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StopTime");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventName");
      final int _cursorIndexOfDisplayedEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayedEventName");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "Action");
      final int _cursorIndexOfHasRuleAreas = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRuleAreas");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
      final int _cursorIndexOfStartRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "StartRecId");
      final int _cursorIndexOfStopRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "StopRecId");
      final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "RuleId");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
      final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
      final int _cursorIndexOfNewEventRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "NewEventRecId");
      final int _cursorIndexOfEventExternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventExternalName");
      final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChange");
      final int _cursorIndexOfLastCheckTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCheckTime");
      final int _cursorIndexOfLastCheckUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCheckUserName");
      final int _cursorIndexOfRuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "RuleType");
      final int _cursorIndexOfAnalogConditionValueRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "AnalogConditionValueRelation");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadSpeedLimit");
      final int _cursorIndexOfEventSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSpeed");
      final int _cursorIndexOfGpsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsSpeed");
      final int _cursorIndexOfIsArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "IsArchived");
      final int _cursorIndexOfIsCorridorInside = CursorUtil.getColumnIndexOrThrow(_cursor, "IsCorridorInside");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "Owner");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
      final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjName");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelected");
      final int _cursorIndexOfStartRec = CursorUtil.getColumnIndexOrThrow(_cursor, "StartRec");
      final int _cursorIndexOfStopRec = CursorUtil.getColumnIndexOrThrow(_cursor, "StopRec");
      final int _cursorIndexOfPosName = CursorUtil.getColumnIndexOrThrow(_cursor, "PosName");
      final int _cursorIndexOfEventTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "EventTypes");
      final int _cursorIndexOfStartSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "StartSensorRota");
      // Sized to the row count up front. An empty table gives an empty list, never null.
      final List<ClientSimpleEventData> _result = new ArrayList<ClientSimpleEventData>(_cursor.getCount());
      // One new entity per row, so the returned objects share nothing with the table or with each
      // other.
      while (_cursor.moveToNext()) {
        final ClientSimpleEventData _item;
        _item = new ClientSimpleEventData();
        _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
        // StartTime is rebuilt from its stored text, the reverse of DateConverter.format in bind.
        _item.StartTime = DateConverter.parse(_cursor.getString(_cursorIndexOfStartTime));
        _item.StopTime = DateConverter.parse(_cursor.getString(_cursorIndexOfStopTime));
        _item.EventName = _cursor.getString(_cursorIndexOfEventName);
        _item.DisplayedEventName = _cursor.getString(_cursorIndexOfDisplayedEventName);
        _item.Action = _cursor.getInt(_cursorIndexOfAction);
        // Any non-zero value reads as true, matching the 1 or 0 written by bind.
        _item.HasRuleAreas = _cursor.getInt(_cursorIndexOfHasRuleAreas) != 0;
        _item.IsChecked = _cursor.getInt(_cursorIndexOfIsChecked) != 0;
        _item.StartRecId = _cursor.getInt(_cursorIndexOfStartRecId);
        _item.StopRecId = _cursor.getInt(_cursorIndexOfStopRecId);
        _item.RuleId = _cursor.getInt(_cursorIndexOfRuleId);
        _item.Lon = _cursor.getInt(_cursorIndexOfLon);
        _item.Lat = _cursor.getInt(_cursorIndexOfLat);
        _item.ChangeId = _cursor.getInt(_cursorIndexOfChangeId);
        // NewEventRecId is the only event column read as long, the same type getLatestVersion
        // returns for its maximum.
        _item.NewEventRecId = _cursor.getLong(_cursorIndexOfNewEventRecId);
        _item.EventExternalName = _cursor.getString(_cursorIndexOfEventExternalName);
        _item.LastChange = DateConverter.parse(_cursor.getString(_cursorIndexOfLastChange));
        _item.LastCheckTime = DateConverter.parse(_cursor.getString(_cursorIndexOfLastCheckTime));
        _item.LastCheckUserName = _cursor.getString(_cursorIndexOfLastCheckUserName);
        _item.RuleType = _cursor.getInt(_cursorIndexOfRuleType);
        _item.AnalogConditionValueRelation = _cursor.getInt(_cursorIndexOfAnalogConditionValueRelation);
        _item.RoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
        _item.EventSpeed = _cursor.getInt(_cursorIndexOfEventSpeed);
        _item.GpsSpeed = _cursor.getInt(_cursorIndexOfGpsSpeed);
        _item.IsArchived = _cursor.getInt(_cursorIndexOfIsArchived) != 0;
        _item.IsCorridorInside = _cursor.getInt(_cursorIndexOfIsCorridorInside) != 0;
        _item.Owner = _cursor.getInt(_cursorIndexOfOwner);
        _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
        _item.IsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
        _item.StartRec = _cursor.getString(_cursorIndexOfStartRec);
        _item.StopRec = _cursor.getString(_cursorIndexOfStopRec);
        _item.PosName = _cursor.getString(_cursorIndexOfPosName);
        _item.EventTypes = _cursor.getString(_cursorIndexOfEventTypes);
        _item.StartSensorRota = _cursor.getInt(_cursorIndexOfStartSensorRota);
        _result.add(_item);
      }
      // The finally block still runs after this return, closing the cursor and releasing the
      // query.
      return _result;
    } finally {
      // Closing before release frees the cursor first. Both run on every exit, including a failed
      // column lookup.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<DbEventData>> observeRules() {
    // One query object is acquired here and kept for the life of the LiveData, because the
    // callable may run many times.
    final String _sql = "SELECT * FROM DbEventData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room runs the callable while the LiveData is observed, and again after insertRules,
    // deleteRules or deleteByRuleIds change DbEventData. false means the query runs outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DbEventData"}, false, new Callable<List<DbEventData>>() {
      @Override
      public List<DbEventData> call() throws Exception {
        // Each run opens a new cursor on the same query object.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Rule columns are resolved by name on every run, since each run has a new cursor.
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventId");
          final int _cursorIndexOfEventObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventObjId");
          final int _cursorIndexOfEventGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventGroupId");
          final int _cursorIndexOfEventCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventCompanyId");
          final int _cursorIndexOfEventObjHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "EventObjHardware");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "EventType");
          final int _cursorIndexOfEventAction = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAction");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventName");
          final int _cursorIndexOfComplementaryEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "ComplementaryEventName");
          final int _cursorIndexOfEventNote = CursorUtil.getColumnIndexOrThrow(_cursor, "EventNote");
          final int _cursorIndexOfEventLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "EventLongitude");
          final int _cursorIndexOfEventLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "EventLatitude");
          final int _cursorIndexOfEventIdent = CursorUtil.getColumnIndexOrThrow(_cursor, "EventIdent");
          final int _cursorIndexOfEventSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSpeed");
          final int _cursorIndexOfEventSpeedRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSpeedRelation");
          final int _cursorIndexOfEventDist = CursorUtil.getColumnIndexOrThrow(_cursor, "EventDist");
          final int _cursorIndexOfEventSensorBin = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSensorBin");
          final int _cursorIndexOfEventState = CursorUtil.getColumnIndexOrThrow(_cursor, "EventState");
          final int _cursorIndexOfEventValidityFromDate = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityFromDate");
          final int _cursorIndexOfEventValidityToDate = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityToDate");
          final int _cursorIndexOfEventValidityInDaysOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityInDaysOfWeek");
          final int _cursorIndexOfEventValidityInGeoArea = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityInGeoArea");
          final int _cursorIndexOfEventValidityFromTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityFromTime");
          final int _cursorIndexOfEventValidityToTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityToTime");
          final int _cursorIndexOfEventValidityTimeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityTimeMode");
          final int _cursorIndexOfEventInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "EventInsertTime");
          final int _cursorIndexOfEventComboPointId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventComboPointId");
          final int _cursorIndexOfEventComboPointGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventComboPointGroupId");
          final int _cursorIndexOfEventUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "EventUserId");
          final int _cursorIndexOfEventInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "EventInterval");
          final int _cursorIndexOfEventOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "EventOwner");
          final int _cursorIndexOfEventExecutionPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "EventExecutionPriority");
          final int _cursorIndexOfEventIdlePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "EventIdlePeriod");
          final int _cursorIndexOfSignalTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "SignalTypeId");
          final int _cursorIndexOfEventPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "EventPriority");
          final int _cursorIndexOfEventUpDownContinue = CursorUtil.getColumnIndexOrThrow(_cursor, "EventUpDownContinue");
          final int _cursorIndexOfMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "MessageText");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "CreatedBy");
          final int _cursorIndexOfSmsMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "SmsMessageText");
          final int _cursorIndexOfComplSmsMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "ComplSmsMessageText");
          final int _cursorIndexOfEmailMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "EmailMessageText");
          final int _cursorIndexOfComplEMailMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "ComplEMailMessageText");
          final int _cursorIndexOfEventAnalysisHistoryPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAnalysisHistoryPeriod");
          final int _cursorIndexOfEventValiditySensors = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValiditySensors");
          final int _cursorIndexOfEventCreationSource = CursorUtil.getColumnIndexOrThrow(_cursor, "EventCreationSource");
          final int _cursorIndexOfEventIdlePeriodEventRecMode = CursorUtil.getColumnIndexOrThrow(_cursor, "EventIdlePeriodEventRecMode");
          final int _cursorIndexOfEventAutoEndPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAutoEndPeriod");
          final int _cursorIndexOfEventAnalogStopTolerance = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAnalogStopTolerance");
          final int _cursorIndexOfEventSensorBinOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSensorBinOperator");
          final int _cursorIndexOfEventAnalysisHistoryPeriodType = CursorUtil.getColumnIndexOrThrow(_cursor, "EventAnalysisHistoryPeriodType");
          final int _cursorIndexOfEventSensorBinInputMaskOperationMode = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSensorBinInputMaskOperationMode");
          final int _cursorIndexOfEventGenerationModeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "EventGenerationModeMask");
          final int _cursorIndexOfEventValidityScript = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityScript");
          final int _cursorIndexOfIsEventValidityScriptValid = CursorUtil.getColumnIndexOrThrow(_cursor, "IsEventValidityScriptValid");
          final int _cursorIndexOfEventExternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventExternalName");
          final int _cursorIndexOfPreventTypeMessageProcessing = CursorUtil.getColumnIndexOrThrow(_cursor, "PreventTypeMessageProcessing");
          final int _cursorIndexOfSuccessorEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "SuccessorEventId");
          final int _cursorIndexOfPredecessorEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "PredecessorEventId");
          final int _cursorIndexOfEventRecPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "EventRecPriority");
          final int _cursorIndexOfEventValidityScriptExecutionMode = CursorUtil.getColumnIndexOrThrow(_cursor, "EventValidityScriptExecutionMode");
          final int _cursorIndexOfEventNavServerType = CursorUtil.getColumnIndexOrThrow(_cursor, "EventNavServerType");
          // Each run builds a new list, so observers get a fresh list per change instead of an
          // update to an earlier one.
          final List<DbEventData> _result = new ArrayList<DbEventData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DbEventData _item;
            _item = new DbEventData();
            _item.EventId = _cursor.getInt(_cursorIndexOfEventId);
            _item.EventObjId = _cursor.getInt(_cursorIndexOfEventObjId);
            _item.EventGroupId = _cursor.getInt(_cursorIndexOfEventGroupId);
            _item.EventCompanyId = _cursor.getInt(_cursorIndexOfEventCompanyId);
            _item.EventObjHardware = _cursor.getInt(_cursorIndexOfEventObjHardware);
            _item.EventType = _cursor.getInt(_cursorIndexOfEventType);
            _item.EventAction = _cursor.getInt(_cursorIndexOfEventAction);
            _item.EventName = _cursor.getString(_cursorIndexOfEventName);
            _item.ComplementaryEventName = _cursor.getString(_cursorIndexOfComplementaryEventName);
            _item.EventNote = _cursor.getString(_cursorIndexOfEventNote);
            _item.EventLongitude = _cursor.getInt(_cursorIndexOfEventLongitude);
            _item.EventLatitude = _cursor.getInt(_cursorIndexOfEventLatitude);
            _item.EventIdent = _cursor.getString(_cursorIndexOfEventIdent);
            _item.EventSpeed = _cursor.getInt(_cursorIndexOfEventSpeed);
            _item.EventSpeedRelation = _cursor.getInt(_cursorIndexOfEventSpeedRelation);
            // Read with getDouble to match the bindDouble in the rules insert.
            _item.EventDist = _cursor.getDouble(_cursorIndexOfEventDist);
            _item.EventSensorBin = _cursor.getString(_cursorIndexOfEventSensorBin);
            _item.EventState = _cursor.getInt(_cursorIndexOfEventState);
            _item.EventValidityFromDate = DateConverter.parse(_cursor.getString(_cursorIndexOfEventValidityFromDate));
            _item.EventValidityToDate = DateConverter.parse(_cursor.getString(_cursorIndexOfEventValidityToDate));
            _item.EventValidityInDaysOfWeek = _cursor.getString(_cursorIndexOfEventValidityInDaysOfWeek);
            _item.EventValidityInGeoArea = _cursor.getString(_cursorIndexOfEventValidityInGeoArea);
            _item.EventValidityFromTime = _cursor.getString(_cursorIndexOfEventValidityFromTime);
            _item.EventValidityToTime = _cursor.getString(_cursorIndexOfEventValidityToTime);
            _item.EventValidityTimeMode = _cursor.getInt(_cursorIndexOfEventValidityTimeMode);
            _item.EventInsertTime = DateConverter.parse(_cursor.getString(_cursorIndexOfEventInsertTime));
            _item.EventComboPointId = _cursor.getInt(_cursorIndexOfEventComboPointId);
            _item.EventComboPointGroupId = _cursor.getInt(_cursorIndexOfEventComboPointGroupId);
            _item.EventUserId = _cursor.getInt(_cursorIndexOfEventUserId);
            _item.EventInterval = _cursor.getInt(_cursorIndexOfEventInterval);
            _item.EventOwner = _cursor.getInt(_cursorIndexOfEventOwner);
            _item.EventExecutionPriority = _cursor.getInt(_cursorIndexOfEventExecutionPriority);
            _item.EventIdlePeriod = _cursor.getInt(_cursorIndexOfEventIdlePeriod);
            _item.SignalTypeId = _cursor.getInt(_cursorIndexOfSignalTypeId);
            _item.EventPriority = _cursor.getInt(_cursorIndexOfEventPriority);
            _item.EventUpDownContinue = _cursor.getInt(_cursorIndexOfEventUpDownContinue);
            _item.MessageText = _cursor.getString(_cursorIndexOfMessageText);
            _item.CreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.SmsMessageText = _cursor.getString(_cursorIndexOfSmsMessageText);
            _item.ComplSmsMessageText = _cursor.getString(_cursorIndexOfComplSmsMessageText);
            _item.EmailMessageText = _cursor.getString(_cursorIndexOfEmailMessageText);
            _item.ComplEMailMessageText = _cursor.getString(_cursorIndexOfComplEMailMessageText);
            _item.EventAnalysisHistoryPeriod = _cursor.getInt(_cursorIndexOfEventAnalysisHistoryPeriod);
            _item.EventValiditySensors = _cursor.getString(_cursorIndexOfEventValiditySensors);
            _item.EventCreationSource = _cursor.getInt(_cursorIndexOfEventCreationSource);
            _item.EventIdlePeriodEventRecMode = _cursor.getInt(_cursorIndexOfEventIdlePeriodEventRecMode);
            _item.EventAutoEndPeriod = _cursor.getInt(_cursorIndexOfEventAutoEndPeriod);
            _item.EventAnalogStopTolerance = _cursor.getInt(_cursorIndexOfEventAnalogStopTolerance);
            _item.EventSensorBinOperator = _cursor.getInt(_cursorIndexOfEventSensorBinOperator);
            _item.EventAnalysisHistoryPeriodType = _cursor.getInt(_cursorIndexOfEventAnalysisHistoryPeriodType);
            _item.EventSensorBinInputMaskOperationMode = _cursor.getInt(_cursorIndexOfEventSensorBinInputMaskOperationMode);
            _item.EventGenerationModeMask = _cursor.getInt(_cursorIndexOfEventGenerationModeMask);
            _item.EventValidityScript = _cursor.getString(_cursorIndexOfEventValidityScript);
            // Stored 1 or 0 reads back as a boolean, the same for PreventTypeMessageProcessing
            // below.
            _item.IsEventValidityScriptValid = _cursor.getInt(_cursorIndexOfIsEventValidityScriptValid) != 0;
            _item.EventExternalName = _cursor.getString(_cursorIndexOfEventExternalName);
            _item.PreventTypeMessageProcessing = _cursor.getInt(_cursorIndexOfPreventTypeMessageProcessing) != 0;
            _item.SuccessorEventId = _cursor.getInt(_cursorIndexOfSuccessorEventId);
            _item.PredecessorEventId = _cursor.getInt(_cursorIndexOfPredecessorEventId);
            _item.EventRecPriority = _cursor.getInt(_cursorIndexOfEventRecPriority);
            _item.EventValidityScriptExecutionMode = _cursor.getInt(_cursorIndexOfEventValidityScriptExecutionMode);
            _item.EventNavServerType = _cursor.getInt(_cursorIndexOfEventNavServerType);
            _result.add(_item);
          }
          // This list is delivered to the LiveData's observers.
          return _result;
        } finally {
          // Only the cursor is closed per run. The query object must stay usable for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The shared query is released only when the callable itself is collected, once the
        // LiveData is gone.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ClientSimpleEventData>> load() {
    // Same SELECT as get, but delivered through LiveData instead of returned directly.
    final String _sql = "SELECT * FROM ClientSimpleEventData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches ClientSimpleEventData, so insertClientEvents, deleteClientEvents and
    // deleteByNewEventRecIds each lead to a new list for active observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientSimpleEventData"}, false, new Callable<List<ClientSimpleEventData>>() {
      @Override
      public List<ClientSimpleEventData> call() throws Exception {
        // Each run opens a new cursor on the query acquired above. The mapping that follows is the
        // same as in get.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
          final int _cursorIndexOfStopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StopTime");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventName");
          final int _cursorIndexOfDisplayedEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayedEventName");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "Action");
          final int _cursorIndexOfHasRuleAreas = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRuleAreas");
          final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
          final int _cursorIndexOfStartRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "StartRecId");
          final int _cursorIndexOfStopRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "StopRecId");
          final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "RuleId");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          final int _cursorIndexOfNewEventRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "NewEventRecId");
          final int _cursorIndexOfEventExternalName = CursorUtil.getColumnIndexOrThrow(_cursor, "EventExternalName");
          final int _cursorIndexOfLastChange = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChange");
          final int _cursorIndexOfLastCheckTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCheckTime");
          final int _cursorIndexOfLastCheckUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCheckUserName");
          final int _cursorIndexOfRuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "RuleType");
          final int _cursorIndexOfAnalogConditionValueRelation = CursorUtil.getColumnIndexOrThrow(_cursor, "AnalogConditionValueRelation");
          final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadSpeedLimit");
          final int _cursorIndexOfEventSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "EventSpeed");
          final int _cursorIndexOfGpsSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsSpeed");
          final int _cursorIndexOfIsArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "IsArchived");
          final int _cursorIndexOfIsCorridorInside = CursorUtil.getColumnIndexOrThrow(_cursor, "IsCorridorInside");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "Owner");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
          final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjName");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelected");
          final int _cursorIndexOfStartRec = CursorUtil.getColumnIndexOrThrow(_cursor, "StartRec");
          final int _cursorIndexOfStopRec = CursorUtil.getColumnIndexOrThrow(_cursor, "StopRec");
          final int _cursorIndexOfPosName = CursorUtil.getColumnIndexOrThrow(_cursor, "PosName");
          final int _cursorIndexOfEventTypes = CursorUtil.getColumnIndexOrThrow(_cursor, "EventTypes");
          final int _cursorIndexOfStartSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "StartSensorRota");
          final List<ClientSimpleEventData> _result = new ArrayList<ClientSimpleEventData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ClientSimpleEventData _item;
            _item = new ClientSimpleEventData();
            _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
            _item.StartTime = DateConverter.parse(_cursor.getString(_cursorIndexOfStartTime));
            _item.StopTime = DateConverter.parse(_cursor.getString(_cursorIndexOfStopTime));
            _item.EventName = _cursor.getString(_cursorIndexOfEventName);
            _item.DisplayedEventName = _cursor.getString(_cursorIndexOfDisplayedEventName);
            _item.Action = _cursor.getInt(_cursorIndexOfAction);
            _item.HasRuleAreas = _cursor.getInt(_cursorIndexOfHasRuleAreas) != 0;
            _item.IsChecked = _cursor.getInt(_cursorIndexOfIsChecked) != 0;
            _item.StartRecId = _cursor.getInt(_cursorIndexOfStartRecId);
            _item.StopRecId = _cursor.getInt(_cursorIndexOfStopRecId);
            _item.RuleId = _cursor.getInt(_cursorIndexOfRuleId);
            _item.Lon = _cursor.getInt(_cursorIndexOfLon);
            _item.Lat = _cursor.getInt(_cursorIndexOfLat);
            _item.ChangeId = _cursor.getInt(_cursorIndexOfChangeId);
            // Read as long, as in get, so values above int range keep their full value.
            _item.NewEventRecId = _cursor.getLong(_cursorIndexOfNewEventRecId);
            _item.EventExternalName = _cursor.getString(_cursorIndexOfEventExternalName);
            _item.LastChange = DateConverter.parse(_cursor.getString(_cursorIndexOfLastChange));
            _item.LastCheckTime = DateConverter.parse(_cursor.getString(_cursorIndexOfLastCheckTime));
            _item.LastCheckUserName = _cursor.getString(_cursorIndexOfLastCheckUserName);
            _item.RuleType = _cursor.getInt(_cursorIndexOfRuleType);
            _item.AnalogConditionValueRelation = _cursor.getInt(_cursorIndexOfAnalogConditionValueRelation);
            _item.RoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
            _item.EventSpeed = _cursor.getInt(_cursorIndexOfEventSpeed);
            _item.GpsSpeed = _cursor.getInt(_cursorIndexOfGpsSpeed);
            _item.IsArchived = _cursor.getInt(_cursorIndexOfIsArchived) != 0;
            _item.IsCorridorInside = _cursor.getInt(_cursorIndexOfIsCorridorInside) != 0;
            _item.Owner = _cursor.getInt(_cursorIndexOfOwner);
            _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
            _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
            _item.IsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
            _item.StartRec = _cursor.getString(_cursorIndexOfStartRec);
            _item.StopRec = _cursor.getString(_cursorIndexOfStopRec);
            _item.PosName = _cursor.getString(_cursorIndexOfPosName);
            _item.EventTypes = _cursor.getString(_cursorIndexOfEventTypes);
            _item.StartSensorRota = _cursor.getInt(_cursorIndexOfStartSensorRota);
            _result.add(_item);
          }
          // The returned list becomes the LiveData's new value.
          return _result;
        } finally {
          // Closes this run's cursor only. The query object is released in finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query acquired when load was called, once the callable can no longer run.
        _statement.release();
      }
    });
  }

  @Override
  public long getLatestVersion() {
    // SQLite identifiers are case-insensitive, so newEventRecId names the NewEventRecId column.
    // The result is the highest stored record id.
    final String _sql = "SELECT MAX(newEventRecId) FROM ClientSimpleEventData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // MAX returns one row even on an empty table, and that row then holds NULL. The else branch
      // only covers a cursor with no row at all.
      if (_cursor.moveToFirst()) {
        // The first column is read as long, so record ids above int range are kept whole.
        _result = _cursor.getLong(0);
      } else {
        // Fallback when the cursor has no row.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long count() {
    // COUNT(*) always returns exactly one row, with 0 for an empty table.
    final String _sql = "SELECT COUNT(*) FROM ClientSimpleEventData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        // The count of event rows. Rules are not counted here.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
