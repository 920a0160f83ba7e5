/*
 * Implements ConfigDao on a RoomDatabase for the ConfigData table, which holds a company name and
 * its addresses. The Addresses list is stored in one string column, converted by Converters on
 * write and back again on read. insert runs the insert adapter in its own transaction, and get
 * binds the name to a pooled query and builds at most one ConfigData from the first matching row.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import common.db.Converters;
import pl.garbevio.m.comboclientmobile.model.ConfigData;

public final class ConfigDaoImpl implements ConfigDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ConfigData> __insertionAdapterOfConfigData;

    public ConfigDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfConfigData = new EntityInsertionAdapter<ConfigData>(__db) {
            @Override
            public String createQuery() {
                // Bind position 1 is CompanyName and position 2 is Addresses, matching this column
                // list.
                return "INSERT OR REPLACE INTO `ConfigData` (`CompanyName`,`Addresses`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConfigData value) {
                if (value.CompanyName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.CompanyName);
                }
                // When the converter returns null, NULL is bound, because bindString needs a
                // value.
                final String _tmp = Converters.fromListOfString(value.Addresses);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
            }
        };
    }

    @Override
    public void insert(ConfigData configData) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the write fails, the single row is rolled back; endTransaction runs in finally
            // either way.
            __insertionAdapterOfConfigData.insert(configData);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ConfigData get(String companyName) {
        final String _sql = "SELECT * FROM ConfigData where CompanyName = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name binds NULL, and CompanyName = NULL matches no row in SQL, so get(null)
        // returns null.
        if (companyName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, companyName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyName");
            final int _cursorIndexOfAddresses = CursorUtil.getColumnIndexOrThrow(_cursor, "Addresses");
            final ConfigData _result;
            // Only the first matching row is read; when nothing matches, the method returns null
            // rather than an empty object.
            if (_cursor.moveToFirst()) {
                _result = new ConfigData();
                _result.CompanyName = _cursor.getString(_cursorIndexOfCompanyName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfAddresses);
                _result.Addresses = Converters.toListOfString(_tmp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
