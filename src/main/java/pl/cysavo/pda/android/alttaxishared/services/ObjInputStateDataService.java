/*
 * Polls input states for the shipment ids a client sets, every 3 seconds while the list is
 * non-empty and every half second otherwise. Each result is saved to SelneRiaRepository in online
 * mode, kept in latestData and posted through handler to the listener; an error with code -103
 * clears latestData and posts null instead. setShipmentIds calls refresh only when an old id is
 * missing from the new list or exactly one of the two lists is null.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import java.util.ArrayList;

import app.selneria.engine.SelneRiaEngine;
import app.selneria.application.SelneRiaApplication;
import app.coffee.SelneRiaRepository;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;

public class ObjInputStateDataService extends LoopServiceBase {

    public interface ObjInputStateDataListener {
        void onObjInputStateLoaded(ObjInputStateDataList objInputStateDataList);
    }

    /**
     * Null or empty means runIteration fetches nothing and the loop polls every 500 ms.
     */
    private ArrayList<Integer> shipmentIds;

    /**
     * The runnables posted below read this field when they run, not when they are posted, so they
     * deliver the newest value stored by then.
     */
    private ObjInputStateDataList latestData = null;

    @Override
    protected void runIteration(int iteration) {
        long operationStartedMs = System.currentTimeMillis();

        if(shipmentIds != null && shipmentIds.size() > 0) {
            SelneRiaEngine.fetchObjInputStates(
                    shipmentIds,
                    new RequestEngine.Callback<ObjInputStateDataList>() {
                        @Override
                        public void onError(int errorCode) {
                            logger.info("Error in objInputStateLoop, error code: " + errorCode);

                            // Any other error code is only logged, leaving latestData and the
                            // listener untouched.
                            if(errorCode == -103) {
                                latestData = null;
                                handler.post(new Runnable() {
                                    public void run() {
                                        if(listener != null) {
                                            ((ObjInputStateDataListener)listener).onObjInputStateLoaded(latestData);
                                        }
                                    }
                                });
                            }
                        }
                        @Override
                        public void onFinished() {
                        }
                        public void onSuccess(ObjInputStateDataList objInputStateDataList) {
                            if(SelneRiaApplication.getInstance().isOnlineMode()) {
                                SelneRiaRepository.INSTANCE.saveObjInputStates(objInputStateDataList);
                            }

                            latestData = objInputStateDataList;
                            handler.post(new Runnable() {
                                public void run() {
                                    if(listener != null) {
                                        ((ObjInputStateDataListener)listener).onObjInputStateLoaded(latestData);
                                    }
                                }
                            });
                        }
                    }
            );
        }

        long duration = System.currentTimeMillis() - operationStartedMs;
        logger.info("objInputStateThread sleeping... " +
                "ShipmentIds: " + this.shipmentIds +
                ", loading duration: " + ((float)duration / 1000.0f) + "s");
    }

    public void setListener(ObjInputStateDataListener listener) {
        this.listener = listener;
    }

    public void setShipmentIds(ArrayList<Integer> shipmentIds) {
        // Old [1,2,3] and new [2,3,4]: retaining the new ids leaves [2,3], size 2 instead of 3, so
        // it counts as changed. Old [1,2] and new [1,2,5] keeps size 2 and counts as unchanged, so
        // the added id waits for the next iteration. When either side is null, only reference
        // identity is compared.
        boolean hasChanged = (this.shipmentIds == null || shipmentIds == null) ?
                (this.shipmentIds != shipmentIds) :
                (new ArrayList<Integer>(this.shipmentIds) {{  retainAll(shipmentIds); }}.size() != this.shipmentIds.size()) ;
        // Stored by reference whether or not it changed, so the next iteration uses the new list
        // either way.
        this.shipmentIds = shipmentIds;
        if(hasChanged) refresh();
    }

    @Override
    protected long getPollInterval() { return (this.shipmentIds != null && this.shipmentIds.size() > 0) ? 3000 : 500; }
}
