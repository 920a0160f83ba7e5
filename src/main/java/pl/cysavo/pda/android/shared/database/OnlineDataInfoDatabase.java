/*
 * Abstract Room database whose single member returns an OnlineDataInfoDao instance.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.OnlineDataInfoDao;

public abstract class OnlineDataInfoDatabase extends RoomDatabase {
    public abstract OnlineDataInfoDao getObjDataInfoDao();
}
