/*
 * Deferred selection for a 1102 result that carried no rent. It selects the reservation's object
 * together with the rent found by shipment id in the trip manager's rent list, and does nothing if
 * the activity is finishing.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.dashboard.viewmodel.AppContext;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;

class ReservationRefresher implements Runnable {
    final ActivityResultHandler outer;
    final ReservationData reservation;

    ReservationRefresher(ActivityResultHandler handler, ReservationData reservationData) {
        outer = handler;
        reservation = reservationData;
    }

    @Override
    public void run() {
        if (!outer.mainActivity.isFinishing())
            outer.mainActivity.setSelectedObj(AppContext.getInstance().getObjById(reservation.ObjId),
                    outer.mainActivity.getTripManager().getRentDataList().getByShipmentId(reservation.ShipmentId), false, true, true);
    }
}
