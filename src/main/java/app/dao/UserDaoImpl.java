/*
 * Stores the signed-in user in the ClientUserData table through a RoomDatabase and reads it back.
 * insert writes one row with INSERT OR REPLACE through an adapter that binds 27 columns, and
 * delete empties the whole table through a shared prepared statement. Each write runs inside its
 * own begin/setTransactionSuccessful/end block. get and isEmpty query on the calling thread, while
 * load returns LiveData that the InvalidationTracker re-queries whenever ClientUserData changes.
 * Every read maps only the first row, so the table is used as holding at most one user.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import pl.garbevio.m.comboclientmobile.model.ClientUserData;

/**
 * Room implementation of UserDao over the ClientUserData table. Each write runs in its own transaction.
 */
public final class UserDaoImpl implements UserDao {
  /**
   * The database that every statement, cursor and transaction below runs against, and whose
   * invalidation tracker drives load.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by each insert; its query's column list and its bind
   * indexes 1 to 27 must stay in the same order.
   */
  private final EntityInsertionAdapter<ClientUserData> __insertionAdapterOfClientUserData;

  /**
   * Takes no arguments, so one compiled DELETE can be shared across calls, provided each acquire
   * is matched by a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientUserData = new EntityInsertionAdapter<ClientUserData>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes with an existing primary or unique key replaces the
        // old row instead of failing, so inserting the same user twice overwrites rather than
        // throws. The placeholder count (27) must match the columns listed and the binds below.
        return "INSERT OR REPLACE INTO `ClientUserData` (`IsCCMRegisteredUser`,`HasRightsToModifyObjName`,`HasRightToSendPossitionCommand`,`HasRightsToManageAlarms`,`HasRightsToManageWarnings`,`HasRightsToViewHistory`,`HasRightsToReports`,`HasRightsToComboClientMobileLogin`,`AccountActive`,`UserEmail`,`ReportEmail`,`UserString`,`UserName`,`CompanyName`,`UserId`,`Privilege`,`AdminPrivilege`,`MapServerType`,`MyObjId`,`CompanyId`,`HasRightsToManageMoneyBox`,`IsSelneRiaServiceman`,`HasRightsToFinancialData`,`HasRightsToCreateCorrectionInvoice`,`IsServiceModuleEnabledForCompany`,`AccountLockedReason`,`ServerId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientUserData value) {
        // Booleans are stored as integers 1 or 0; get and load turn them back with != 0, so a
        // stored 1 gives true and a stored 0 gives false.
        stmt.bindLong(1, value.IsCCMRegisteredUser ? 1 : 0);
        stmt.bindLong(2, value.HasRightsToModifyObjName ? 1 : 0);
        stmt.bindLong(3, value.HasRightToSendPossitionCommand ? 1 : 0);
        stmt.bindLong(4, value.HasRightsToManageAlarms ? 1 : 0);
        stmt.bindLong(5, value.HasRightsToManageWarnings ? 1 : 0);
        stmt.bindLong(6, value.HasRightsToViewHistory ? 1 : 0);
        stmt.bindLong(7, value.HasRightsToReports ? 1 : 0);
        stmt.bindLong(8, value.HasRightsToComboClientMobileLogin ? 1 : 0);
        stmt.bindLong(9, value.AccountActive ? 1 : 0);
        // Android's bindString rejects null, so a null string goes through bindNull instead;
        // reading a NULL column back with getString gives null again.
        if (value.UserEmail == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.UserEmail);
        }
        if (value.ReportEmail == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.ReportEmail);
        }
        if (value.UserString == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.UserString);
        }
        if (value.UserName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.UserName);
        }
        if (value.CompanyName == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.CompanyName);
        }
        // The int fields widen to long for bindLong and are read back with getInt, so any int
        // value round-trips unchanged.
        stmt.bindLong(15, value.UserId);
        stmt.bindLong(16, value.Privilege);
        stmt.bindLong(17, value.AdminPrivilege);
        stmt.bindLong(18, value.MapServerType);
        stmt.bindLong(19, value.MyObjId);
        stmt.bindLong(20, value.CompanyId);
        stmt.bindLong(21, value.HasRightsToManageMoneyBox ? 1 : 0);
        stmt.bindLong(22, value.IsSelneRiaServiceman ? 1 : 0);
        stmt.bindLong(23, value.HasRightsToFinancialData ? 1 : 0);
        stmt.bindLong(24, value.HasRightsToCreateCorrectionInvoice ? 1 : 0);
        stmt.bindLong(25, value.IsServiceModuleEnabledForCompany ? 1 : 0);
        // AccountLockedReason is an int, stored and read like the ids rather than as a 0/1 flag.
        stmt.bindLong(26, value.AccountLockedReason);
        // ServerId is the last placeholder, 27, and follows the same null rule as the other
        // strings.
        if (value.ServerId == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.ServerId);
        }
      }
    };
    // A SharedSQLiteStatement hands out one cached compiled statement, so repeated deletes do not
    // recompile the SQL.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ClientUserData";
      }
    };
  }

  /**
   * Wrapping the single insert in a transaction makes it atomic: if binding or the insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the write back.
   */
  @Override
  public void insert(ClientUserData user) {
    // Refuses to run inside a suspending transaction on this thread, where a blocking transaction
    // could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfClientUserData.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally block, so it goes back to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();

    __db.beginTransaction();
    try {
      // Removes every row, not only one user; the count of affected rows that executeUpdateDelete
      // returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Runs synchronously on the calling thread. The query has no bind arguments, hence the 0 passed
   * to acquire.
   */
  @Override
  public ClientUserData get() {
    final String _sql = "SELECT * FROM ClientUserData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // With false the cursor is read where it is rather than copied, and no cancellation signal is
    // given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so a table missing any of these columns throws
      // IllegalArgumentException here, before any row is read.
      final int _cursorIndexOfIsCCMRegisteredUser = CursorUtil.getColumnIndexOrThrow(_cursor, "IsCCMRegisteredUser");
      final int _cursorIndexOfHasRightsToModifyObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToModifyObjName");
      final int _cursorIndexOfHasRightToSendPossitionCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightToSendPossitionCommand");
      final int _cursorIndexOfHasRightsToManageAlarms = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageAlarms");
      final int _cursorIndexOfHasRightsToManageWarnings = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageWarnings");
      final int _cursorIndexOfHasRightsToViewHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToViewHistory");
      final int _cursorIndexOfHasRightsToReports = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToReports");
      final int _cursorIndexOfHasRightsToComboClientMobileLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToComboClientMobileLogin");
      final int _cursorIndexOfAccountActive = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountActive");
      final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "UserEmail");
      final int _cursorIndexOfReportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ReportEmail");
      final int _cursorIndexOfUserString = CursorUtil.getColumnIndexOrThrow(_cursor, "UserString");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
      final int _cursorIndexOfPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "Privilege");
      final int _cursorIndexOfAdminPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "AdminPrivilege");
      final int _cursorIndexOfMapServerType = CursorUtil.getColumnIndexOrThrow(_cursor, "MapServerType");
      final int _cursorIndexOfMyObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "MyObjId");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
      final int _cursorIndexOfHasRightsToManageMoneyBox = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageMoneyBox");
      final int _cursorIndexOfIsSelneRiaServiceman = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelneRiaServiceman");
      final int _cursorIndexOfHasRightsToFinancialData = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToFinancialData");
      final int _cursorIndexOfHasRightsToCreateCorrectionInvoice = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToCreateCorrectionInvoice");
      final int _cursorIndexOfIsServiceModuleEnabledForCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "IsServiceModuleEnabledForCompany");
      final int _cursorIndexOfAccountLockedReason = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountLockedReason");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerId");
      final ClientUserData _result;
      // Only the first row is mapped and any further rows are ignored; an empty table makes the
      // result null, which matches the interface's null-when-none rule.
      if (_cursor.moveToFirst()) {
        _result = new ClientUserData();
        // Any nonzero stored value reads as true, e.g. 1 gives true and 0 gives false.
        _result.IsCCMRegisteredUser = _cursor.getInt(_cursorIndexOfIsCCMRegisteredUser) != 0;
        _result.HasRightsToModifyObjName = _cursor.getInt(_cursorIndexOfHasRightsToModifyObjName) != 0;
        _result.HasRightToSendPossitionCommand = _cursor.getInt(_cursorIndexOfHasRightToSendPossitionCommand) != 0;
        _result.HasRightsToManageAlarms = _cursor.getInt(_cursorIndexOfHasRightsToManageAlarms) != 0;
        _result.HasRightsToManageWarnings = _cursor.getInt(_cursorIndexOfHasRightsToManageWarnings) != 0;
        _result.HasRightsToViewHistory = _cursor.getInt(_cursorIndexOfHasRightsToViewHistory) != 0;
        _result.HasRightsToReports = _cursor.getInt(_cursorIndexOfHasRightsToReports) != 0;
        _result.HasRightsToComboClientMobileLogin = _cursor.getInt(_cursorIndexOfHasRightsToComboClientMobileLogin) != 0;
        _result.AccountActive = _cursor.getInt(_cursorIndexOfAccountActive) != 0;
        _result.UserEmail = _cursor.getString(_cursorIndexOfUserEmail);
        _result.ReportEmail = _cursor.getString(_cursorIndexOfReportEmail);
        _result.UserString = _cursor.getString(_cursorIndexOfUserString);
        _result.UserName = _cursor.getString(_cursorIndexOfUserName);
        _result.CompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        _result.UserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.Privilege = _cursor.getInt(_cursorIndexOfPrivilege);
        _result.AdminPrivilege = _cursor.getInt(_cursorIndexOfAdminPrivilege);
        _result.MapServerType = _cursor.getInt(_cursorIndexOfMapServerType);
        _result.MyObjId = _cursor.getInt(_cursorIndexOfMyObjId);
        _result.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        _result.HasRightsToManageMoneyBox = _cursor.getInt(_cursorIndexOfHasRightsToManageMoneyBox) != 0;
        _result.IsSelneRiaServiceman = _cursor.getInt(_cursorIndexOfIsSelneRiaServiceman) != 0;
        _result.HasRightsToFinancialData = _cursor.getInt(_cursorIndexOfHasRightsToFinancialData) != 0;
        _result.HasRightsToCreateCorrectionInvoice = _cursor.getInt(_cursorIndexOfHasRightsToCreateCorrectionInvoice) != 0;
        _result.IsServiceModuleEnabledForCompany = _cursor.getInt(_cursorIndexOfIsServiceModuleEnabledForCompany) != 0;
        _result.AccountLockedReason = _cursor.getInt(_cursorIndexOfAccountLockedReason);
        _result.ServerId = _cursor.getString(_cursorIndexOfServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even if mapping throws: the cursor is closed and the query object is returned to its
      // pool, in that order.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isEmpty() {
    // COUNT(*) on a table yields exactly one row, even when the table holds no rows.
    final String _sql = "SELECT COUNT(*) FROM ClientUserData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        // A count of 0 gives true, and any positive count, e.g. 1, gives false.
        _result = _cursor.getInt(0) == 0;
      } else {
        // Only reached if the count query returns no row; that case is treated as empty.
        _result = true;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<ClientUserData> load() {
    // Unlike get, the query object is acquired once and kept by the Callable for the life of the
    // LiveData, because the Callable reruns on every invalidation.
    final String _sql = "SELECT * FROM ClientUserData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing ClientUserData makes any insert or delete on that table, including the ones above,
    // mark the LiveData stale and rerun call while it is observed. Passing false means the query
    // is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ClientUserData"}, false, new Callable<ClientUserData>() {
      @Override
      public ClientUserData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIsCCMRegisteredUser = CursorUtil.getColumnIndexOrThrow(_cursor, "IsCCMRegisteredUser");
          final int _cursorIndexOfHasRightsToModifyObjName = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToModifyObjName");
          final int _cursorIndexOfHasRightToSendPossitionCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightToSendPossitionCommand");
          final int _cursorIndexOfHasRightsToManageAlarms = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageAlarms");
          final int _cursorIndexOfHasRightsToManageWarnings = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageWarnings");
          final int _cursorIndexOfHasRightsToViewHistory = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToViewHistory");
          final int _cursorIndexOfHasRightsToReports = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToReports");
          final int _cursorIndexOfHasRightsToComboClientMobileLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToComboClientMobileLogin");
          final int _cursorIndexOfAccountActive = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountActive");
          final int _cursorIndexOfUserEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "UserEmail");
          final int _cursorIndexOfReportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ReportEmail");
          final int _cursorIndexOfUserString = CursorUtil.getColumnIndexOrThrow(_cursor, "UserString");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
          final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
          final int _cursorIndexOfPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "Privilege");
          final int _cursorIndexOfAdminPrivilege = CursorUtil.getColumnIndexOrThrow(_cursor, "AdminPrivilege");
          final int _cursorIndexOfMapServerType = CursorUtil.getColumnIndexOrThrow(_cursor, "MapServerType");
          final int _cursorIndexOfMyObjId = CursorUtil.getColumnIndexOrThrow(_cursor, "MyObjId");
          final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "CompanyId");
          final int _cursorIndexOfHasRightsToManageMoneyBox = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToManageMoneyBox");
          final int _cursorIndexOfIsSelneRiaServiceman = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSelneRiaServiceman");
          final int _cursorIndexOfHasRightsToFinancialData = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToFinancialData");
          final int _cursorIndexOfHasRightsToCreateCorrectionInvoice = CursorUtil.getColumnIndexOrThrow(_cursor, "HasRightsToCreateCorrectionInvoice");
          final int _cursorIndexOfIsServiceModuleEnabledForCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "IsServiceModuleEnabledForCompany");
          final int _cursorIndexOfAccountLockedReason = CursorUtil.getColumnIndexOrThrow(_cursor, "AccountLockedReason");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerId");
          final ClientUserData _result;
          // This uses the same first-row mapping as get, so after delete empties the table the
          // LiveData emits null.
          if (_cursor.moveToFirst()) {
            _result = new ClientUserData();
            _result.IsCCMRegisteredUser = _cursor.getInt(_cursorIndexOfIsCCMRegisteredUser) != 0;
            _result.HasRightsToModifyObjName = _cursor.getInt(_cursorIndexOfHasRightsToModifyObjName) != 0;
            _result.HasRightToSendPossitionCommand = _cursor.getInt(_cursorIndexOfHasRightToSendPossitionCommand) != 0;
            _result.HasRightsToManageAlarms = _cursor.getInt(_cursorIndexOfHasRightsToManageAlarms) != 0;
            _result.HasRightsToManageWarnings = _cursor.getInt(_cursorIndexOfHasRightsToManageWarnings) != 0;
            _result.HasRightsToViewHistory = _cursor.getInt(_cursorIndexOfHasRightsToViewHistory) != 0;
            _result.HasRightsToReports = _cursor.getInt(_cursorIndexOfHasRightsToReports) != 0;
            _result.HasRightsToComboClientMobileLogin = _cursor.getInt(_cursorIndexOfHasRightsToComboClientMobileLogin) != 0;
            _result.AccountActive = _cursor.getInt(_cursorIndexOfAccountActive) != 0;
            _result.UserEmail = _cursor.getString(_cursorIndexOfUserEmail);
            _result.ReportEmail = _cursor.getString(_cursorIndexOfReportEmail);
            _result.UserString = _cursor.getString(_cursorIndexOfUserString);
            _result.UserName = _cursor.getString(_cursorIndexOfUserName);
            _result.CompanyName = _cursor.getString(_cursorIndexOfCompanyName);
            _result.UserId = _cursor.getInt(_cursorIndexOfUserId);
            _result.Privilege = _cursor.getInt(_cursorIndexOfPrivilege);
            _result.AdminPrivilege = _cursor.getInt(_cursorIndexOfAdminPrivilege);
            _result.MapServerType = _cursor.getInt(_cursorIndexOfMapServerType);
            _result.MyObjId = _cursor.getInt(_cursorIndexOfMyObjId);
            _result.CompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
            _result.HasRightsToManageMoneyBox = _cursor.getInt(_cursorIndexOfHasRightsToManageMoneyBox) != 0;
            _result.IsSelneRiaServiceman = _cursor.getInt(_cursorIndexOfIsSelneRiaServiceman) != 0;
            _result.HasRightsToFinancialData = _cursor.getInt(_cursorIndexOfHasRightsToFinancialData) != 0;
            _result.HasRightsToCreateCorrectionInvoice = _cursor.getInt(_cursorIndexOfHasRightsToCreateCorrectionInvoice) != 0;
            _result.IsServiceModuleEnabledForCompany = _cursor.getInt(_cursorIndexOfIsServiceModuleEnabledForCompany) != 0;
            _result.AccountLockedReason = _cursor.getInt(_cursorIndexOfAccountLockedReason);
            _result.ServerId = _cursor.getString(_cursorIndexOfServerId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query object must survive for the next rerun.
          _cursor.close();
        }
      }

      // The query object goes back to its pool only when the Callable itself is garbage-collected,
      // since call can run any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
