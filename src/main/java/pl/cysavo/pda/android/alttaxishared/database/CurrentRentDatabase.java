/*
 * Declares the rent database type, whose single member supplies a RentDao.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.data.dao.RentDao;

public abstract class CurrentRentDatabase extends RoomDatabase {
    public abstract RentDao getRentDao();
}
