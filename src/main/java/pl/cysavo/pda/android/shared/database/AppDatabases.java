/*
 * Opens and caches one Room database per kind of data, each in its own named file, and hands out
 * its DAO. Each accessor is synchronized on this instance. It builds its database on the first
 * call and reuses it afterwards. Every builder uses fallbackToDestructiveMigration, so a schema
 * version change with no migration drops and recreates that database's tables and loses their
 * rows. deleteComboData runs delete on nine of the DAOs in turn and opens any database not yet
 * opened. The config database is the one store it leaves alone.
 */
package pl.cysavo.pda.android.shared.database;

import android.content.Context;

import androidx.room.Room;

import app.dao.ClientObjDataDao;
import app.dao.ClientRecDao;
import app.dao.CompanyDao;
import app.dao.ConfigDao;
import app.dao.EventDao;
import app.dao.GroupDao;
import app.dao.OnlineDataInfoDao;
import app.dao.ShipmentItemDao;
import app.dao.StartupDao;
import app.dao.UserDao;

public final class AppDatabases {

    private final Context context;

    /**
     * Each of these stays null until its accessor first runs, and is then kept and reused for the
     * life of this object.
     */
    private UserDatabase userDatabase;
    private ObjDatabase objDatabase;
    private CompanyDatabase companyDatabase;
    private GroupDatabase groupDatabase;
    private RecDatabase recDatabase;
    private EventDatabase eventDatabase;
    private ShipmentItemDatabase shipmentItemDatabase;
    private OnlineDataInfoDatabase onlineDataInfoDatabase;
    private StartupDatabase startupDatabase;
    private ConfigDatabase configDatabase;

    public AppDatabases(final Context context) {
        this.context = context;
    }

    /**
     * Clears the stores one after another in the order shown. If one delete throws, the stores
     * after it keep their data. ConfigDao is the only DAO of the ten not called, so config data
     * survives this call.
     */
    public void deleteComboData() {
        startupDao().delete();
        userDao().delete();
        clientObjDataDao().delete();
        groupDao().delete();
        companyDao().delete();
        recDao().delete();
        shipmentItemDao().delete();
        eventDao().delete();
        onlineDataInfoDao().delete();
    }

    /**
     * Because the whole method holds the lock, two threads asking at once still build only one
     * instance.
     */
    public synchronized UserDao userDao() {
        if (userDatabase == null) {
            // The string is the database file name. Changing it points the app at a new, empty
            // file and leaves the old one behind. The same holds for every accessor below.
            userDatabase = Room.databaseBuilder(context, UserDatabase.class, "ClientUserData").fallbackToDestructiveMigration().build();
        }
        return userDatabase.getUserDao();
    }

    public synchronized ConfigDao configDao() {
        if (configDatabase == null) {
            configDatabase = Room.databaseBuilder(context, ConfigDatabase.class, "ConfigData").fallbackToDestructiveMigration().build();
        }
        return configDatabase.getConfigDao();
    }

    /**
     * The file name and the class name differ here. Any rename must keep the file name if the
     * existing data should still be found.
     */
    public synchronized ClientObjDataDao clientObjDataDao() {
        if (objDatabase == null) {
            objDatabase = Room.databaseBuilder(context, ObjDatabase.class, "ClientObjDataExtended").fallbackToDestructiveMigration().build();
        }
        return objDatabase.getClientObjDataDao();
    }

    public synchronized CompanyDao companyDao() {
        if (companyDatabase == null) {
            companyDatabase = Room.databaseBuilder(context, CompanyDatabase.class, "ClientSimpleCompanyData").fallbackToDestructiveMigration().build();
        }
        return companyDatabase.getCompanyDao();
    }

    public synchronized GroupDao groupDao() {
        if (groupDatabase == null) {
            groupDatabase = Room.databaseBuilder(context, GroupDatabase.class, "ClientSimpleGroupData").fallbackToDestructiveMigration().build();
        }
        return groupDatabase.groupDao();
    }

    public synchronized ClientRecDao recDao() {
        if (recDatabase == null) {
            recDatabase = Room.databaseBuilder(context, RecDatabase.class, "ClientRecData").fallbackToDestructiveMigration().build();
        }
        return recDatabase.getRecDao();
    }

    public synchronized EventDao eventDao() {
        if (eventDatabase == null) {
            eventDatabase = Room.databaseBuilder(context, EventDatabase.class, "ClientSimpleEventData").fallbackToDestructiveMigration().build();
        }
        return eventDatabase.getEventDao();
    }

    public synchronized ShipmentItemDao shipmentItemDao() {
        if (shipmentItemDatabase == null) {
            shipmentItemDatabase = Room.databaseBuilder(context, ShipmentItemDatabase.class, "ShipmentItem").fallbackToDestructiveMigration().build();
        }
        return shipmentItemDatabase.getShipmentItemDao();
    }

    public synchronized OnlineDataInfoDao onlineDataInfoDao() {
        if (onlineDataInfoDatabase == null) {
            onlineDataInfoDatabase = Room.databaseBuilder(context, OnlineDataInfoDatabase.class, "OnlineDataInfo").fallbackToDestructiveMigration().build();
        }
        return onlineDataInfoDatabase.getObjDataInfoDao();
    }

    /**
     * deleteComboData calls this accessor first, so clearing also opens the startup database if it
     * was not open yet.
     */
    public synchronized StartupDao startupDao() {
        if (startupDatabase == null) {
            startupDatabase = Room.databaseBuilder(context, StartupDatabase.class, "ComboStartupParams").fallbackToDestructiveMigration().build();
        }
        return startupDatabase.getStartupDao();
    }

}
