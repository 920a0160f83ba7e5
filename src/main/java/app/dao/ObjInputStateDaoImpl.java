/*
 * Implements the ObjInputStateDao operations against a Room database, mapping each
 * ObjInputStateData object to eighteen columns, with each of its fourteen flags stored as an
 * integer 0 or 1. Writes go through an insertion adapter and a reusable delete statement, both
 * built once in the constructor, and each write runs in its own transaction on the shared
 * RoomDatabase. Reads come back from load as LiveData whose query reruns whenever Room's
 * invalidation tracker sees the ObjInputStateData table change, so observers pick up inserts and
 * deletes without subscribing again.
 */
package app.dao;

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

import pl.cysavo.pda.android.shared.data.ObjInputStateData;

public final class ObjInputStateDaoImpl implements ObjInputStateDao {
  /**
   * Shared database handle; every statement in this class is compiled, run and wrapped in a
   * transaction through it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every batch insert; it compiles the INSERT OR REPLACE text below and
   * fills it per entity.
   */
  private final EntityInsertionAdapter<ObjInputStateData> __insertionAdapterOfObjInputStateData;

  /**
   * Holds the compiled clear-all statement so repeated delete calls reuse it instead of
   * recompiling the SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ObjInputStateDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfObjInputStateData = new EntityInsertionAdapter<ObjInputStateData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing key replaces it rather than
        // failing the batch; the column order here must match the bind indexes 1 to 18 below.
        return "INSERT OR REPLACE INTO `ObjInputStateData` (`RecId`,`ObjId`,`ShipmentId`,`DoorsClosed`,`WindowsClosed`,`EngineOff`,`IgnitionOff`,`StarterLock`,`LocksOpen`,`AccessoryIgnition`,`HazardLights`,`DippedBeam`,`ParkingBrake`,`EngineHoodOpen`,`AutoGearboxStateP`,`KeyProtected`,`IsLowFuel`,`SourceBytes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // SQLite has no boolean type, so each flag is written as 1 for true and 0 for false, and
      // load reverses this by treating any non-zero value as true.
      @Override
      public void bind(SupportSQLiteStatement statement, ObjInputStateData entity) {
        statement.bindLong(1, entity.RecId);
        statement.bindLong(2, entity.ObjId);
        statement.bindLong(3, entity.ShipmentId);
        final int _tmp;
        _tmp = entity.DoorsClosed ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = entity.WindowsClosed ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.EngineOff ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = entity.IgnitionOff ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.StarterLock ? 1 : 0;
        statement.bindLong(8, _tmp_4);
        final int _tmp_5;
        _tmp_5 = entity.LocksOpen ? 1 : 0;
        statement.bindLong(9, _tmp_5);
        final int _tmp_6;
        _tmp_6 = entity.AccessoryIgnition ? 1 : 0;
        statement.bindLong(10, _tmp_6);
        final int _tmp_7;
        _tmp_7 = entity.HazardLights ? 1 : 0;
        statement.bindLong(11, _tmp_7);
        final int _tmp_8;
        _tmp_8 = entity.DippedBeam ? 1 : 0;
        statement.bindLong(12, _tmp_8);
        final int _tmp_9;
        _tmp_9 = entity.ParkingBrake ? 1 : 0;
        statement.bindLong(13, _tmp_9);
        final int _tmp_10;
        _tmp_10 = entity.EngineHoodOpen ? 1 : 0;
        statement.bindLong(14, _tmp_10);
        final int _tmp_11;
        _tmp_11 = entity.AutoGearboxStateP ? 1 : 0;
        statement.bindLong(15, _tmp_11);
        final int _tmp_12;
        _tmp_12 = entity.KeyProtected ? 1 : 0;
        statement.bindLong(16, _tmp_12);
        final int _tmp_13;
        _tmp_13 = entity.IsLowFuel ? 1 : 0;
        statement.bindLong(17, _tmp_13);
        // A null SourceBytes is stored as SQL NULL instead of an empty blob.
        if (entity.SourceBytes == null) {
          statement.bindNull(18);
        } else {
          statement.bindBlob(18, entity.SourceBytes);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ObjInputStateData";
        return _query;
      }
    };
  }

  /**
   * All rows go in within one transaction: if any insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back the whole list.
   */
  @Override
  public void insert(final List<? extends ObjInputStateData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfObjInputStateData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Despite its name, this removes every row whose ObjId is NOT in ids, so the list names the
   * objects to keep. For example, stored ObjIds 5, 6, 7 with ids [6] leave only the row for 6.
   */
  @Override
  public void deleteByIds(final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ObjInputStateData WHERE ObjId not in (");
    final int _inputSize = ids.size();
    // One placeholder is written per id, so the SQL text changes with list size and is compiled
    // afresh on each call rather than taken from a shared statement.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholders are 1-based, hence _argIndex starts at 1. A null id is bound as NULL, and under
    // SQL NOT IN rules a NULL in the list makes the condition never true, so no row is deleted.
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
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

  /**
   * Removes every row of the table inside a transaction.
   */
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even if the delete throws, so later
      // calls can acquire it again.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ObjInputStateData>> load() {
    final String _sql = "SELECT * FROM ObjInputStateData";
    // The query object is held by the callable for the LiveData's whole life, so it is released
    // only in finalize below, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells the invalidation tracker which table to watch; false means the
    // query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ObjInputStateData"}, false, new Callable<List<ObjInputStateData>>() {
      @Override
      public List<ObjInputStateData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query rather than per row, and a missing
          // column throws instead of reading the wrong field.
          final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecId");
          final int _cursorIndexOfObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "ObjId");
          final int _cursorIndexOfShipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "ShipmentId");
          final int _cursorIndexOfDoorsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "DoorsClosed");
          final int _cursorIndexOfWindowsClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "WindowsClosed");
          final int _cursorIndexOfEngineOff = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineOff");
          final int _cursorIndexOfIgnitionOff = CursorUtil.getColumnIndexOrThrow(_cursor, "IgnitionOff");
          final int _cursorIndexOfStarterLock = CursorUtil.getColumnIndexOrThrow(_cursor, "StarterLock");
          final int _cursorIndexOfLocksOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "LocksOpen");
          final int _cursorIndexOfAccessoryIgnition = CursorUtil.getColumnIndexOrThrow(_cursor, "AccessoryIgnition");
          final int _cursorIndexOfHazardLights = CursorUtil.getColumnIndexOrThrow(_cursor, "HazardLights");
          final int _cursorIndexOfDippedBeam = CursorUtil.getColumnIndexOrThrow(_cursor, "DippedBeam");
          final int _cursorIndexOfParkingBrake = CursorUtil.getColumnIndexOrThrow(_cursor, "ParkingBrake");
          final int _cursorIndexOfEngineHoodOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "EngineHoodOpen");
          final int _cursorIndexOfAutoGearboxStateP = CursorUtil.getColumnIndexOrThrow(_cursor, "AutoGearboxStateP");
          final int _cursorIndexOfKeyProtected = CursorUtil.getColumnIndexOrThrow(_cursor, "KeyProtected");
          final int _cursorIndexOfIsLowFuel = CursorUtil.getColumnIndexOrThrow(_cursor, "IsLowFuel");
          final int _cursorIndexOfSourceBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "SourceBytes");
          // The cursor's row count presizes the list, so an empty table yields an empty list, not
          // null.
          final List<ObjInputStateData> _result = new ArrayList<ObjInputStateData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ObjInputStateData _item;
            _item = new ObjInputStateData();
            _item.RecId = _cursor.getLong(_cursorIndexOfRecId);
            // ObjId and ShipmentId are bound as longs on insert but read back with getInt, so
            // values outside int range would not come back unchanged; RecId is read as a long.
            _item.ObjId = _cursor.getInt(_cursorIndexOfObjId);
            _item.ShipmentId = _cursor.getInt(_cursorIndexOfShipmentId);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDoorsClosed);
            // Any non-zero stored value maps to true, matching the 1/0 encoding used in bind.
            _item.DoorsClosed = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWindowsClosed);
            _item.WindowsClosed = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfEngineOff);
            _item.EngineOff = _tmp_2 != 0;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIgnitionOff);
            _item.IgnitionOff = _tmp_3 != 0;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfStarterLock);
            _item.StarterLock = _tmp_4 != 0;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfLocksOpen);
            _item.LocksOpen = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAccessoryIgnition);
            _item.AccessoryIgnition = _tmp_6 != 0;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHazardLights);
            _item.HazardLights = _tmp_7 != 0;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfDippedBeam);
            _item.DippedBeam = _tmp_8 != 0;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfParkingBrake);
            _item.ParkingBrake = _tmp_9 != 0;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfEngineHoodOpen);
            _item.EngineHoodOpen = _tmp_10 != 0;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfAutoGearboxStateP);
            _item.AutoGearboxStateP = _tmp_11 != 0;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfKeyProtected);
            _item.KeyProtected = _tmp_12 != 0;
            final int _tmp_13;
            _tmp_13 = _cursor.getInt(_cursorIndexOfIsLowFuel);
            _item.IsLowFuel = _tmp_13 != 0;
            // getBlob returns null for a NULL column, restoring a null SourceBytes.
            _item.SourceBytes = _cursor.getBlob(_cursorIndexOfSourceBytes);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query object once the callable itself is garbage collected, which happens
      // after the LiveData is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
