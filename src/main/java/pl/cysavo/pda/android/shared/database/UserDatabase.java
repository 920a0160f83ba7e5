/*
 * Declares a Room database reached only through a UserDao.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.UserDao;

public abstract class UserDatabase extends RoomDatabase {

  public abstract UserDao getUserDao();
}
