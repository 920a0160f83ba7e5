package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.CompanyDao;

/**
 * Room database for the ClientSimpleCompanyData table, reached through getCompanyDao.
 */
public abstract class CompanyDatabase extends RoomDatabase {
    public abstract CompanyDao getCompanyDao();
}
