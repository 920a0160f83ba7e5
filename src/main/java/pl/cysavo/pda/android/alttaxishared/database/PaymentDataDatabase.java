/*
 * Declares the Room database type whose only entry point is the payment DAO.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.data.dao.ClientPaymentDataDao;

public abstract class PaymentDataDatabase extends RoomDatabase {
    public abstract ClientPaymentDataDao paymentDao();
}
