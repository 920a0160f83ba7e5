/*
 * Polls reservations every 30 seconds within the listener's date range. The server is queried when
 * a list has already been read from cache, the network is available or the app is in online mode;
 * only in online mode is each result saved to SelneRiaRepository. Otherwise the cached
 * reservations are merged with the cached rents, so matching shipments gain the rent bit and start
 * time or are reset to a plain reservation, and past entries may be dropped. An iteration with no
 * cached reservations delivers nothing.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import java.util.Iterator;

import app.selneria.engine.SelneRiaEngine;
import app.selneria.application.SelneRiaApplication;
import app.coffee.SelneRiaRepository;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentReservationBase;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.garbevio.m.comboclientmobile.model.DateRange;
import pl.garbevio.m.comboclientmobile.model.SimpleShipment;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;
import pl.garbevio.m.comboclientmobile.tools.i.CacheManager;

public class ReservationListService extends PollingService<ReservationList> {

    public interface ReservationListSource extends PollingListener<ReservationList> {
        CacheManager getStore();
        DateRange getDateRange();
    }

    /**
     * Set only by the offline path; server results are not stored here.
     */
    private ReservationList reservations = null;

    @Override
    protected long getPollInterval() {
        return 30000;
    }

    /**
     * Without a listener, falls back to the week from now.
     */
    private DateRange currentRange() {
        return listener != null
                ? ((ReservationListSource) listener).getDateRange()
                : new DateRange(org.joda.time.DateTime.now(), org.joda.time.DateTime.now().plusWeeks(1));
    }

    @Override
    protected void fetchData(int fetchMode, RequestEngine.Callback<ReservationList> callback) {
        if (reservations != null || NetworkMonitor.isNetworkAvailable(this) || SelneRiaApplication.getInstance().isOnlineMode()) {
            if(SelneRiaApplication.getInstance().isOnlineMode()) {
                SelneRiaEngine.getReservations(currentRange(), new RequestEngine.Callback<ReservationList>() {
                    @Override
                    public void onError(int errorCode) {
                        if (callback != null) callback.onError(errorCode);
                    }

                    @Override
                    public void onFinished() {
                        if (callback != null) callback.onFinished();
                    }

                    @Override
                    public void onSuccess(ReservationList result) {
                        // The result is saved before the callback sees it.
                        SelneRiaRepository.INSTANCE.saveReservations(result);
                        if (callback != null) callback.onSuccess(result);
                    }
                });
            }else {
                // Outside online mode the range comes from the listener directly, with no one-week
                // fallback, and the result goes to callback unsaved.
                SelneRiaEngine.getReservations(((ReservationListSource) listener).getDateRange(), callback);
            }
            return;
        }
        // Offline: merge the cached reservations with the cached rents
        reservations = ((ReservationListSource) listener).getStore().read(
                CacheManager.DataType.ReservationDataList, ReservationList.class);
        // A null cache read skips both the merge and the callback, so neither onSuccess nor
        // onError runs for this iteration.
        if (reservations != null) {
            RentDataList rentData = ((ReservationListSource) listener).getStore().read(
                    CacheManager.DataType.RentDataList, RentDataList.class);
            if (rentData != null) {
                Iterator iterator = rentData.iterator();
                while (iterator.hasNext()) {
                    RentReservationBase rent = (RentData) iterator.next();
                    // Because of the break below, each rent updates at most the first reservation
                    // with its ShipmentId.
                    for (int i = 0; i < reservations.size(); i++) {
                        ReservationData res = reservations.get(i);
                        if (rent.ShipmentId == res.ShipmentId) {
                            // For a rent, the Rent bit is added without clearing other bits.
                            // Otherwise TypeMask is replaced outright, and the entry is dropped if
                            // StopTime.isBeforeNow() is true.
                            if (rent.isRentByMask()) {
                                // OR keeps the bits already set, so applying it to an entry that
                                // already has the Rent bit changes nothing.
                                res.TypeMask = res.TypeMask | SimpleShipment.ShipmentTypes.Rent.getValue();
                                res.UsageStartDateTime = rent.UsageStartDateTime;
                            } else {
                                res.TypeMask = SimpleShipment.ShipmentTypes.AltFleet_Reservation.getValue();
                                if (res.StopTime.isBeforeNow()) {
                                    // The index is not stepped back here, but the break right
                                    // after ends this scan, so no element is skipped.
                                    reservations.remove(i);
                                }
                            }
                            break;
                        }
                    }
                }
            } else {
                // Without cached rents, drops every entry whose StopTime.isBeforeNow() is true. The i--
                // rechecks the element that shifts into the freed slot: removing index 2 moves
                // index 3 to 2.
                for (int i = 0; i < reservations.size(); i++) {
                    if (reservations.get(i).StopTime.isBeforeNow()) {
                        reservations.remove(i);
                        i--;
                    }
                }
            }
            callback.onSuccess(reservations);
        }
    }
}
