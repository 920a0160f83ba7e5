/*
 * Keeps a one-table SQLite store of payment-method rows through Room, at schema version 1.
 * createOpenHelper wraps a RoomOpenHelper delegate in a helper from the configured factory, so
 * SQLite lifecycle events reach the delegate, which creates, drops, validates and opens the
 * ClientPaymentData table. createInvalidationTracker limits change tracking to that table.
 * clearAllTables deletes its rows and then compacts the file. paymentDao lazily builds one
 * ClientPaymentDataDaoImpl per database instance and shares it across threads. onOpen stores the
 * database in mDatabase and starts tracking before user callbacks are notified.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.data.dao.ClientPaymentDataDao;
import app.data.dao.ClientPaymentDataDaoImpl;

public final class PaymentDataDatabase_Impl extends PaymentDataDatabase {
  /**
   * Holds the cached DAO. It is volatile so that the unlocked read in paymentDao never sees a
   * half-constructed instance.
   */
  private volatile ClientPaymentDataDao _paymentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries version 1, and the two trailing strings are the expected identity hash
    // and a legacy hash Room also accepts. The expected one must equal the value inserted into
    // room_master_table below, or reopening an existing file fails the identity check.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Executed only for a file without this schema. PaymentId is the primary key, and
        // CardNumber, SubCompanyFullName and SubCompanyNip are the only nullable columns; the
        // other nine are NOT NULL INTEGERs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ClientPaymentData` (`PaymentId` INTEGER NOT NULL, `CardNumber` TEXT, `CardExpirationMonth` INTEGER NOT NULL, `CardExpirationYear` INTEGER NOT NULL, `CardStatus` INTEGER NOT NULL, `Type` INTEGER NOT NULL, `Kind` INTEGER NOT NULL, `SubCompanyFullName` TEXT, `SubCompanyNip` TEXT, `isSelected` INTEGER NOT NULL, `isSelectable` INTEGER NOT NULL, `displayDivider` INTEGER NOT NULL, PRIMARY KEY(`PaymentId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in fixed row 42. REPLACE keeps a single row if this statement
        // runs more than once.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b470ac8b8108382c53bd9ab19beac2b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Invoked on destructive migration. The table is dropped first and the registered
        // callbacks are notified afterwards, so they observe the already-emptied schema.
        _db.execSQL("DROP TABLE IF EXISTS `ClientPaymentData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Storing the database and initialising the tracker precede the user callbacks, so those
        // callbacks run against a fully set-up database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before migrating. This database registers no shadow
        // tables in createInvalidationTracker.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Describes the expected 12 columns. The arguments are name, type, NOT NULL, primary-key
        // position (1 only for PaymentId), no default value, and created-from-entity. The
        // comparison is keyed by name, so the column order in the CREATE statement is irrelevant.
        final HashMap<String, TableInfo.Column> _columnsClientPaymentData = new HashMap<String, TableInfo.Column>(12);
        _columnsClientPaymentData.put("PaymentId", new TableInfo.Column("PaymentId", "INTEGER", true, 1, null, 1));
        _columnsClientPaymentData.put("CardNumber", new TableInfo.Column("CardNumber", "TEXT", false, 0, null, 1));
        _columnsClientPaymentData.put("CardExpirationMonth", new TableInfo.Column("CardExpirationMonth", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentData.put("CardExpirationYear", new TableInfo.Column("CardExpirationYear", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentData.put("CardStatus", new TableInfo.Column("CardStatus", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentData.put("Type", new TableInfo.Column("Type", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentData.put("Kind", new TableInfo.Column("Kind", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentData.put("SubCompanyFullName", new TableInfo.Column("SubCompanyFullName", "TEXT", false, 0, null, 1));
        _columnsClientPaymentData.put("SubCompanyNip", new TableInfo.Column("SubCompanyNip", "TEXT", false, 0, null, 1));
        _columnsClientPaymentData.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentData.put("isSelectable", new TableInfo.Column("isSelectable", "INTEGER", true, 0, null, 1));
        _columnsClientPaymentData.put("displayDivider", new TableInfo.Column("displayDivider", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClientPaymentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClientPaymentData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClientPaymentData = new TableInfo("ClientPaymentData", _columnsClientPaymentData, _foreignKeysClientPaymentData, _indicesClientPaymentData);
        final TableInfo _existingClientPaymentData = TableInfo.read(_db, "ClientPaymentData");
        // A mismatch in columns, foreign keys or indices returns false with both descriptions, and
        // Room then refuses to open the database rather than map rows onto a wrong shape.
        if (!_infoClientPaymentData.equals(_existingClientPaymentData)) {
          return new RoomOpenHelper.ValidationResult(false, "ClientPaymentData(pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData).\n"
                  + " Expected:\n" + _infoClientPaymentData + "\n"
                  + " Found:\n" + _existingClientPaymentData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {}
    }, "5b470ac8b8108382c53bd9ab19beac2b", "17233f2642355c4b3e70857259f191ce");
    // The RoomOpenHelper is installed as the callback of the helper the configured factory
    // creates. The database name comes straight from the configuration.
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _builder.name(configuration.name);
    _builder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _builder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With empty shadow-table and view maps, only direct writes to ClientPaymentData notify
    // observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ClientPaymentData");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the work below blocks on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ClientPaymentData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint folds the WAL into the main file so VACUUM can reclaim the freed
      // pages. VACUUM is illegal inside a transaction, so it is skipped when an enclosing caller
      // transaction is still active after endTransaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ClientPaymentDataDao paymentDao() {
    // Double-checked locking: the lock is taken only while the field is null, and the re-check
    // inside it ensures exactly one ClientPaymentDataDaoImpl is kept even if threads race.
    if (_paymentDao != null) {
      return _paymentDao;
    } else {
      synchronized(this) {
        if(_paymentDao == null) {
          _paymentDao = new ClientPaymentDataDaoImpl(this);
        }
        return _paymentDao;
      }
    }
  }
}
