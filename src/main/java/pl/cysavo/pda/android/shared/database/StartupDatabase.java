/*
 * Declares a Room database reached only through a StartupDao.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.StartupDao;

public abstract class StartupDatabase extends RoomDatabase {
  public abstract StartupDao getStartupDao();
}
