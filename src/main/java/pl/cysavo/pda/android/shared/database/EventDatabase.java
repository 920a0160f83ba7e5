package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.EventDao;

/**
 * Room database for the ClientSimpleEventData and DbEventData tables, reached through getEventDao.
 */
public abstract class EventDatabase extends RoomDatabase {
    public abstract EventDao getEventDao();
}
