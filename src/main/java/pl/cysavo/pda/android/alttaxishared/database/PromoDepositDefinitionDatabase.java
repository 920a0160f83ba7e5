/*
 * Declares the Room database type whose only entry point is the promo deposit definition DAO.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.data.dao.PromoDepositDefinitionDataDao;

public abstract class PromoDepositDefinitionDatabase extends RoomDatabase {
    public abstract PromoDepositDefinitionDataDao promoDepositDefinitionDao();
}
