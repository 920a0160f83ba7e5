package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.ConfigDao;

/**
 * Room database for the ConfigData table, reached through getConfigDao.
 */
public abstract class ConfigDatabase extends RoomDatabase {
    public abstract ConfigDao getConfigDao();
}
