/*
 * Room database whose only accessor returns its ClientRecDao.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.ClientRecDao;

public abstract class RecDatabase extends RoomDatabase {
    public abstract ClientRecDao getRecDao();
}
