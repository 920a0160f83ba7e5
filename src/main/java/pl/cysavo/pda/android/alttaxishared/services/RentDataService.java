/*
 * Polls current rents every 20 seconds. With a list already held or the network available, it asks
 * SelneRiaEngine and keeps the result; otherwise it reads the cached list through the listener
 * and, for each rent with a pending operation of type 1 on the same object and shipment, sets the
 * usage start to that operation's request time. The offline path needs the listener to be a
 * RentDataSource.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import java.util.Iterator;

import app.selneria.engine.SelneRiaEngine;
import app.rent.cache.PendingOperation;
import app.rent.cache.RentOperationManager;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentReservationBase;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;
import pl.garbevio.m.comboclientmobile.tools.i.CacheManager;

public class RentDataService extends PollingService<RentDataList> {

    public interface RentDataSource extends PollingListener<RentDataList> {
        CacheManager getStore();
        RentOperationManager getObjStore();
    }

    /**
     * Once non-null, later fetches take the server path whatever the network state.
     */
    private RentDataList rentData = null;

    @Override
    protected long getPollInterval() {
        return 20000;
    }

    @Override
    protected void fetchData(int fetchMode, RequestEngine.Callback<RentDataList> callback) {
        if (rentData != null || NetworkMonitor.isNetworkAvailable(this)) {
            // The flag is true only for fetchMode 0.
            SelneRiaEngine.fetchCurrentRents(fetchMode == 0, new RequestEngine.Callback<RentDataList>() {
                @Override
                public void onError(int errorCode) {
                    callback.onError(errorCode);
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(RentDataList result) {
                    rentData = result;
                    callback.onSuccess(result);
                }
            });
            return;
        }
        // Offline: use the cached list, updated with start times of pending rentals
        RentDataSource source = (RentDataSource) listener;
        if (source == null) {
            // Reached only with rentData null; without a listener there is no cache to read, so an
            // empty list is delivered and rentData stays null.
            callback.onSuccess(new RentDataList());
            return;
        }
        rentData = source.getStore().read(CacheManager.DataType.RentDataList, RentDataList.class);
        if (rentData != null && source.getObjStore() != null) {
            Iterator iterator = rentData.iterator();
            while (iterator.hasNext()) {
                RentReservationBase rentRes = (RentData) iterator.next();
                PendingOperation pendingRental = source.getObjStore().getPending(1, rentRes.ObjId);
                // A rent with ObjId 7 and ShipmentId 12 and a pending operation for object 7 whose
                // rent data has ShipmentId 12 gets that operation's requestTime; were that
                // ShipmentId 13, the rent would be left unchanged.
                if (pendingRental != null && rentRes.ShipmentId == pendingRental.rentData.ShipmentId) {
                    rentRes.UsageStartDateTime = pendingRental.requestTime;
                }
            }
        }

        if (rentData == null) {
            // A missing cache entry yields an empty list, and because rentData is then non-null,
            // the next fetch takes the server path.
            rentData = new RentDataList();
        }
        callback.onSuccess(rentData);
    }
}
