/*
 * Room database type exposing reservation records only through its abstract DAO getter.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.data.dao.ReservationDao;

public abstract class ReservationDatabase extends RoomDatabase {

    public abstract ReservationDao getReservationDao();
}
