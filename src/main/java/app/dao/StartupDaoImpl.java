/*
 * Saves, clears and reads the ComboStartupParams record. On insert, JsonUtils turns the
 * ClientInfoCollection object into JSON text, and on read that text is parsed back with a Gson
 * type token, so both directions must agree on its shape. The other fields are stored as plain
 * strings or integers. get uses only the first row the query returns and yields null when the
 * table is empty.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

/**
 * Room implementation of StartupDao over the ComboStartupParams table. Each write runs in its own transaction.
 */
public final class StartupDaoImpl implements StartupDao {
  /**
   * Built once per class load, the anonymous TypeToken subclass captures the nested
   * ClientInfoCollectionData type, so get can rebuild that object from JSON.
   */
  private static final Type TYPE_ClientInfoCollectionData = new TypeToken<pl.garbevio.m.comboclientmobile.model.ComboStartupParams.ClientInfoCollectionData>() {}.getType();

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ComboStartupParams> __insertionAdapterOfComboStartupParams;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public StartupDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfComboStartupParams = new EntityInsertionAdapter<ComboStartupParams>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that clashes on a uniqueness constraint instead of failing
        // the insert.
        return "INSERT OR REPLACE INTO `ComboStartupParams` (`RoomId`,`MaxWarningVersion`,`MinAllowedVersion`,`ClientInfoCollection`,`AdditionalData`,`ExtendedData`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ComboStartupParams value) {
        stmt.bindLong(1, value.RoomId);
        if (value.MaxWarningVersion == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.MaxWarningVersion);
        }
        if (value.MinAllowedVersion == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.MinAllowedVersion);
        }
        // The null check comes first, so a missing collection is stored as NULL instead of being
        // passed to JsonUtils.toJson.
        final String _tmpClientInfoCollection = value.ClientInfoCollection == null ? null : JsonUtils.toJson(value.ClientInfoCollection);
        if (_tmpClientInfoCollection == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmpClientInfoCollection);
        }
        if (value.AdditionalData == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.AdditionalData);
        }
        if (value.ExtendedData == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ExtendedData);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ComboStartupParams";
      }
    };
  }

  @Override
  public void insert(ComboStartupParams params) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The single entity is inserted inside its own transaction and is committed only if the
      // insert succeeds.
      __insertionAdapterOfComboStartupParams.insert(params);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired for this call and released in finally, even if the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();

    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public ComboStartupParams get() {
    final String _sql = "SELECT * FROM ComboStartupParams";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "RoomId");
      final int _cursorIndexOfMaxWarningVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxWarningVersion");
      final int _cursorIndexOfMinAllowedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "MinAllowedVersion");
      final int _cursorIndexOfClientInfoCollection = CursorUtil.getColumnIndexOrThrow(_cursor, "ClientInfoCollection");
      final int _cursorIndexOfAdditionalData = CursorUtil.getColumnIndexOrThrow(_cursor, "AdditionalData");
      final int _cursorIndexOfExtendedData = CursorUtil.getColumnIndexOrThrow(_cursor, "ExtendedData");
      final ComboStartupParams _result;
      // moveToFirst reads only the first row, and any further rows are ignored. An empty table
      // skips straight to null.
      if (_cursor.moveToFirst()) {
        _result = new ComboStartupParams();
        _result.RoomId = _cursor.getInt(_cursorIndexOfRoomId);
        _result.MaxWarningVersion = _cursor.getString(_cursorIndexOfMaxWarningVersion);
        _result.MinAllowedVersion = _cursor.getString(_cursorIndexOfMinAllowedVersion);
        // The JSON text in the column is parsed back into ClientInfoCollectionData using the type
        // token built once for the class.
        _result.ClientInfoCollection = JsonUtils.fromJsonType(_cursor.getString(_cursorIndexOfClientInfoCollection), TYPE_ClientInfoCollectionData);
        _result.AdditionalData = _cursor.getString(_cursorIndexOfAdditionalData);
        _result.ExtendedData = _cursor.getString(_cursorIndexOfExtendedData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query returned on every path, including when parsing
      // the JSON throws.
      _cursor.close();
      _statement.release();
    }
  }
}
