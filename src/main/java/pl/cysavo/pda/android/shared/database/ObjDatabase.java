/*
 * Abstract Room database base class that exposes a single client-object-data DAO.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.ClientObjDataDao;

public abstract class ObjDatabase extends RoomDatabase {
    public abstract ClientObjDataDao getClientObjDataDao();
}
