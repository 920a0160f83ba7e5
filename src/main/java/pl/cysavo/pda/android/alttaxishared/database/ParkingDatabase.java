/*
 * Declares the parking database type, exposing one ParkingDataDao through getParkingDao.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.data.dao.ParkingDataDao;

public abstract class ParkingDatabase extends RoomDatabase {
    public abstract ParkingDataDao getParkingDao();
}
