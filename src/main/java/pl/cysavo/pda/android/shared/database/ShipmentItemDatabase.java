/*
 * Room database whose only accessor returns its ShipmentItemDao.
 */
package pl.cysavo.pda.android.shared.database;

import androidx.room.RoomDatabase;

import app.dao.ShipmentItemDao;

public abstract class ShipmentItemDatabase extends RoomDatabase {
    public abstract ShipmentItemDao getShipmentItemDao();
}
