/*
 * Moves ClientRecData objects in and out of the ClientRecData table through Room. insert binds
 * each object into one sixty-column INSERT OR REPLACE. get and load run SELECT * and rebuild the
 * objects column by column, and getObjIds reads a single column. Three delete methods remove every
 * row, or the rows whose RecId or ObjId is in a given list. Every write follows one pattern:
 * assert no suspending transaction, begin, execute, mark successful, end in finally. Dates travel
 * as DateConverter text, booleans as 1 or 0, and ATRec as JSON from JsonUtils, so bind and the two
 * readers must stay in step.
 */
package app.core.data.local.db.dao;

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
import java.util.List;
import java.util.concurrent.Callable;

import app.dao.ClientRecDao;
import common.converters.DateConverter;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

/**
 * Room implementation of ClientRecDao over the ClientRecData table, one row per object. Each write runs in its own
 * transaction.
 */
public final class ClientRecDaoImpl implements ClientRecDao {
  /**
   * This is the full generic Type of the ATRec value, built once with a Gson TypeToken. It is
   * handed to JsonUtils.fromJsonType when rows are read back; writing uses JsonUtils.toJson, which
   * does not need it.
   */
  private static final Type TYPE_SelneRiaRecord = new TypeToken<pl.garbevio.m.comboclientmobile.model.SelneRiaRecord>() {}.getType();

  /**
   * Every query, statement and transaction in this class runs against this database. The insertion
   * adapter and the shared delete statement are bound to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert call. It compiles the INSERT
   * statement from createQuery and fills it for each object through bind.
   */
  private final EntityInsertionAdapter<ClientRecData> __insertionAdapterOfClientRecData;

  /**
   * Compiled statement for emptying the table, shared across calls. Each acquire must be matched
   * by a release, as delete does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ClientRecDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientRecData = new EntityInsertionAdapter<ClientRecData>(__db) {
      @Override
      public String createQuery() {
        // Sixty columns and sixty placeholders. A column's position in this list is the index bind
        // uses for it, so adding, removing or reordering a column means changing both the list and
        // bind in step. OR REPLACE makes a row that clashes with a uniqueness constraint replace
        // the existing row instead of failing the whole batch.
        return "INSERT OR REPLACE INTO `ClientRecData` (`RoadType`,`RoadTypeName`,`RecId`,`ChangeId`,`ObjId`,`RecTime`,`LastValidGpsTime`,`Lat`,`Lon`,`Dir`,`Speed`,`MaxSpeed`,`GpsSatNum`,`GpsStatus`,`IsConnected`,`ActiveInputs`,`Location`,`City`,`Street`,`ZipCode`,`DriverName`,`DriverId`,`GsmSignalLevel`,`BatteryLevel`,`SensorDataInputList`,`CalcDist`,`IsAlarm`,`GroupName`,`RoadSpeedLimit`,`Speeding`,`GpsAccuracy`,`SensorFuel`,`SensorRota`,`CalcOdometer`,`SensorAcc`,`InternalTemp`,`SensorTemp1`,`SensorTemp2`,`SensorTemp3`,`SensorTemp4`,`CalcDeleted`,`CalcRecState`,`GoogleRoadSpeedLimit`,`XForceMaxInG`,`XForceMinInG`,`YForceMaxInG`,`YForceMinInG`,`ZForceMaxInG`,`ZForceMinInG`,`ShipmentId`,`ShipmentItemId`,`LastShipmentItemChangedRecId`,`LastChangeInCurrentShipmentItemRecId`,`LastCurrentShipmentItemStatus`,`LastRecChangedCounter`,`IsVirtual`,`IsSelected`,`IsAvailable`,`Range`,`ATRec`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientRecData value) {
        stmt.bindLong(1, value.RoadType);
        // Null strings are bound with bindNull, so the column holds SQL NULL. The readers get that
        // back as null from getString.
        if (value.RoadTypeName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.RoadTypeName);
        }
        // RecId and ObjId are the columns that deleteByIds and deleteByObjIds match on, and
        // getObjIds returns ObjId.
        stmt.bindLong(3, value.RecId);
        stmt.bindLong(4, value.ChangeId);
        stmt.bindLong(5, value.ObjId);
        // Dates are stored as the text DateConverter.format returns, and a null from it leaves the
        // column NULL. The readers hand the stored text, possibly null, to DateConverter.parse.
        final String _tmpRecTime = DateConverter.format(value.RecTime);
        if (_tmpRecTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmpRecTime);
        }
        final String _tmpLastValidGpsTime = DateConverter.format(value.LastValidGpsTime);
        if (_tmpLastValidGpsTime == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpLastValidGpsTime);
        }
        // Lat and Lon go in as integers through bindLong and come back through getInt. The table
        // therefore holds whatever integer the model carries, and a value outside the int range
        // would not survive the round trip.
        stmt.bindLong(8, value.Lat);
        stmt.bindLong(9, value.Lon);
        stmt.bindLong(10, value.Dir);
        stmt.bindLong(11, value.Speed);
        stmt.bindLong(12, value.MaxSpeed);
        stmt.bindLong(13, value.GpsSatNum);
        stmt.bindLong(14, value.GpsStatus);
        // Booleans are stored as 1 or 0, and the readers turn any non-zero value back into true.
        stmt.bindLong(15, value.IsConnected ? 1 : 0);
        if (value.ActiveInputs == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.ActiveInputs);
        }
        if (value.Location == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Location);
        }
        if (value.City == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.City);
        }
        if (value.Street == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.Street);
        }
        if (value.ZipCode == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.ZipCode);
        }
        if (value.DriverName == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.DriverName);
        }
        stmt.bindLong(22, value.DriverId);
        if (value.GsmSignalLevel == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.GsmSignalLevel);
        }
        if (value.BatteryLevel == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.BatteryLevel);
        }
        if (value.SensorDataInputList == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.SensorDataInputList);
        }
        // Fractional measures such as CalcDist, the sensor readings and the force values use
        // bindDouble here and getDouble when read.
        stmt.bindDouble(26, value.CalcDist);
        stmt.bindLong(27, value.IsAlarm ? 1 : 0);
        if (value.GroupName == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.GroupName);
        }
        stmt.bindLong(29, value.RoadSpeedLimit);
        stmt.bindLong(30, value.Speeding ? 1 : 0);
        stmt.bindLong(31, value.GpsAccuracy);
        stmt.bindDouble(32, value.SensorFuel);
        stmt.bindLong(33, value.SensorRota);
        stmt.bindDouble(34, value.CalcOdometer);
        stmt.bindDouble(35, value.SensorAcc);
        stmt.bindDouble(36, value.InternalTemp);
        stmt.bindDouble(37, value.SensorTemp1);
        stmt.bindDouble(38, value.SensorTemp2);
        stmt.bindDouble(39, value.SensorTemp3);
        stmt.bindDouble(40, value.SensorTemp4);
        // CalcDeleted, like the other flags, is stored as 1 or 0 with no separate NULL state.
        stmt.bindLong(41, value.CalcDeleted ? 1 : 0);
        stmt.bindLong(42, value.CalcRecState);
        stmt.bindLong(43, value.GoogleRoadSpeedLimit);
        stmt.bindDouble(44, value.XForceMaxInG);
        stmt.bindDouble(45, value.XForceMinInG);
        stmt.bindDouble(46, value.YForceMaxInG);
        stmt.bindDouble(47, value.YForceMinInG);
        stmt.bindDouble(48, value.ZForceMaxInG);
        stmt.bindDouble(49, value.ZForceMinInG);
        stmt.bindLong(50, value.ShipmentId);
        stmt.bindLong(51, value.ShipmentItemId);
        stmt.bindLong(52, value.LastShipmentItemChangedRecId);
        stmt.bindLong(53, value.LastChangeInCurrentShipmentItemRecId);
        stmt.bindLong(54, value.LastCurrentShipmentItemStatus);
        stmt.bindLong(55, value.LastRecChangedCounter);
        stmt.bindLong(56, value.IsVirtual ? 1 : 0);
        stmt.bindLong(57, value.IsSelected ? 1 : 0);
        stmt.bindLong(58, value.IsAvailable ? 1 : 0);
        stmt.bindLong(59, value.Range);
        // ATRec is the only object-valued column. It is serialized to JSON text by JsonUtils, a
        // null ATRec is stored as NULL, and load and get parse it back with TYPE_SelneRiaRecord.
        final String _tmpATRec = value.ATRec == null ? null : JsonUtils.toJson(value.ATRec);
        if (_tmpATRec == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, _tmpATRec);
        }
      }
    };
    // Clearing the whole table takes no arguments, so one compiled statement is shared across
    // calls instead of being compiled on each call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ClientRecData";
      }
    };
  }

  @Override
  public void insert(List<? extends ClientRecData> data) {
    // Room's guard for blocking calls: it throws if this method is invoked inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written inside one transaction, so if any bind or insert throws,
      // endTransaction rolls back the rows already written in this call. An empty list begins and
      // commits a transaction that changes nothing.
      __insertionAdapterOfClientRecData.insert(data);
      // Reached only when every row went in. endTransaction in finally commits when this flag was
      // set and rolls back otherwise.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Integer> getObjIds() {
    // Returns one entry per row with no de-duplication. An ObjId held by three rows therefore
    // appears three times.
    final String _sql = "SELECT ObjId FROM ClientRecData";
    // Takes a query object from Room's pool, with 0 meaning it has no bind arguments. It goes back
    // to the pool through release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread and has finished reading before the method returns.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A NULL ObjId becomes a null element instead of 0.
        _result.add(_cursor.isNull(0) ? null : _cursor.getInt(0));
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both released here, whether the loop finished or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ClientRecData>> load() {
    final String _sql = "SELECT * FROM ClientRecData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The invalidation tracker re-runs the callable whenever the ClientRecData table is written,
    // giving active observers a fresh full list. false means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientRecData"}, false, new Callable<List<ClientRecData>>() {
      @Override
      public List<ClientRecData> call() throws Exception {
        // The callable runs on Room's query executor, not on the thread that called load, each
        // time the LiveData refreshes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, not once per row.
          // getColumnIndexOrThrow throws if the result lacks a column, which guards against schema
          // drift.
          final int _cursorIndexOfRoadType = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadType");
          final int _cursorIndexOfRoadTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadTypeName");
          final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecId");
          final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfRecTime = CursorUtil.getColumnIndexOrThrow(_cursor, "RecTime");
          final int _cursorIndexOfLastValidGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastValidGpsTime");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
          final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
          final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "Dir");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "Speed");
          final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxSpeed");
          final int _cursorIndexOfGpsSatNum = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsSatNum");
          final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsStatus");
          final int _cursorIndexOfIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsConnected");
          final int _cursorIndexOfActiveInputs = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveInputs");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "Location");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "City");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "Street");
          final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ZipCode");
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "DriverName");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "DriverId");
          final int _cursorIndexOfGsmSignalLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "GsmSignalLevel");
          final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "BatteryLevel");
          final int _cursorIndexOfSensorDataInputList = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorDataInputList");
          final int _cursorIndexOfCalcDist = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcDist");
          final int _cursorIndexOfIsAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAlarm");
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupName");
          final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadSpeedLimit");
          final int _cursorIndexOfSpeeding = CursorUtil.getColumnIndexOrThrow(_cursor, "Speeding");
          final int _cursorIndexOfGpsAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsAccuracy");
          final int _cursorIndexOfSensorFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorFuel");
          final int _cursorIndexOfSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorRota");
          final int _cursorIndexOfCalcOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcOdometer");
          final int _cursorIndexOfSensorAcc = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorAcc");
          final int _cursorIndexOfInternalTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTemp");
          final int _cursorIndexOfSensorTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp1");
          final int _cursorIndexOfSensorTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp2");
          final int _cursorIndexOfSensorTemp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp3");
          final int _cursorIndexOfSensorTemp4 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp4");
          final int _cursorIndexOfCalcDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcDeleted");
          final int _cursorIndexOfCalcRecState = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcRecState");
          final int _cursorIndexOfGoogleRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "GoogleRoadSpeedLimit");
          final int _cursorIndexOfXForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "XForceMaxInG");
          final int _cursorIndexOfXForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "XForceMinInG");
          final int _cursorIndexOfYForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "YForceMaxInG");
          final int _cursorIndexOfYForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "YForceMinInG");
          final int _cursorIndexOfZForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "ZForceMaxInG");
          final int _cursorIndexOfZForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "ZForceMinInG");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfShipmentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentItemId");
          final int _cursorIndexOfLastShipmentItemChangedRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastShipmentItemChangedRecId");
          final int _cursorIndexOfLastChangeInCurrentShipmentItemRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChangeInCurrentShipmentItemRecId");
          final int _cursorIndexOfLastCurrentShipmentItemStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCurrentShipmentItemStatus");
          final int _cursorIndexOfLastRecChangedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "LastRecChangedCounter");
          final int _cursorIndexOfIsVirtual = CursorUtil.getColumnIndexOrThrow(_cursor, "IsVirtual");
          final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelected");
          final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAvailable");
          final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "Range");
          final int _cursorIndexOfATRec = CursorUtil.getColumnIndexOrThrow(_cursor, "ATRec");
          // Presized to the row count. An empty table gives an empty list, not null.
          final List<ClientRecData> _result = new ArrayList<ClientRecData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ClientRecData _item;
            _item = new ClientRecData();
            _item.RoadType = _cursor.getInt(_cursorIndexOfRoadType);
            // getString returns null for a NULL text column, which restores the nulls that bind
            // wrote.
            _item.RoadTypeName = _cursor.getString(_cursorIndexOfRoadTypeName);
            _item.RecId = _cursor.getInt(_cursorIndexOfRecId);
            _item.ChangeId = _cursor.getInt(_cursorIndexOfChangeId);
            _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
            // DateConverter.parse reverses the text that DateConverter.format produced at insert
            // time.
            _item.RecTime = DateConverter.parse(_cursor.getString(_cursorIndexOfRecTime));
            _item.LastValidGpsTime = DateConverter.parse(_cursor.getString(_cursorIndexOfLastValidGpsTime));
            _item.Lat = _cursor.getInt(_cursorIndexOfLat);
            _item.Lon = _cursor.getInt(_cursorIndexOfLon);
            _item.Dir = _cursor.getInt(_cursorIndexOfDir);
            _item.Speed = _cursor.getInt(_cursorIndexOfSpeed);
            _item.MaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
            _item.GpsSatNum = _cursor.getInt(_cursorIndexOfGpsSatNum);
            _item.GpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
            // Any non-zero stored value reads as true, so a 1 written by bind becomes true again.
            _item.IsConnected = _cursor.getInt(_cursorIndexOfIsConnected) != 0;
            _item.ActiveInputs = _cursor.getString(_cursorIndexOfActiveInputs);
            _item.Location = _cursor.getString(_cursorIndexOfLocation);
            _item.City = _cursor.getString(_cursorIndexOfCity);
            _item.Street = _cursor.getString(_cursorIndexOfStreet);
            _item.ZipCode = _cursor.getString(_cursorIndexOfZipCode);
            _item.DriverName = _cursor.getString(_cursorIndexOfDriverName);
            _item.DriverId = _cursor.getInt(_cursorIndexOfDriverId);
            _item.GsmSignalLevel = _cursor.getString(_cursorIndexOfGsmSignalLevel);
            _item.BatteryLevel = _cursor.getString(_cursorIndexOfBatteryLevel);
            _item.SensorDataInputList = _cursor.getString(_cursorIndexOfSensorDataInputList);
            _item.CalcDist = _cursor.getDouble(_cursorIndexOfCalcDist);
            _item.IsAlarm = _cursor.getInt(_cursorIndexOfIsAlarm) != 0;
            _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
            _item.RoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
            _item.Speeding = _cursor.getInt(_cursorIndexOfSpeeding) != 0;
            _item.GpsAccuracy = _cursor.getInt(_cursorIndexOfGpsAccuracy);
            _item.SensorFuel = _cursor.getDouble(_cursorIndexOfSensorFuel);
            _item.SensorRota = _cursor.getInt(_cursorIndexOfSensorRota);
            _item.CalcOdometer = _cursor.getDouble(_cursorIndexOfCalcOdometer);
            _item.SensorAcc = _cursor.getDouble(_cursorIndexOfSensorAcc);
            _item.InternalTemp = _cursor.getDouble(_cursorIndexOfInternalTemp);
            _item.SensorTemp1 = _cursor.getDouble(_cursorIndexOfSensorTemp1);
            _item.SensorTemp2 = _cursor.getDouble(_cursorIndexOfSensorTemp2);
            _item.SensorTemp3 = _cursor.getDouble(_cursorIndexOfSensorTemp3);
            _item.SensorTemp4 = _cursor.getDouble(_cursorIndexOfSensorTemp4);
            _item.CalcDeleted = _cursor.getInt(_cursorIndexOfCalcDeleted) != 0;
            _item.CalcRecState = _cursor.getInt(_cursorIndexOfCalcRecState);
            _item.GoogleRoadSpeedLimit = _cursor.getInt(_cursorIndexOfGoogleRoadSpeedLimit);
            _item.XForceMaxInG = _cursor.getDouble(_cursorIndexOfXForceMaxInG);
            _item.XForceMinInG = _cursor.getDouble(_cursorIndexOfXForceMinInG);
            _item.YForceMaxInG = _cursor.getDouble(_cursorIndexOfYForceMaxInG);
            _item.YForceMinInG = _cursor.getDouble(_cursorIndexOfYForceMinInG);
            _item.ZForceMaxInG = _cursor.getDouble(_cursorIndexOfZForceMaxInG);
            _item.ZForceMinInG = _cursor.getDouble(_cursorIndexOfZForceMinInG);
            _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            _item.ShipmentItemId = _cursor.getInt(_cursorIndexOfShipmentItemId);
            _item.LastShipmentItemChangedRecId = _cursor.getInt(_cursorIndexOfLastShipmentItemChangedRecId);
            _item.LastChangeInCurrentShipmentItemRecId = _cursor.getInt(_cursorIndexOfLastChangeInCurrentShipmentItemRecId);
            _item.LastCurrentShipmentItemStatus = _cursor.getInt(_cursorIndexOfLastCurrentShipmentItemStatus);
            _item.LastRecChangedCounter = _cursor.getInt(_cursorIndexOfLastRecChangedCounter);
            _item.IsVirtual = _cursor.getInt(_cursorIndexOfIsVirtual) != 0;
            _item.IsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
            _item.IsAvailable = _cursor.getInt(_cursorIndexOfIsAvailable) != 0;
            _item.Range = _cursor.getInt(_cursorIndexOfRange);
            // Rebuilds ATRec from its stored JSON with the full generic type, so JsonUtils can
            // produce the right class.
            _item.ATRec = JsonUtils.fromJsonType(_cursor.getString(_cursorIndexOfATRec), TYPE_SelneRiaRecord);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The pooled query is reused by every refresh of this
          // LiveData.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query must outlive every run of the callable, so it goes back to the pool only when
        // the callable itself is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public List<ClientRecData> get() {
    final String _sql = "SELECT * FROM ClientRecData";
    // Takes a pooled query with no arguments, returned through release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookup by name, as in load, done once before the row loop. A missing column throws
      // before any object is built.
      final int _cursorIndexOfRoadType = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadType");
      final int _cursorIndexOfRoadTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadTypeName");
      final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecId");
      final int _cursorIndexOfChangeId = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeId");
      final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
      final int _cursorIndexOfRecTime = CursorUtil.getColumnIndexOrThrow(_cursor, "RecTime");
      final int _cursorIndexOfLastValidGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LastValidGpsTime");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
      final int _cursorIndexOfDir = CursorUtil.getColumnIndexOrThrow(_cursor, "Dir");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "Speed");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxSpeed");
      final int _cursorIndexOfGpsSatNum = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsSatNum");
      final int _cursorIndexOfGpsStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsStatus");
      final int _cursorIndexOfIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsConnected");
      final int _cursorIndexOfActiveInputs = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveInputs");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "Location");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "City");
      final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "Street");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ZipCode");
      final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "DriverName");
      final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "DriverId");
      final int _cursorIndexOfGsmSignalLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "GsmSignalLevel");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "BatteryLevel");
      final int _cursorIndexOfSensorDataInputList = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorDataInputList");
      final int _cursorIndexOfCalcDist = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcDist");
      final int _cursorIndexOfIsAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAlarm");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "GroupName");
      final int _cursorIndexOfRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "RoadSpeedLimit");
      final int _cursorIndexOfSpeeding = CursorUtil.getColumnIndexOrThrow(_cursor, "Speeding");
      final int _cursorIndexOfGpsAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "GpsAccuracy");
      final int _cursorIndexOfSensorFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorFuel");
      final int _cursorIndexOfSensorRota = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorRota");
      final int _cursorIndexOfCalcOdometer = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcOdometer");
      final int _cursorIndexOfSensorAcc = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorAcc");
      final int _cursorIndexOfInternalTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "InternalTemp");
      final int _cursorIndexOfSensorTemp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp1");
      final int _cursorIndexOfSensorTemp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp2");
      final int _cursorIndexOfSensorTemp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp3");
      final int _cursorIndexOfSensorTemp4 = CursorUtil.getColumnIndexOrThrow(_cursor, "SensorTemp4");
      final int _cursorIndexOfCalcDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcDeleted");
      final int _cursorIndexOfCalcRecState = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcRecState");
      final int _cursorIndexOfGoogleRoadSpeedLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "GoogleRoadSpeedLimit");
      final int _cursorIndexOfXForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "XForceMaxInG");
      final int _cursorIndexOfXForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "XForceMinInG");
      final int _cursorIndexOfYForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "YForceMaxInG");
      final int _cursorIndexOfYForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "YForceMinInG");
      final int _cursorIndexOfZForceMaxInG = CursorUtil.getColumnIndexOrThrow(_cursor, "ZForceMaxInG");
      final int _cursorIndexOfZForceMinInG = CursorUtil.getColumnIndexOrThrow(_cursor, "ZForceMinInG");
      final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
      final int _cursorIndexOfShipmentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentItemId");
      final int _cursorIndexOfLastShipmentItemChangedRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastShipmentItemChangedRecId");
      final int _cursorIndexOfLastChangeInCurrentShipmentItemRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChangeInCurrentShipmentItemRecId");
      final int _cursorIndexOfLastCurrentShipmentItemStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LastCurrentShipmentItemStatus");
      final int _cursorIndexOfLastRecChangedCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "LastRecChangedCounter");
      final int _cursorIndexOfIsVirtual = CursorUtil.getColumnIndexOrThrow(_cursor, "IsVirtual");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelected");
      final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "IsAvailable");
      final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "Range");
      final int _cursorIndexOfATRec = CursorUtil.getColumnIndexOrThrow(_cursor, "ATRec");
      // Presized to the row count. An empty table returns an empty list.
      final List<ClientRecData> _result = new ArrayList<ClientRecData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ClientRecData _item;
        _item = new ClientRecData();
        _item.RoadType = _cursor.getInt(_cursorIndexOfRoadType);
        _item.RoadTypeName = _cursor.getString(_cursorIndexOfRoadTypeName);
        _item.RecId = _cursor.getInt(_cursorIndexOfRecId);
        _item.ChangeId = _cursor.getInt(_cursorIndexOfChangeId);
        _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
        // Dates and ATRec are decoded exactly as in load, so the two readers give equal objects
        // for the same row.
        _item.RecTime = DateConverter.parse(_cursor.getString(_cursorIndexOfRecTime));
        _item.LastValidGpsTime = DateConverter.parse(_cursor.getString(_cursorIndexOfLastValidGpsTime));
        _item.Lat = _cursor.getInt(_cursorIndexOfLat);
        _item.Lon = _cursor.getInt(_cursorIndexOfLon);
        _item.Dir = _cursor.getInt(_cursorIndexOfDir);
        _item.Speed = _cursor.getInt(_cursorIndexOfSpeed);
        _item.MaxSpeed = _cursor.getInt(_cursorIndexOfMaxSpeed);
        _item.GpsSatNum = _cursor.getInt(_cursorIndexOfGpsSatNum);
        _item.GpsStatus = _cursor.getInt(_cursorIndexOfGpsStatus);
        _item.IsConnected = _cursor.getInt(_cursorIndexOfIsConnected) != 0;
        _item.ActiveInputs = _cursor.getString(_cursorIndexOfActiveInputs);
        _item.Location = _cursor.getString(_cursorIndexOfLocation);
        _item.City = _cursor.getString(_cursorIndexOfCity);
        _item.Street = _cursor.getString(_cursorIndexOfStreet);
        _item.ZipCode = _cursor.getString(_cursorIndexOfZipCode);
        _item.DriverName = _cursor.getString(_cursorIndexOfDriverName);
        _item.DriverId = _cursor.getInt(_cursorIndexOfDriverId);
        _item.GsmSignalLevel = _cursor.getString(_cursorIndexOfGsmSignalLevel);
        _item.BatteryLevel = _cursor.getString(_cursorIndexOfBatteryLevel);
        _item.SensorDataInputList = _cursor.getString(_cursorIndexOfSensorDataInputList);
        _item.CalcDist = _cursor.getDouble(_cursorIndexOfCalcDist);
        _item.IsAlarm = _cursor.getInt(_cursorIndexOfIsAlarm) != 0;
        _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.RoadSpeedLimit = _cursor.getInt(_cursorIndexOfRoadSpeedLimit);
        _item.Speeding = _cursor.getInt(_cursorIndexOfSpeeding) != 0;
        _item.GpsAccuracy = _cursor.getInt(_cursorIndexOfGpsAccuracy);
        _item.SensorFuel = _cursor.getDouble(_cursorIndexOfSensorFuel);
        _item.SensorRota = _cursor.getInt(_cursorIndexOfSensorRota);
        _item.CalcOdometer = _cursor.getDouble(_cursorIndexOfCalcOdometer);
        _item.SensorAcc = _cursor.getDouble(_cursorIndexOfSensorAcc);
        _item.InternalTemp = _cursor.getDouble(_cursorIndexOfInternalTemp);
        _item.SensorTemp1 = _cursor.getDouble(_cursorIndexOfSensorTemp1);
        _item.SensorTemp2 = _cursor.getDouble(_cursorIndexOfSensorTemp2);
        _item.SensorTemp3 = _cursor.getDouble(_cursorIndexOfSensorTemp3);
        _item.SensorTemp4 = _cursor.getDouble(_cursorIndexOfSensorTemp4);
        _item.CalcDeleted = _cursor.getInt(_cursorIndexOfCalcDeleted) != 0;
        _item.CalcRecState = _cursor.getInt(_cursorIndexOfCalcRecState);
        _item.GoogleRoadSpeedLimit = _cursor.getInt(_cursorIndexOfGoogleRoadSpeedLimit);
        _item.XForceMaxInG = _cursor.getDouble(_cursorIndexOfXForceMaxInG);
        _item.XForceMinInG = _cursor.getDouble(_cursorIndexOfXForceMinInG);
        _item.YForceMaxInG = _cursor.getDouble(_cursorIndexOfYForceMaxInG);
        _item.YForceMinInG = _cursor.getDouble(_cursorIndexOfYForceMinInG);
        _item.ZForceMaxInG = _cursor.getDouble(_cursorIndexOfZForceMaxInG);
        _item.ZForceMinInG = _cursor.getDouble(_cursorIndexOfZForceMinInG);
        _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
        _item.ShipmentItemId = _cursor.getInt(_cursorIndexOfShipmentItemId);
        _item.LastShipmentItemChangedRecId = _cursor.getInt(_cursorIndexOfLastShipmentItemChangedRecId);
        _item.LastChangeInCurrentShipmentItemRecId = _cursor.getInt(_cursorIndexOfLastChangeInCurrentShipmentItemRecId);
        _item.LastCurrentShipmentItemStatus = _cursor.getInt(_cursorIndexOfLastCurrentShipmentItemStatus);
        _item.LastRecChangedCounter = _cursor.getInt(_cursorIndexOfLastRecChangedCounter);
        _item.IsVirtual = _cursor.getInt(_cursorIndexOfIsVirtual) != 0;
        _item.IsSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
        _item.IsAvailable = _cursor.getInt(_cursorIndexOfIsAvailable) != 0;
        _item.Range = _cursor.getInt(_cursorIndexOfRange);
        // ATRec is parsed from JSON with TYPE_SelneRiaRecord, as in load.
        _item.ATRec = JsonUtils.fromJsonType(_cursor.getString(_cursorIndexOfATRec), TYPE_SelneRiaRecord);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike load, the query is released at once because nothing reuses it after this call.
      _statement.release();
    }
  }

  @Override
  public void deleteByIds(List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ClientRecData WHERE RecId in (");
    final int _inputSize = ids.size();
    // For ids [5, 9] the SQL becomes DELETE FROM ClientRecData WHERE RecId in (?,?), and 5 and 9
    // are bound to indices 1 and 2. An empty list gives in (), which SQLite treats as matching no
    // row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call because the placeholder count follows the list size, so it cannot be
    // shared as the full delete is.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id binds NULL, and since RecId = NULL is never true, that entry deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Binding happens before the transaction begins; only the execution runs inside it.
    __db.beginTransaction();
    try {
      // The count of removed rows is not returned. Ids with no matching row are silently ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. It must be handed back with release, which finally
    // does after endTransaction whether or not execution threw.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();

    __db.beginTransaction();
    try {
      // Removes every row in one statement, so the table is never left half-cleared.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release is ordered after endTransaction so the statement returns to the pool only once
      // the transaction has closed.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteByObjIds(List<Integer> objIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ClientRecData WHERE ObjId in (");
    final int _inputSize = objIds.size();
    // For objIds [3] the SQL becomes DELETE FROM ClientRecData WHERE ObjId in (?), with 3 bound to
    // index 1.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : objIds) {
      if (_item == null) {
        // A null entry binds NULL, which matches no row.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Commits only if the statement completed; a throw skips setTransactionSuccessful, and
      // endTransaction rolls the delete back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
