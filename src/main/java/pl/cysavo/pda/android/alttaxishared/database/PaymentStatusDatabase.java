/*
 * Declares the Room database type whose only entry point is the payment-status DAO.
 */
package pl.cysavo.pda.android.alttaxishared.database;

import androidx.room.RoomDatabase;

import app.data.dao.ClientPaymentStatusDataDao;

public abstract class PaymentStatusDatabase extends RoomDatabase {
    public abstract ClientPaymentStatusDataDao statusDao();
}
