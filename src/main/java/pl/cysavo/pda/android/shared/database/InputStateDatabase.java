package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.ObjInputStateDao;

/**
 * Room database for the ObjInputStateData table, reached through getInputStateDao.
 */
public abstract class InputStateDatabase extends RoomDatabase {
    public abstract ObjInputStateDao getInputStateDao();
}
