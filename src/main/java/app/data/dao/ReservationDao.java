/*
 * Declares the reservation storage operations that ReservationDaoImpl carries out, and a nested
 * helper that turns a ReservationList into the shipment ids to keep.
 */
package app.data.dao;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;

public interface ReservationDao {
    LiveData<List<ReservationData>> load();

    void deleteByShipmentId(int lastShipmentId);

    void deleteNotInShipments(List<Integer> shipmentIds);

    void insertAll(List<? extends ReservationData> reservationData);

    void delete();

    void deleteExcept(ReservationList reservationList);

    final class ShipmentIdsHelper {
        /**
         * Collects each reservation's ShipmentId in iteration order, presizing the list to the
         * collection size or 10, then deletes every stored row whose ShipmentId is absent.
         * Duplicate ids are harmless in the NOT IN list.
         */
        public static void deleteNotInReservations(ReservationDao dao, ReservationList reservations) {
            ArrayList<Integer> ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(reservations, 10));
            Iterator<ReservationData> iterator = reservations.iterator();
            while (iterator.hasNext()) {
                ids.add(iterator.next().ShipmentId);
            }
            dao.deleteNotInShipments(ids);
        }
    }
}
