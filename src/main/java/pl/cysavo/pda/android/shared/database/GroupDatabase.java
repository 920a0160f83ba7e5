/*
 * Declares a database whose only exposed member supplies the group DAO.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.GroupDao;

public abstract class GroupDatabase extends RoomDatabase {


    public abstract GroupDao groupDao();

}
