/*
 * Room database type whose only member is an abstract getter for the service order DAO.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.data.dao.ServiceOrderDao;

public abstract class ServiceOrderDatabase extends RoomDatabase {

    public abstract ServiceOrderDao getServiceOrderDao();
}
