/*
 * Stores and reads ClientObjDataExtended objects in a single SQLite table through a RoomDatabase
 * handle that the methods share. Writes go through a reusable insert adapter that maps each of 104
 * object fields to a positional parameter. Two full-row readers, a one-shot list and an observable
 * LiveData, map every column back into a fresh object, so the column order in the insert SQL, the
 * bind indexes and both readers' assignments must change together. ClientCostData travels as JSON
 * and opening hours as text through helper converters. The remaining methods delete all rows or
 * rows matching an id list, set or sum per-object unconfirmed event counts, and list stored ids.
 */
package app.core.data.local.room.dao;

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

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import app.dao.ClientObjDataDao;
import common.converters.DateConverter;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

/**
 * Room implementation of ClientObjDataDao over the ClientObjDataExtended table. Each write runs in its own
 * transaction.
 */
public final class ClientObjDataDao_Impl implements ClientObjDataDao {
  /**
   * Gson type token that captures ClientCostData as a reflective Type. It is built once when the
   * class loads and passed to JsonUtils.fromJsonType in both full-row readers, so the JSON column
   * is turned back into that model type rather than a generic map.
   */
  private static final Type TYPE_ClientCostData = new TypeToken<pl.garbevio.m.comboclientmobile.model.ClientCostData>() {}.getType();

  /**
   * Database handle shared by every statement in this class. It supplies transactions, statement
   * compilation, query execution and the invalidation tracker that drives the LiveData readers.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert helper used by insertAll. It holds the INSERT OR REPLACE SQL and the bind
   * routine that copies one object into the 104 parameters, and EntityInsertionAdapter reuses its
   * compiled statement across calls.
   */
  private final EntityInsertionAdapter<ClientObjDataExtended> __insertionAdapterOfClientObjDataExtended;

  /**
   * Shared statement that clears the whole table. Each use in delete is bracketed by acquire and
   * release, so the compiled statement is reused rather than compiled on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Shared statement for updateUnconfirmedCount with two positional parameters: the new count
   * first and the object id second.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUnconfirmedCount;

  /**
   * Builds the three statement holders against the given database. Nothing is compiled or run
   * here, because each holder creates its SQL only when it is first acquired.
   */
  public ClientObjDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies its SQL and bind routine. EntityInsertionAdapter compiles
    // that SQL once and calls bind for each object inserted.
    this.__insertionAdapterOfClientObjDataExtended = new EntityInsertionAdapter<ClientObjDataExtended>(__db) {
      @Override
      public String createQuery() {
        // The column list and placeholders must stay in the same order as the bind indexes below:
        // ObjId is parameter 1 and IsNotAvailableForUser is parameter 104. OR REPLACE means that
        // when a row collides with an existing row on a primary or unique key, SQLite removes the
        // old row and inserts this one. Re-inserting an object with the same key therefore
        // overwrites all of its stored columns, including fields such as isSelected, distance and
        // UnconfirmedEventsCount.
        return "INSERT OR REPLACE INTO `ClientObjDataExtended` (`ObjId`,`ObjName`,`GroupId`,`GroupName`,`ObjType`,`ObjInputData`,`IsConfigEditable`,`Sensors`,`SN`,`IsTagEnabled`,`ObjHardware`,`ObjPhone`,`Version`,`IsTagOrSensorEnabled`,`IsGsmCommand`,`IsGpsAccuracyCircleEnabled`,`IsFuelVehicle`,`IsSensorRota`,`IsSIMCard`,`HasCanTotalOdometer`,`HasMaxAcceleration`,`HasSensorAcc`,`HasCanTotalFuel`,`IsInternalTemperature`,`IsTempFirstSensor`,`IsTempSecondSensor`,`IsTempThirdSensor`,`IsTempFourthSensor`,`InternalTempInputName`,`InternalTempUnit`,`Temp1InputName`,`Temp1Unit`,`Temp2InputName`,`Temp2Unit`,`Temp3InputName`,`Temp3Unit`,`Temp4InputName`,`Temp4Unit`,`FuelTank`,`HasBattery`,`ObjExtName`,`ObjFuelUseCity`,`ObjFuelUseHighway`,`ObjFuelUseMixed`,`MonthlyAvgFuelPerDistance`,`ObjLimitData`,`HighRotaValue`,`AdminDesc`,`UsageCostPerHour`,`UsageCostPerKilometer`,`UsageCostPerUse`,`GroupUsageCostPerHour`,`GroupUsageCostPerKilometer`,`GroupMinCostOfUsage`,`GroupParkingCostPerHour`,`GroupMaxDailyTimeCost`,`GroupUsageCostPerHourWithFuel`,`GroupMaxDailyTimeCostWithFuel`,`GroupParkingCostPerHourWithFuel`,`VehicleClass`,`ObjBasePointId`,`ObjBasePointName`,`ObjSharingType`,`NFC1`,`NFC2`,`NFC1Label`,`NFC2Label`,`UUID`,`OwnerContactPhone`,`IntercomCode`,`ObjNote`,`ObjRegistrationNumber`,`ObjMake`,`ObjModel`,`CompanyId`,`BrandCompanyName`,`ObjLockingModeMask`,`MinPersons`,`MaxPersons`,`ClientCostData`,`CustomIconBase64Hash`,`CustomMapIconBase64Hash`,`ParkingNMSOrUUIDS`,`FuelCardPIN`,`ObjSharingAttributeMask`,`OpeningHoursFrom`,`OpeningHoursTo`,`ObjAttributeMask`,`Priority`,`CatalogPrice`,`AskingPrice`,`Damages`,`ObjProductionYear`,`Odometer`,`ChangeId`,`forcedActiveMapIcon`,`UnconfirmedEventsCount`,`isSelected`,`isSelectable`,`isMyObj`,`isDistanceValid`,`distance`,`timeInMinutes`,`IsNotAvailableForUser`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientObjDataExtended value) {
        // Copies one object into the statement by 1-based parameter index. ObjId is an int field
        // bound as a long, so any int value fits without loss.
        stmt.bindLong(1, value.ObjId);
        // Nullable text fields follow one pattern throughout. A null reference binds SQL NULL;
        // otherwise the string is bound as is. The readers get it back unchanged through
        // getString, which returns null for NULL.
        if (value.ObjName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ObjName);
        }
        stmt.bindLong(3, value.GroupId);
        if (value.GroupName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.GroupName);
        }
        stmt.bindLong(5, value.ObjType);
        if (value.ObjInputData == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ObjInputData);
        }
        // Booleans are stored as 1 or 0. The readers turn any nonzero value back into true, so a
        // stored 1 reads as true and 0 as false.
        stmt.bindLong(7, value.IsConfigEditable ? 1 : 0);
        if (value.Sensors == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.Sensors);
        }
        // Primitive int fields such as SN and ObjHardware have no null state, so they are always
        // bound with bindLong and never produce NULL.
        stmt.bindLong(9, value.SN);
        stmt.bindLong(10, value.IsTagEnabled ? 1 : 0);
        stmt.bindLong(11, value.ObjHardware);
        if (value.ObjPhone == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.ObjPhone);
        }
        if (value.Version == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.Version);
        }
        stmt.bindLong(14, value.IsTagOrSensorEnabled ? 1 : 0);
        stmt.bindLong(15, value.IsGsmCommand ? 1 : 0);
        stmt.bindLong(16, value.IsGpsAccuracyCircleEnabled ? 1 : 0);
        stmt.bindLong(17, value.IsFuelVehicle ? 1 : 0);
        stmt.bindLong(18, value.IsSensorRota ? 1 : 0);
        stmt.bindLong(19, value.IsSIMCard ? 1 : 0);
        stmt.bindLong(20, value.HasCanTotalOdometer ? 1 : 0);
        stmt.bindLong(21, value.HasMaxAcceleration ? 1 : 0);
        stmt.bindLong(22, value.HasSensorAcc ? 1 : 0);
        stmt.bindLong(23, value.HasCanTotalFuel ? 1 : 0);
        stmt.bindLong(24, value.IsInternalTemperature ? 1 : 0);
        stmt.bindLong(25, value.IsTempFirstSensor ? 1 : 0);
        stmt.bindLong(26, value.IsTempSecondSensor ? 1 : 0);
        stmt.bindLong(27, value.IsTempThirdSensor ? 1 : 0);
        stmt.bindLong(28, value.IsTempFourthSensor ? 1 : 0);
        if (value.InternalTempInputName == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.InternalTempInputName);
        }
        if (value.InternalTempUnit == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.InternalTempUnit);
        }
        if (value.Temp1InputName == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.Temp1InputName);
        }
        if (value.Temp1Unit == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.Temp1Unit);
        }
        if (value.Temp2InputName == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.Temp2InputName);
        }
        if (value.Temp2Unit == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.Temp2Unit);
        }
        if (value.Temp3InputName == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.Temp3InputName);
        }
        if (value.Temp3Unit == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.Temp3Unit);
        }
        if (value.Temp4InputName == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.Temp4InputName);
        }
        if (value.Temp4Unit == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.Temp4Unit);
        }
        // Primitive double fields such as FuelTank are bound with bindDouble and come back through
        // getDouble. Unlike CatalogPrice and AskingPrice, they cannot hold null.
        stmt.bindDouble(39, value.FuelTank);
        stmt.bindLong(40, value.HasBattery ? 1 : 0);
        if (value.ObjExtName == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.ObjExtName);
        }
        stmt.bindDouble(42, value.ObjFuelUseCity);
        stmt.bindDouble(43, value.ObjFuelUseHighway);
        stmt.bindDouble(44, value.ObjFuelUseMixed);
        stmt.bindDouble(45, value.MonthlyAvgFuelPerDistance);
        if (value.ObjLimitData == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.ObjLimitData);
        }
        stmt.bindLong(47, value.HighRotaValue);
        if (value.AdminDesc == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.AdminDesc);
        }
        stmt.bindDouble(49, value.UsageCostPerHour);
        stmt.bindDouble(50, value.UsageCostPerKilometer);
        stmt.bindDouble(51, value.UsageCostPerUse);
        stmt.bindDouble(52, value.GroupUsageCostPerHour);
        stmt.bindDouble(53, value.GroupUsageCostPerKilometer);
        stmt.bindDouble(54, value.GroupMinCostOfUsage);
        stmt.bindDouble(55, value.GroupParkingCostPerHour);
        stmt.bindDouble(56, value.GroupMaxDailyTimeCost);
        stmt.bindDouble(57, value.GroupUsageCostPerHourWithFuel);
        stmt.bindDouble(58, value.GroupMaxDailyTimeCostWithFuel);
        stmt.bindDouble(59, value.GroupParkingCostPerHourWithFuel);
        if (value.VehicleClass == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, value.VehicleClass);
        }
        stmt.bindLong(61, value.ObjBasePointId);
        if (value.ObjBasePointName == null) {
          stmt.bindNull(62);
        } else {
          stmt.bindString(62, value.ObjBasePointName);
        }
        stmt.bindLong(63, value.ObjSharingType);
        if (value.NFC1 == null) {
          stmt.bindNull(64);
        } else {
          stmt.bindString(64, value.NFC1);
        }
        if (value.NFC2 == null) {
          stmt.bindNull(65);
        } else {
          stmt.bindString(65, value.NFC2);
        }
        if (value.NFC1Label == null) {
          stmt.bindNull(66);
        } else {
          stmt.bindString(66, value.NFC1Label);
        }
        if (value.NFC2Label == null) {
          stmt.bindNull(67);
        } else {
          stmt.bindString(67, value.NFC2Label);
        }
        if (value.UUID == null) {
          stmt.bindNull(68);
        } else {
          stmt.bindString(68, value.UUID);
        }
        if (value.OwnerContactPhone == null) {
          stmt.bindNull(69);
        } else {
          stmt.bindString(69, value.OwnerContactPhone);
        }
        if (value.IntercomCode == null) {
          stmt.bindNull(70);
        } else {
          stmt.bindString(70, value.IntercomCode);
        }
        if (value.ObjNote == null) {
          stmt.bindNull(71);
        } else {
          stmt.bindString(71, value.ObjNote);
        }
        if (value.ObjRegistrationNumber == null) {
          stmt.bindNull(72);
        } else {
          stmt.bindString(72, value.ObjRegistrationNumber);
        }
        if (value.ObjMake == null) {
          stmt.bindNull(73);
        } else {
          stmt.bindString(73, value.ObjMake);
        }
        if (value.ObjModel == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindString(74, value.ObjModel);
        }
        stmt.bindLong(75, value.CompanyId);
        if (value.BrandCompanyName == null) {
          stmt.bindNull(76);
        } else {
          stmt.bindString(76, value.BrandCompanyName);
        }
        stmt.bindLong(77, value.ObjLockingModeMask);
        stmt.bindLong(78, value.MinPersons);
        stmt.bindLong(79, value.MaxPersons);
        // ClientCostData is an object, not a column type, so it is stored as a JSON string from
        // JsonUtils.toJson. A null object skips serialization and binds NULL. The readers reverse
        // this with JsonUtils.fromJsonType and TYPE_ClientCostData.
        final String _tmpClientCostData = value.ClientCostData == null ? null : JsonUtils.toJson(value.ClientCostData);
        if (_tmpClientCostData == null) {
          stmt.bindNull(80);
        } else {
          stmt.bindString(80, _tmpClientCostData);
        }
        if (value.CustomIconBase64Hash == null) {
          stmt.bindNull(81);
        } else {
          stmt.bindString(81, value.CustomIconBase64Hash);
        }
        if (value.CustomMapIconBase64Hash == null) {
          stmt.bindNull(82);
        } else {
          stmt.bindString(82, value.CustomMapIconBase64Hash);
        }
        if (value.ParkingNMSOrUUIDS == null) {
          stmt.bindNull(83);
        } else {
          stmt.bindString(83, value.ParkingNMSOrUUIDS);
        }
        if (value.FuelCardPIN == null) {
          stmt.bindNull(84);
        } else {
          stmt.bindString(84, value.FuelCardPIN);
        }
        stmt.bindLong(85, value.ObjSharingAttributeMask);
        // Opening hours are stored as text produced by DateConverter.format, which is called here
        // without a null check. Whatever string it returns is bound, and a null result binds NULL.
        // The readers parse the text back with DateConverter.parse, so the two converter methods
        // must agree on the format.
        final String _tmpOpeningHoursFrom = DateConverter.format(value.OpeningHoursFrom);
        if (_tmpOpeningHoursFrom == null) {
          stmt.bindNull(86);
        } else {
          stmt.bindString(86, _tmpOpeningHoursFrom);
        }
        final String _tmpOpeningHoursTo = DateConverter.format(value.OpeningHoursTo);
        if (_tmpOpeningHoursTo == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindString(87, _tmpOpeningHoursTo);
        }
        stmt.bindLong(88, value.ObjAttributeMask);
        stmt.bindLong(89, value.Priority);
        // CatalogPrice is a boxed number, so it is null-checked before unboxing into bindDouble.
        // The same holds for AskingPrice, and the readers use isNull to restore null instead of
        // 0.0.
        if (value.CatalogPrice == null) {
          stmt.bindNull(90);
        } else {
          stmt.bindDouble(90, value.CatalogPrice);
        }
        if (value.AskingPrice == null) {
          stmt.bindNull(91);
        } else {
          stmt.bindDouble(91, value.AskingPrice);
        }
        if (value.Damages == null) {
          stmt.bindNull(92);
        } else {
          stmt.bindString(92, value.Damages);
        }
        stmt.bindLong(93, value.ObjProductionYear);
        stmt.bindDouble(94, value.Odometer);
        stmt.bindLong(95, value.ChangeId);
        // forcedActiveMapIcon is the only boxed integer here. Null binds NULL and the readers map
        // NULL back to null, while a value such as 3 is bound as the long 3.
        if (value.forcedActiveMapIcon == null) {
          stmt.bindNull(96);
        } else {
          stmt.bindLong(96, value.forcedActiveMapIcon);
        }
        // The stored event count is written from the object on every insert. Replacing a row
        // therefore also replaces any count set earlier for it through updateUnconfirmedCount.
        stmt.bindLong(97, value.UnconfirmedEventsCount);
        stmt.bindLong(98, value.isSelected ? 1 : 0);
        stmt.bindLong(99, value.isSelectable ? 1 : 0);
        stmt.bindLong(100, value.isMyObj ? 1 : 0);
        stmt.bindLong(101, value.isDistanceValid ? 1 : 0);
        // distance and timeInMinutes are plain doubles, bound without a null branch, so they are
        // always written as numbers.
        stmt.bindDouble(102, value.distance);
        stmt.bindDouble(103, value.timeInMinutes);
        // Index 104 is the last placeholder. Adding a column means appending it to the SQL list,
        // binding it here at index 105 and reading it in both get and load.
        stmt.bindLong(104, value.IsNotAvailableForUser ? 1 : 0);
      }
    };
    // Table-wide delete used by delete(). It has no WHERE clause, so it removes every row.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ClientObjDataExtended";
      }
    };
    // Parameter 1 is the new count and parameter 2 the object id, and updateUnconfirmedCount binds
    // them in that order.
    this.__preparedStmtOfUpdateUnconfirmedCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE ClientObjDataExtended SET UnconfirmedEventsCount = ? WHERE ObjId = ?";
      }
    };
  }

  @Override
  public void insertAll(List<? extends ClientObjDataExtended> data) {
    // Room throws IllegalStateException here when a suspending transaction's context is present
    // but this thread is not inside that transaction. This catches blocking calls made from the
    // wrong coroutine context before any write starts.
    __db.assertNotSuspendingTransaction();
    // All objects in the list go in under one transaction. Either every object is written or, if
    // any bind or insert throws, none of them are.
    __db.beginTransaction();
    try {
      // The adapter binds and executes its shared statement once per element, in iteration order.
      // If the list holds two objects colliding on the same key, the later one replaces the
      // earlier, leaving one row. An empty list executes nothing and commits an empty transaction.
      __insertionAdapterOfClientObjDataExtended.insert(data);
      // Marks the work for commit. It is reached only if insert returned without throwing.
      __db.setTransactionSuccessful();
    } finally {
      // Commits when the transaction was marked successful and rolls back otherwise. It runs even
      // when insert throws, so the transaction is never left open.
      __db.endTransaction();
    }
  }

  @Override
  public List<Integer> getObjIds() {
    // Reads only the ObjId column of every row. The query has no ORDER BY, so the order is
    // whatever SQLite returns.
    final String _sql = "SELECT ObjId FROM ClientObjDataExtended";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor into memory and without a cancellation signal. The
    // returned cursor must be closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the row count up front. An empty table yields an empty list, never
      // null.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A NULL ObjId becomes a null element rather than 0, so callers iterating the list must
        // allow nulls. Other values are read as int.
        _result.add(_cursor.isNull(0) ? null : _cursor.getInt(0));
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query object is released back to RoomSQLiteQuery,
      // and both happen even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ClientObjDataExtended>> load() {
    // The query object is acquired once here and kept for the life of the LiveData, because the
    // callable below reruns it on every refresh.
    final String _sql = "SELECT * FROM ClientObjDataExtended";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches only the ClientObjDataExtended table. While observers are active, it
    // recomputes by running the callable on the database's query executor whenever that table
    // changes. The false flag means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientObjDataExtended"}, false, new Callable<List<ClientObjDataExtended>>() {
      @Override
      public List<ClientObjDataExtended> call() throws Exception {
        // Each refresh opens a new cursor over the full table, using the query object captured
        // when load was called.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per refresh rather than once per row.
          // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so a
          // table lacking any of the 104 columns fails the whole refresh.
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjName");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupId");
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupName");
          final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
          final int _cursorIndexOfObjInputData = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjInputData");
          final int _cursorIndexOfIsConfigEditable = CursorUtil.getColumnIndexOrThrow(_cursor, "IsConfigEditable");
          final int _cursorIndexOfSensors = CursorUtil.getColumnIndexOrThrow(_cursor, "Sensors");
          final int _cursorIndexOfSN = CursorUtil.getColumnIndexOrThrow(_cursor, "SN");
          final int _cursorIndexOfIsTagEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTagEnabled");
          final int _cursorIndexOfObjHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjHardware");
          final int _cursorIndexOfObjPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjPhone");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
          final int _cursorIndexOfIsTagOrSensorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTagOrSensorEnabled");
          final int _cursorIndexOfIsGsmCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGsmCommand");
          final int _cursorIndexOfIsGpsAccuracyCircleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGpsAccuracyCircleEnabled");
          final int _cursorIndexOfIsFuelVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFuelVehicle");
          final int _cursorIndexOfIsSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSensorRota");
          final int _cursorIndexOfIsSIMCard = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSIMCard");
          final int _cursorIndexOfHasCanTotalOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "HasCanTotalOdometer");
          final int _cursorIndexOfHasMaxAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "HasMaxAcceleration");
          final int _cursorIndexOfHasSensorAcc = CursorUtil.getColumnIndexOrThrow(_cursor, "HasSensorAcc");
          final int _cursorIndexOfHasCanTotalFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "HasCanTotalFuel");
          final int _cursorIndexOfIsInternalTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "IsInternalTemperature");
          final int _cursorIndexOfIsTempFirstSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempFirstSensor");
          final int _cursorIndexOfIsTempSecondSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempSecondSensor");
          final int _cursorIndexOfIsTempThirdSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempThirdSensor");
          final int _cursorIndexOfIsTempFourthSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempFourthSensor");
          final int _cursorIndexOfInternalTempInputName = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTempInputName");
          final int _cursorIndexOfInternalTempUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTempUnit");
          final int _cursorIndexOfTemp1InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp1InputName");
          final int _cursorIndexOfTemp1Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp1Unit");
          final int _cursorIndexOfTemp2InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp2InputName");
          final int _cursorIndexOfTemp2Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp2Unit");
          final int _cursorIndexOfTemp3InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp3InputName");
          final int _cursorIndexOfTemp3Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp3Unit");
          final int _cursorIndexOfTemp4InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp4InputName");
          final int _cursorIndexOfTemp4Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp4Unit");
          final int _cursorIndexOfFuelTank = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelTank");
          final int _cursorIndexOfHasBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "HasBattery");
          final int _cursorIndexOfObjExtName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjExtName");
          final int _cursorIndexOfObjFuelUseCity = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjFuelUseCity");
          final int _cursorIndexOfObjFuelUseHighway = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjFuelUseHighway");
          final int _cursorIndexOfObjFuelUseMixed = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjFuelUseMixed");
          final int _cursorIndexOfMonthlyAvgFuelPerDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "MonthlyAvgFuelPerDistance");
          final int _cursorIndexOfObjLimitData = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjLimitData");
          final int _cursorIndexOfHighRotaValue = CursorUtil.getColumnIndexOrThrow(_cursor, "HighRotaValue");
          final int _cursorIndexOfAdminDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "AdminDesc");
          final int _cursorIndexOfUsageCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostPerHour");
          final int _cursorIndexOfUsageCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostPerKilometer");
          final int _cursorIndexOfUsageCostPerUse = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostPerUse");
          final int _cursorIndexOfGroupUsageCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHour");
          final int _cursorIndexOfGroupUsageCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerKilometer");
          final int _cursorIndexOfGroupMinCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinCostOfUsage");
          final int _cursorIndexOfGroupParkingCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHour");
          final int _cursorIndexOfGroupMaxDailyTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCost");
          final int _cursorIndexOfGroupUsageCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHourWithFuel");
          final int _cursorIndexOfGroupMaxDailyTimeCostWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCostWithFuel");
          final int _cursorIndexOfGroupParkingCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHourWithFuel");
          final int _cursorIndexOfVehicleClass = CursorUtil.getColumnIndexOrThrow(_cursor, "VehicleClass");
          final int _cursorIndexOfObjBasePointId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjBasePointId");
          final int _cursorIndexOfObjBasePointName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjBasePointName");
          final int _cursorIndexOfObjSharingType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjSharingType");
          final int _cursorIndexOfNFC1 = CursorUtil.getColumnIndexOrThrow(_cursor, "NFC1");
          final int _cursorIndexOfNFC2 = CursorUtil.getColumnIndexOrThrow(_cursor, "NFC2");
          final int _cursorIndexOfNFC1Label = CursorUtil.getColumnIndexOrThrow(_cursor, "NFC1Label");
          final int _cursorIndexOfNFC2Label = CursorUtil.getColumnIndexOrThrow(_cursor, "NFC2Label");
          final int _cursorIndexOfUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "UUID");
          final int _cursorIndexOfOwnerContactPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "OwnerContactPhone");
          final int _cursorIndexOfIntercomCode = CursorUtil.getColumnIndexOrThrow(_cursor, "IntercomCode");
          final int _cursorIndexOfObjNote = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjNote");
          final int _cursorIndexOfObjRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjRegistrationNumber");
          final int _cursorIndexOfObjMake = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjMake");
          final int _cursorIndexOfObjModel = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjModel");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfBrandCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "BrandCompanyName");
          final int _cursorIndexOfObjLockingModeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjLockingModeMask");
          final int _cursorIndexOfMinPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "MinPersons");
          final int _cursorIndexOfMaxPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxPersons");
          final int _cursorIndexOfClientCostData = CursorUtil.getColumnIndexOrThrow(_cursor, "ClientCostData");
          final int _cursorIndexOfCustomIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "CustomIconBase64Hash");
          final int _cursorIndexOfCustomMapIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "CustomMapIconBase64Hash");
          final int _cursorIndexOfParkingNMSOrUUIDS = CursorUtil.getColumnIndexOrThrow(_cursor, "ParkingNMSOrUUIDS");
          final int _cursorIndexOfFuelCardPIN = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelCardPIN");
          final int _cursorIndexOfObjSharingAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjSharingAttributeMask");
          final int _cursorIndexOfOpeningHoursFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "OpeningHoursFrom");
          final int _cursorIndexOfOpeningHoursTo = CursorUtil.getColumnIndexOrThrow(_cursor, "OpeningHoursTo");
          final int _cursorIndexOfObjAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjAttributeMask");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
          final int _cursorIndexOfCatalogPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "CatalogPrice");
          final int _cursorIndexOfAskingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "AskingPrice");
          final int _cursorIndexOfDamages = CursorUtil.getColumnIndexOrThrow(_cursor, "Damages");
          final int _cursorIndexOfObjProductionYear = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjProductionYear");
          final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "Odometer");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          final int _cursorIndexOfforcedActiveMapIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "forcedActiveMapIcon");
          final int _cursorIndexOfUnconfirmedEventsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "UnconfirmedEventsCount");
          final int _cursorIndexOfisSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfisSelectable = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectable");
          final int _cursorIndexOfisMyObj = CursorUtil.getColumnIndexOrThrow(_cursor, "isMyObj");
          final int _cursorIndexOfisDistanceValid = CursorUtil.getColumnIndexOrThrow(_cursor, "isDistanceValid");
          final int _cursorIndexOfdistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOftimeInMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInMinutes");
          final int _cursorIndexOfIsNotAvailableForUser = CursorUtil.getColumnIndexOrThrow(_cursor, "IsNotAvailableForUser");
          // A fresh list of fresh objects is built on each refresh. Observers never receive the
          // same instances twice, and edits made to delivered objects are not written back.
          final List<ClientObjDataExtended> _result = new ArrayList<ClientObjDataExtended>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ClientObjDataExtended _item;
            _item = new ClientObjDataExtended();
            // Fields are copied column by column, in the same order as the insert list. Among the
            // numeric fields, only CatalogPrice, AskingPrice and forcedActiveMapIcon check isNull
            // and keep a stored NULL as null.
            _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
            _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
            _item.GroupId = _cursor.getInt(_cursorIndexOfGroupId);
            _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
            _item.ObjType = _cursor.getInt(_cursorIndexOfObjType);
            _item.ObjInputData = _cursor.getString(_cursorIndexOfObjInputData);
            // Boolean columns come back true for any nonzero value; a stored 0 is the only false.
            _item.IsConfigEditable = _cursor.getInt(_cursorIndexOfIsConfigEditable) != 0;
            _item.Sensors = _cursor.getString(_cursorIndexOfSensors);
            _item.SN = _cursor.getInt(_cursorIndexOfSN);
            _item.IsTagEnabled = _cursor.getInt(_cursorIndexOfIsTagEnabled) != 0;
            _item.ObjHardware = _cursor.getInt(_cursorIndexOfObjHardware);
            _item.ObjPhone = _cursor.getString(_cursorIndexOfObjPhone);
            _item.Version = _cursor.getString(_cursorIndexOfVersion);
            _item.IsTagOrSensorEnabled = _cursor.getInt(_cursorIndexOfIsTagOrSensorEnabled) != 0;
            _item.IsGsmCommand = _cursor.getInt(_cursorIndexOfIsGsmCommand) != 0;
            _item.IsGpsAccuracyCircleEnabled = _cursor.getInt(_cursorIndexOfIsGpsAccuracyCircleEnabled) != 0;
            _item.IsFuelVehicle = _cursor.getInt(_cursorIndexOfIsFuelVehicle) != 0;
            _item.IsSensorRota = _cursor.getInt(_cursorIndexOfIsSensorRota) != 0;
            _item.IsSIMCard = _cursor.getInt(_cursorIndexOfIsSIMCard) != 0;
            _item.HasCanTotalOdometer = _cursor.getInt(_cursorIndexOfHasCanTotalOdometer) != 0;
            _item.HasMaxAcceleration = _cursor.getInt(_cursorIndexOfHasMaxAcceleration) != 0;
            _item.HasSensorAcc = _cursor.getInt(_cursorIndexOfHasSensorAcc) != 0;
            _item.HasCanTotalFuel = _cursor.getInt(_cursorIndexOfHasCanTotalFuel) != 0;
            _item.IsInternalTemperature = _cursor.getInt(_cursorIndexOfIsInternalTemperature) != 0;
            _item.IsTempFirstSensor = _cursor.getInt(_cursorIndexOfIsTempFirstSensor) != 0;
            _item.IsTempSecondSensor = _cursor.getInt(_cursorIndexOfIsTempSecondSensor) != 0;
            _item.IsTempThirdSensor = _cursor.getInt(_cursorIndexOfIsTempThirdSensor) != 0;
            _item.IsTempFourthSensor = _cursor.getInt(_cursorIndexOfIsTempFourthSensor) != 0;
            _item.InternalTempInputName = _cursor.getString(_cursorIndexOfInternalTempInputName);
            _item.InternalTempUnit = _cursor.getString(_cursorIndexOfInternalTempUnit);
            _item.Temp1InputName = _cursor.getString(_cursorIndexOfTemp1InputName);
            _item.Temp1Unit = _cursor.getString(_cursorIndexOfTemp1Unit);
            _item.Temp2InputName = _cursor.getString(_cursorIndexOfTemp2InputName);
            _item.Temp2Unit = _cursor.getString(_cursorIndexOfTemp2Unit);
            _item.Temp3InputName = _cursor.getString(_cursorIndexOfTemp3InputName);
            _item.Temp3Unit = _cursor.getString(_cursorIndexOfTemp3Unit);
            _item.Temp4InputName = _cursor.getString(_cursorIndexOfTemp4InputName);
            _item.Temp4Unit = _cursor.getString(_cursorIndexOfTemp4Unit);
            _item.FuelTank = _cursor.getDouble(_cursorIndexOfFuelTank);
            _item.HasBattery = _cursor.getInt(_cursorIndexOfHasBattery) != 0;
            _item.ObjExtName = _cursor.getString(_cursorIndexOfObjExtName);
            _item.ObjFuelUseCity = _cursor.getDouble(_cursorIndexOfObjFuelUseCity);
            _item.ObjFuelUseHighway = _cursor.getDouble(_cursorIndexOfObjFuelUseHighway);
            _item.ObjFuelUseMixed = _cursor.getDouble(_cursorIndexOfObjFuelUseMixed);
            _item.MonthlyAvgFuelPerDistance = _cursor.getDouble(_cursorIndexOfMonthlyAvgFuelPerDistance);
            _item.ObjLimitData = _cursor.getString(_cursorIndexOfObjLimitData);
            _item.HighRotaValue = _cursor.getInt(_cursorIndexOfHighRotaValue);
            _item.AdminDesc = _cursor.getString(_cursorIndexOfAdminDesc);
            _item.UsageCostPerHour = _cursor.getDouble(_cursorIndexOfUsageCostPerHour);
            _item.UsageCostPerKilometer = _cursor.getDouble(_cursorIndexOfUsageCostPerKilometer);
            _item.UsageCostPerUse = _cursor.getDouble(_cursorIndexOfUsageCostPerUse);
            _item.GroupUsageCostPerHour = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHour);
            _item.GroupUsageCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerKilometer);
            _item.GroupMinCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinCostOfUsage);
            _item.GroupParkingCostPerHour = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHour);
            _item.GroupMaxDailyTimeCost = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCost);
            _item.GroupUsageCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHourWithFuel);
            _item.GroupMaxDailyTimeCostWithFuel = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCostWithFuel);
            _item.GroupParkingCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHourWithFuel);
            _item.VehicleClass = _cursor.getString(_cursorIndexOfVehicleClass);
            _item.ObjBasePointId = _cursor.getInt(_cursorIndexOfObjBasePointId);
            _item.ObjBasePointName = _cursor.getString(_cursorIndexOfObjBasePointName);
            _item.ObjSharingType = _cursor.getInt(_cursorIndexOfObjSharingType);
            _item.NFC1 = _cursor.getString(_cursorIndexOfNFC1);
            _item.NFC2 = _cursor.getString(_cursorIndexOfNFC2);
            _item.NFC1Label = _cursor.getString(_cursorIndexOfNFC1Label);
            _item.NFC2Label = _cursor.getString(_cursorIndexOfNFC2Label);
            _item.UUID = _cursor.getString(_cursorIndexOfUUID);
            _item.OwnerContactPhone = _cursor.getString(_cursorIndexOfOwnerContactPhone);
            _item.IntercomCode = _cursor.getString(_cursorIndexOfIntercomCode);
            _item.ObjNote = _cursor.getString(_cursorIndexOfObjNote);
            _item.ObjRegistrationNumber = _cursor.getString(_cursorIndexOfObjRegistrationNumber);
            _item.ObjMake = _cursor.getString(_cursorIndexOfObjMake);
            _item.ObjModel = _cursor.getString(_cursorIndexOfObjModel);
            _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _item.BrandCompanyName = _cursor.getString(_cursorIndexOfBrandCompanyName);
            _item.ObjLockingModeMask = _cursor.getInt(_cursorIndexOfObjLockingModeMask);
            _item.MinPersons = _cursor.getInt(_cursorIndexOfMinPersons);
            _item.MaxPersons = _cursor.getInt(_cursorIndexOfMaxPersons);
            // The stored JSON text, which may be NULL, is handed to JsonUtils.fromJsonType with
            // the cached ClientCostData type token to rebuild the nested object.
            _item.ClientCostData = JsonUtils.fromJsonType(_cursor.getString(_cursorIndexOfClientCostData), TYPE_ClientCostData);
            _item.CustomIconBase64Hash = _cursor.getString(_cursorIndexOfCustomIconBase64Hash);
            _item.CustomMapIconBase64Hash = _cursor.getString(_cursorIndexOfCustomMapIconBase64Hash);
            _item.ParkingNMSOrUUIDS = _cursor.getString(_cursorIndexOfParkingNMSOrUUIDS);
            _item.FuelCardPIN = _cursor.getString(_cursorIndexOfFuelCardPIN);
            _item.ObjSharingAttributeMask = _cursor.getInt(_cursorIndexOfObjSharingAttributeMask);
            // Opening hours are rebuilt from their stored text with DateConverter.parse, the
            // inverse of the format call in bind. A NULL column passes null to parse.
            _item.OpeningHoursFrom = DateConverter.parse(_cursor.getString(_cursorIndexOfOpeningHoursFrom));
            _item.OpeningHoursTo = DateConverter.parse(_cursor.getString(_cursorIndexOfOpeningHoursTo));
            _item.ObjAttributeMask = _cursor.getInt(_cursorIndexOfObjAttributeMask);
            _item.Priority = _cursor.getInt(_cursorIndexOfPriority);
            // isNull is checked before getDouble because the field is boxed. A NULL price stays
            // null instead of collapsing into 0.0, so callers can tell a missing price from a zero
            // price.
            if (_cursor.isNull(_cursorIndexOfCatalogPrice)) {
              _item.CatalogPrice = null;
            } else {
              _item.CatalogPrice = _cursor.getDouble(_cursorIndexOfCatalogPrice);
            }
            if (_cursor.isNull(_cursorIndexOfAskingPrice)) {
              _item.AskingPrice = null;
            } else {
              _item.AskingPrice = _cursor.getDouble(_cursorIndexOfAskingPrice);
            }
            _item.Damages = _cursor.getString(_cursorIndexOfDamages);
            _item.ObjProductionYear = _cursor.getInt(_cursorIndexOfObjProductionYear);
            _item.Odometer = _cursor.getDouble(_cursorIndexOfOdometer);
            _item.ChangeId = _cursor.getInt(_cursorIndexOfChangeId);
            // The same NULL-preserving read as the prices, here for the boxed integer
            // forcedActiveMapIcon.
            if (_cursor.isNull(_cursorIndexOfforcedActiveMapIcon)) {
              _item.forcedActiveMapIcon = null;
            } else {
              _item.forcedActiveMapIcon = _cursor.getInt(_cursorIndexOfforcedActiveMapIcon);
            }
            _item.UnconfirmedEventsCount = _cursor.getInt(_cursorIndexOfUnconfirmedEventsCount);
            _item.isSelected = _cursor.getInt(_cursorIndexOfisSelected) != 0;
            _item.isSelectable = _cursor.getInt(_cursorIndexOfisSelectable) != 0;
            _item.isMyObj = _cursor.getInt(_cursorIndexOfisMyObj) != 0;
            _item.isDistanceValid = _cursor.getInt(_cursorIndexOfisDistanceValid) != 0;
            // distance and timeInMinutes are read straight into doubles with no isNull branch, so
            // they never come back as null.
            _item.distance = _cursor.getDouble(_cursorIndexOfdistance);
            _item.timeInMinutes = _cursor.getDouble(_cursorIndexOftimeInMinutes);
            _item.IsNotAvailableForUser = _cursor.getInt(_cursorIndexOfIsNotAvailableForUser) != 0;
            // Rows are appended in cursor order. With no ORDER BY, that is whatever order SQLite
            // returns.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query object must survive for later refreshes and
          // is released in finalize.
          _cursor.close();
        }
      }

      // Releases the pooled query when this callable is garbage-collected, which can only follow
      // the LiveData holding it becoming unreachable. Releasing it earlier would leave later
      // refreshes without their statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<ClientObjDataExtended> get() {
    // Blocking one-shot counterpart of load. It uses the same SQL and the same row mapping, but
    // runs on the calling thread and returns a plain list instead of an observable.
    final String _sql = "SELECT * FROM ClientObjDataExtended";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike load, this query runs on the caller's thread, so it makes the suspending-transaction
    // check first.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column lookups and assignments below mirror load line for line. Any column added to
      // the table and the insert must be added to both readers.
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
      final int _cursorIndexOfObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjName");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupId");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupName");
      final int _cursorIndexOfObjType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjType");
      final int _cursorIndexOfObjInputData = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjInputData");
      final int _cursorIndexOfIsConfigEditable = CursorUtil.getColumnIndexOrThrow(_cursor, "IsConfigEditable");
      final int _cursorIndexOfSensors = CursorUtil.getColumnIndexOrThrow(_cursor, "Sensors");
      final int _cursorIndexOfSN = CursorUtil.getColumnIndexOrThrow(_cursor, "SN");
      final int _cursorIndexOfIsTagEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTagEnabled");
      final int _cursorIndexOfObjHardware = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjHardware");
      final int _cursorIndexOfObjPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjPhone");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "Version");
      final int _cursorIndexOfIsTagOrSensorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTagOrSensorEnabled");
      final int _cursorIndexOfIsGsmCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGsmCommand");
      final int _cursorIndexOfIsGpsAccuracyCircleEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "IsGpsAccuracyCircleEnabled");
      final int _cursorIndexOfIsFuelVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "IsFuelVehicle");
      final int _cursorIndexOfIsSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSensorRota");
      final int _cursorIndexOfIsSIMCard = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSIMCard");
      final int _cursorIndexOfHasCanTotalOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "HasCanTotalOdometer");
      final int _cursorIndexOfHasMaxAcceleration = CursorUtil.getColumnIndexOrThrow(_cursor, "HasMaxAcceleration");
      final int _cursorIndexOfHasSensorAcc = CursorUtil.getColumnIndexOrThrow(_cursor, "HasSensorAcc");
      final int _cursorIndexOfHasCanTotalFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "HasCanTotalFuel");
      final int _cursorIndexOfIsInternalTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "IsInternalTemperature");
      final int _cursorIndexOfIsTempFirstSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempFirstSensor");
      final int _cursorIndexOfIsTempSecondSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempSecondSensor");
      final int _cursorIndexOfIsTempThirdSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempThirdSensor");
      final int _cursorIndexOfIsTempFourthSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "IsTempFourthSensor");
      final int _cursorIndexOfInternalTempInputName = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTempInputName");
      final int _cursorIndexOfInternalTempUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTempUnit");
      final int _cursorIndexOfTemp1InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp1InputName");
      final int _cursorIndexOfTemp1Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp1Unit");
      final int _cursorIndexOfTemp2InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp2InputName");
      final int _cursorIndexOfTemp2Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp2Unit");
      final int _cursorIndexOfTemp3InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp3InputName");
      final int _cursorIndexOfTemp3Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp3Unit");
      final int _cursorIndexOfTemp4InputName = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp4InputName");
      final int _cursorIndexOfTemp4Unit = CursorUtil.getColumnIndexOrThrow(_cursor, "Temp4Unit");
      final int _cursorIndexOfFuelTank = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelTank");
      final int _cursorIndexOfHasBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "HasBattery");
      final int _cursorIndexOfObjExtName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjExtName");
      final int _cursorIndexOfObjFuelUseCity = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjFuelUseCity");
      final int _cursorIndexOfObjFuelUseHighway = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjFuelUseHighway");
      final int _cursorIndexOfObjFuelUseMixed = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjFuelUseMixed");
      final int _cursorIndexOfMonthlyAvgFuelPerDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "MonthlyAvgFuelPerDistance");
      final int _cursorIndexOfObjLimitData = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjLimitData");
      final int _cursorIndexOfHighRotaValue = CursorUtil.getColumnIndexOrThrow(_cursor, "HighRotaValue");
      final int _cursorIndexOfAdminDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "AdminDesc");
      final int _cursorIndexOfUsageCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostPerHour");
      final int _cursorIndexOfUsageCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostPerKilometer");
      final int _cursorIndexOfUsageCostPerUse = CursorUtil.getColumnIndexOrThrow(_cursor, "UsageCostPerUse");
      final int _cursorIndexOfGroupUsageCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHour");
      final int _cursorIndexOfGroupUsageCostPerKilometer = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerKilometer");
      final int _cursorIndexOfGroupMinCostOfUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMinCostOfUsage");
      final int _cursorIndexOfGroupParkingCostPerHour = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHour");
      final int _cursorIndexOfGroupMaxDailyTimeCost = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCost");
      final int _cursorIndexOfGroupUsageCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupUsageCostPerHourWithFuel");
      final int _cursorIndexOfGroupMaxDailyTimeCostWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupMaxDailyTimeCostWithFuel");
      final int _cursorIndexOfGroupParkingCostPerHourWithFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupParkingCostPerHourWithFuel");
      final int _cursorIndexOfVehicleClass = CursorUtil.getColumnIndexOrThrow(_cursor, "VehicleClass");
      final int _cursorIndexOfObjBasePointId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjBasePointId");
      final int _cursorIndexOfObjBasePointName = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjBasePointName");
      final int _cursorIndexOfObjSharingType = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjSharingType");
      final int _cursorIndexOfNFC1 = CursorUtil.getColumnIndexOrThrow(_cursor, "NFC1");
      final int _cursorIndexOfNFC2 = CursorUtil.getColumnIndexOrThrow(_cursor, "NFC2");
      final int _cursorIndexOfNFC1Label = CursorUtil.getColumnIndexOrThrow(_cursor, "NFC1Label");
      final int _cursorIndexOfNFC2Label = CursorUtil.getColumnIndexOrThrow(_cursor, "NFC2Label");
      final int _cursorIndexOfUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "UUID");
      final int _cursorIndexOfOwnerContactPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "OwnerContactPhone");
      final int _cursorIndexOfIntercomCode = CursorUtil.getColumnIndexOrThrow(_cursor, "IntercomCode");
      final int _cursorIndexOfObjNote = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjNote");
      final int _cursorIndexOfObjRegistrationNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjRegistrationNumber");
      final int _cursorIndexOfObjMake = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjMake");
      final int _cursorIndexOfObjModel = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjModel");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
      final int _cursorIndexOfBrandCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "BrandCompanyName");
      final int _cursorIndexOfObjLockingModeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjLockingModeMask");
      final int _cursorIndexOfMinPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "MinPersons");
      final int _cursorIndexOfMaxPersons = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxPersons");
      final int _cursorIndexOfClientCostData = CursorUtil.getColumnIndexOrThrow(_cursor, "ClientCostData");
      final int _cursorIndexOfCustomIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "CustomIconBase64Hash");
      final int _cursorIndexOfCustomMapIconBase64Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "CustomMapIconBase64Hash");
      final int _cursorIndexOfParkingNMSOrUUIDS = CursorUtil.getColumnIndexOrThrow(_cursor, "ParkingNMSOrUUIDS");
      final int _cursorIndexOfFuelCardPIN = CursorUtil.getColumnIndexOrThrow(_cursor, "FuelCardPIN");
      final int _cursorIndexOfObjSharingAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjSharingAttributeMask");
      final int _cursorIndexOfOpeningHoursFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "OpeningHoursFrom");
      final int _cursorIndexOfOpeningHoursTo = CursorUtil.getColumnIndexOrThrow(_cursor, "OpeningHoursTo");
      final int _cursorIndexOfObjAttributeMask = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjAttributeMask");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
      final int _cursorIndexOfCatalogPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "CatalogPrice");
      final int _cursorIndexOfAskingPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "AskingPrice");
      final int _cursorIndexOfDamages = CursorUtil.getColumnIndexOrThrow(_cursor, "Damages");
      final int _cursorIndexOfObjProductionYear = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjProductionYear");
      final int _cursorIndexOfOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "Odometer");
      final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
      final int _cursorIndexOfforcedActiveMapIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "forcedActiveMapIcon");
      final int _cursorIndexOfUnconfirmedEventsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "UnconfirmedEventsCount");
      final int _cursorIndexOfisSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      final int _cursorIndexOfisSelectable = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelectable");
      final int _cursorIndexOfisMyObj = CursorUtil.getColumnIndexOrThrow(_cursor, "isMyObj");
      final int _cursorIndexOfisDistanceValid = CursorUtil.getColumnIndexOrThrow(_cursor, "isDistanceValid");
      final int _cursorIndexOfdistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOftimeInMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInMinutes");
      final int _cursorIndexOfIsNotAvailableForUser = CursorUtil.getColumnIndexOrThrow(_cursor, "IsNotAvailableForUser");
      // An empty table gives an empty list. Each row becomes a new object that the caller owns.
      final List<ClientObjDataExtended> _result = new ArrayList<ClientObjDataExtended>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ClientObjDataExtended _item;
        _item = new ClientObjDataExtended();
        // Each field is read back from its column. Boolean and boxed columns are decoded exactly
        // as in load.
        _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
        _item.ObjName = _cursor.getString(_cursorIndexOfObjName);
        _item.GroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.ObjType = _cursor.getInt(_cursorIndexOfObjType);
        _item.ObjInputData = _cursor.getString(_cursorIndexOfObjInputData);
        _item.IsConfigEditable = _cursor.getInt(_cursorIndexOfIsConfigEditable) != 0;
        _item.Sensors = _cursor.getString(_cursorIndexOfSensors);
        _item.SN = _cursor.getInt(_cursorIndexOfSN);
        _item.IsTagEnabled = _cursor.getInt(_cursorIndexOfIsTagEnabled) != 0;
        _item.ObjHardware = _cursor.getInt(_cursorIndexOfObjHardware);
        _item.ObjPhone = _cursor.getString(_cursorIndexOfObjPhone);
        _item.Version = _cursor.getString(_cursorIndexOfVersion);
        _item.IsTagOrSensorEnabled = _cursor.getInt(_cursorIndexOfIsTagOrSensorEnabled) != 0;
        _item.IsGsmCommand = _cursor.getInt(_cursorIndexOfIsGsmCommand) != 0;
        _item.IsGpsAccuracyCircleEnabled = _cursor.getInt(_cursorIndexOfIsGpsAccuracyCircleEnabled) != 0;
        _item.IsFuelVehicle = _cursor.getInt(_cursorIndexOfIsFuelVehicle) != 0;
        _item.IsSensorRota = _cursor.getInt(_cursorIndexOfIsSensorRota) != 0;
        _item.IsSIMCard = _cursor.getInt(_cursorIndexOfIsSIMCard) != 0;
        _item.HasCanTotalOdometer = _cursor.getInt(_cursorIndexOfHasCanTotalOdometer) != 0;
        _item.HasMaxAcceleration = _cursor.getInt(_cursorIndexOfHasMaxAcceleration) != 0;
        _item.HasSensorAcc = _cursor.getInt(_cursorIndexOfHasSensorAcc) != 0;
        _item.HasCanTotalFuel = _cursor.getInt(_cursorIndexOfHasCanTotalFuel) != 0;
        _item.IsInternalTemperature = _cursor.getInt(_cursorIndexOfIsInternalTemperature) != 0;
        _item.IsTempFirstSensor = _cursor.getInt(_cursorIndexOfIsTempFirstSensor) != 0;
        _item.IsTempSecondSensor = _cursor.getInt(_cursorIndexOfIsTempSecondSensor) != 0;
        _item.IsTempThirdSensor = _cursor.getInt(_cursorIndexOfIsTempThirdSensor) != 0;
        _item.IsTempFourthSensor = _cursor.getInt(_cursorIndexOfIsTempFourthSensor) != 0;
        _item.InternalTempInputName = _cursor.getString(_cursorIndexOfInternalTempInputName);
        _item.InternalTempUnit = _cursor.getString(_cursorIndexOfInternalTempUnit);
        _item.Temp1InputName = _cursor.getString(_cursorIndexOfTemp1InputName);
        _item.Temp1Unit = _cursor.getString(_cursorIndexOfTemp1Unit);
        _item.Temp2InputName = _cursor.getString(_cursorIndexOfTemp2InputName);
        _item.Temp2Unit = _cursor.getString(_cursorIndexOfTemp2Unit);
        _item.Temp3InputName = _cursor.getString(_cursorIndexOfTemp3InputName);
        _item.Temp3Unit = _cursor.getString(_cursorIndexOfTemp3Unit);
        _item.Temp4InputName = _cursor.getString(_cursorIndexOfTemp4InputName);
        _item.Temp4Unit = _cursor.getString(_cursorIndexOfTemp4Unit);
        _item.FuelTank = _cursor.getDouble(_cursorIndexOfFuelTank);
        _item.HasBattery = _cursor.getInt(_cursorIndexOfHasBattery) != 0;
        _item.ObjExtName = _cursor.getString(_cursorIndexOfObjExtName);
        _item.ObjFuelUseCity = _cursor.getDouble(_cursorIndexOfObjFuelUseCity);
        _item.ObjFuelUseHighway = _cursor.getDouble(_cursorIndexOfObjFuelUseHighway);
        _item.ObjFuelUseMixed = _cursor.getDouble(_cursorIndexOfObjFuelUseMixed);
        _item.MonthlyAvgFuelPerDistance = _cursor.getDouble(_cursorIndexOfMonthlyAvgFuelPerDistance);
        _item.ObjLimitData = _cursor.getString(_cursorIndexOfObjLimitData);
        _item.HighRotaValue = _cursor.getInt(_cursorIndexOfHighRotaValue);
        _item.AdminDesc = _cursor.getString(_cursorIndexOfAdminDesc);
        _item.UsageCostPerHour = _cursor.getDouble(_cursorIndexOfUsageCostPerHour);
        _item.UsageCostPerKilometer = _cursor.getDouble(_cursorIndexOfUsageCostPerKilometer);
        _item.UsageCostPerUse = _cursor.getDouble(_cursorIndexOfUsageCostPerUse);
        _item.GroupUsageCostPerHour = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHour);
        _item.GroupUsageCostPerKilometer = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerKilometer);
        _item.GroupMinCostOfUsage = _cursor.getDouble(_cursorIndexOfGroupMinCostOfUsage);
        _item.GroupParkingCostPerHour = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHour);
        _item.GroupMaxDailyTimeCost = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCost);
        _item.GroupUsageCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupUsageCostPerHourWithFuel);
        _item.GroupMaxDailyTimeCostWithFuel = _cursor.getDouble(_cursorIndexOfGroupMaxDailyTimeCostWithFuel);
        _item.GroupParkingCostPerHourWithFuel = _cursor.getDouble(_cursorIndexOfGroupParkingCostPerHourWithFuel);
        _item.VehicleClass = _cursor.getString(_cursorIndexOfVehicleClass);
        _item.ObjBasePointId = _cursor.getInt(_cursorIndexOfObjBasePointId);
        _item.ObjBasePointName = _cursor.getString(_cursorIndexOfObjBasePointName);
        _item.ObjSharingType = _cursor.getInt(_cursorIndexOfObjSharingType);
        _item.NFC1 = _cursor.getString(_cursorIndexOfNFC1);
        _item.NFC2 = _cursor.getString(_cursorIndexOfNFC2);
        _item.NFC1Label = _cursor.getString(_cursorIndexOfNFC1Label);
        _item.NFC2Label = _cursor.getString(_cursorIndexOfNFC2Label);
        _item.UUID = _cursor.getString(_cursorIndexOfUUID);
        _item.OwnerContactPhone = _cursor.getString(_cursorIndexOfOwnerContactPhone);
        _item.IntercomCode = _cursor.getString(_cursorIndexOfIntercomCode);
        _item.ObjNote = _cursor.getString(_cursorIndexOfObjNote);
        _item.ObjRegistrationNumber = _cursor.getString(_cursorIndexOfObjRegistrationNumber);
        _item.ObjMake = _cursor.getString(_cursorIndexOfObjMake);
        _item.ObjModel = _cursor.getString(_cursorIndexOfObjModel);
        _item.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _item.BrandCompanyName = _cursor.getString(_cursorIndexOfBrandCompanyName);
        _item.ObjLockingModeMask = _cursor.getInt(_cursorIndexOfObjLockingModeMask);
        _item.MinPersons = _cursor.getInt(_cursorIndexOfMinPersons);
        _item.MaxPersons = _cursor.getInt(_cursorIndexOfMaxPersons);
        // ClientCostData is rebuilt from JSON just as in load, using the shared static type token.
        _item.ClientCostData = JsonUtils.fromJsonType(_cursor.getString(_cursorIndexOfClientCostData), TYPE_ClientCostData);
        _item.CustomIconBase64Hash = _cursor.getString(_cursorIndexOfCustomIconBase64Hash);
        _item.CustomMapIconBase64Hash = _cursor.getString(_cursorIndexOfCustomMapIconBase64Hash);
        _item.ParkingNMSOrUUIDS = _cursor.getString(_cursorIndexOfParkingNMSOrUUIDS);
        _item.FuelCardPIN = _cursor.getString(_cursorIndexOfFuelCardPIN);
        _item.ObjSharingAttributeMask = _cursor.getInt(_cursorIndexOfObjSharingAttributeMask);
        _item.OpeningHoursFrom = DateConverter.parse(_cursor.getString(_cursorIndexOfOpeningHoursFrom));
        _item.OpeningHoursTo = DateConverter.parse(_cursor.getString(_cursorIndexOfOpeningHoursTo));
        _item.ObjAttributeMask = _cursor.getInt(_cursorIndexOfObjAttributeMask);
        _item.Priority = _cursor.getInt(_cursorIndexOfPriority);
        // NULL prices stay null here too, so a row whose price was never set does not come back as
        // 0.0.
        if (_cursor.isNull(_cursorIndexOfCatalogPrice)) {
          _item.CatalogPrice = null;
        } else {
          _item.CatalogPrice = _cursor.getDouble(_cursorIndexOfCatalogPrice);
        }
        if (_cursor.isNull(_cursorIndexOfAskingPrice)) {
          _item.AskingPrice = null;
        } else {
          _item.AskingPrice = _cursor.getDouble(_cursorIndexOfAskingPrice);
        }
        _item.Damages = _cursor.getString(_cursorIndexOfDamages);
        _item.ObjProductionYear = _cursor.getInt(_cursorIndexOfObjProductionYear);
        _item.Odometer = _cursor.getDouble(_cursorIndexOfOdometer);
        _item.ChangeId = _cursor.getInt(_cursorIndexOfChangeId);
        // A NULL forcedActiveMapIcon stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfforcedActiveMapIcon)) {
          _item.forcedActiveMapIcon = null;
        } else {
          _item.forcedActiveMapIcon = _cursor.getInt(_cursorIndexOfforcedActiveMapIcon);
        }
        _item.UnconfirmedEventsCount = _cursor.getInt(_cursorIndexOfUnconfirmedEventsCount);
        _item.isSelected = _cursor.getInt(_cursorIndexOfisSelected) != 0;
        _item.isSelectable = _cursor.getInt(_cursorIndexOfisSelectable) != 0;
        _item.isMyObj = _cursor.getInt(_cursorIndexOfisMyObj) != 0;
        _item.isDistanceValid = _cursor.getInt(_cursorIndexOfisDistanceValid) != 0;
        _item.distance = _cursor.getDouble(_cursorIndexOfdistance);
        _item.timeInMinutes = _cursor.getDouble(_cursorIndexOftimeInMinutes);
        _item.IsNotAvailableForUser = _cursor.getInt(_cursorIndexOfIsNotAvailableForUser) != 0;
        _result.add(_item);
      }
      // Returned after all rows are read. The finally block still runs and frees the cursor and
      // query.
      return _result;
    } finally {
      // Both the cursor and the query object are released here, unlike in load, because this query
      // is not reused after the method returns.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> getLiveCount() {
    // Totals the unconfirmed event counts over all rows. For rows holding 2, 0 and 3, the result
    // is 5.
    final String _sql = "SELECT SUM(UnconfirmedEventsCount) FROM ClientObjDataExtended";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observed the same way as load: the total is recomputed on the query executor whenever the
    // table changes while observers are active. Any insert, delete or count update therefore
    // refreshes it.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientObjDataExtended"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // SUM over an empty table returns one row whose value is NULL, so the isNull check is
          // what separates an empty table from a total of 0. moveToFirst guards the case of no row
          // at all.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            // The total is read as an int from the single result column.
            _result = _cursor.getInt(0);
          } else {
            // Observers receive null, not 0, when the table has no rows, so they must handle a
            // null Integer before unboxing.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query once this callable is collected, just as the callable in load
        // does.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteByIds(List<Integer> ids) {
    // The same suspending-transaction check as the other blocking methods, made before any SQL is
    // built.
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list is built per call because its length depends on the input size, so this
    // statement cannot be shared like the fixed ones.
    _stringBuilder.append("DELETE FROM ClientObjDataExtended WHERE ObjId in (");
    final int _inputSize = ids.size();
    // Appends one comma-separated placeholder per id. For ids [4, 7], the SQL ends with IN (?,?)
    // and those values are bound at indexes 1 and 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiles a fresh statement for this exact placeholder count before the transaction starts.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds ids in list order starting at index 1, so the placeholder count taken from ids.size()
    // and the number of binds always match.
    for (Integer _item : ids) {
      // A null id binds NULL. Because ObjId IN (NULL) is never true in SQL, such an entry deletes
      // nothing. Duplicate ids are bound twice but remove the row only once.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The delete runs inside its own transaction, which commits only if executeUpdateDelete
    // returns normally.
    __db.beginTransaction();
    try {
      // Returns the number of rows removed, which this method discards. Ids with no matching row
      // are ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // Runs the same suspending-transaction check before acquiring the shared statement.
    __db.assertNotSuspendingTransaction();
    // Takes the shared delete statement. It must be handed back through release once finished so
    // the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();

    __db.beginTransaction();
    try {
      // Removes every row. On an already empty table it changes nothing and still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, including when the delete throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void updateUnconfirmedCounts(HashMap<Integer, Integer> objId2UnconfirmedEventsCount) {
    // Hands the whole id-to-count map and this DAO to
    // ClientObjDataDaoDefaults.applyUnconfirmedCounts. Any per-entry work is done there, and this
    // method begins no transaction of its own.
    ClientObjDataDao.ClientObjDataDaoDefaults.applyUnconfirmedCounts(this, objId2UnconfirmedEventsCount);
  }

  @Override
  public int updateUnconfirmedCount(int objId, int value) {
    // The same suspending-transaction check as the other blocking methods.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUnconfirmedCount.acquire();
    // The count fills parameter 1 and the id fills parameter 2, matching SET
    // UnconfirmedEventsCount = ? WHERE ObjId = ?. Swapping them would write the id as a count into
    // whichever row has the count as its id.
    _stmt.bindLong(1, value);
    _stmt.bindLong(2, objId);
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, for example 1 when one row has this ObjId. It returns
      // 0 when none does, and no row is inserted in that case.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The shared statement is returned for reuse after the transaction closes, whether or not
      // the update threw.
      __preparedStmtOfUpdateUnconfirmedCount.release(_stmt);
    }
  }

  @Override
  public void deleteByObjIds(List<Integer> objIds) {
    // Does the same work as deleteByIds: a per-call IN list with one placeholder per id, nulls
    // bound as NULL, and a single transaction.
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ClientObjDataExtended WHERE ObjId in (");
    final int _inputSize = objIds.size();
    // For objIds [12], the SQL ends with IN (?) and 12 is bound at index 1.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Ids are bound in list order from index 1, so every placeholder receives exactly one value.
    for (Integer _item : objIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is not returned, and ids with no matching row are skipped
      // silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
