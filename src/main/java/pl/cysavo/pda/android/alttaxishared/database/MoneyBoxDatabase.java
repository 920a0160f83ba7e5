/*
 * Declares the MoneyBox database type, whose one abstract member supplies a MoneyBoxDao.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.data.dao.MoneyBoxDao;

public abstract class MoneyBoxDatabase extends RoomDatabase {
    public abstract MoneyBoxDao getMoneyBoxDao();
}
