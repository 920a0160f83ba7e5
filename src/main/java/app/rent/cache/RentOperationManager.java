/*
 * Coordinates rent start and stop operations: startUsage and stopUsage only cache them in
 * OperationStore, while enqueue sends one to the server through SelneRiaEngine. The completed map,
 * keyed by shipment id and then operation type, holds the callbacks of a send in progress, so a
 * second enqueue for the same pair adds its callback instead of sending again. OperationCallback
 * deletes the cached row on success or on errors in a fixed range, passes the outcome to every
 * waiting callback, and drops the map entry on finish so a later enqueue sends anew.
 */
package app.rent.cache;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

import app.session.AppSession;
import app.soldarel.commands.ErrorCodeHelper;
import app.selneria.engine.SelneRiaEngine;
import app.history.tasks.RequestEngine.Callback;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;

public class RentOperationManager {

    private OperationStore store;
    /**
     * An inner entry for a shipment and type marks a send in progress; its list collects every
     * caller's callback.
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<Callback<OperationResult>>>> completed = new HashMap<>();
    private Context context;

    public RentOperationManager(Context context) {
        this.context = context;
        this.store = new OperationStore(context);
    }

    /**
     * Only caches the stop; nothing goes to the server until enqueue is called with a
     * PendingOperation.
     */
    public void stopUsage(RentData rentData, StopUsageParams params, DateTime requestTime) {

        // operation type 2: stop of the rent
        PendingOperation operation = new PendingOperation(
                2,
                rentData,
                params,
                requestTime
        );

        store.insert(operation);
    }

    /**
     * Builds stop parameters with no RFID code, finishUnconditionally false and setObjActive null,
     * then caches the start without sending it.
     */
    public void startUsage(RentData rentData, ObjStateData state, DateTime requestTime) {

        // operation type 1: start of the rent
        PendingOperation operation = new PendingOperation(
                1,
                rentData,
                state,
                null,
                false,
                null,
                requestTime
        );

        store.insert(operation);
    }

    private void sendStopUsage(PendingOperation operation) {
        StopUsageParams params = operation.stopParams;
        SelneRiaEngine.stopUsage(
                params.ShipmentId,
                params,
                params.PointRfidCode,
                params.FinishUnconditionally,
                operation.stopParams.SetObjActive,
                new OperationCallback(operation, null)
        );
    }

    /**
     * The listener is used by OperationCallback on a warning code and resends the same operation,
     * keeping its original requestTime.
     */
    private void sendStartUsage(PendingOperation operation) {
        StopUsageParams stopParams = operation.stopParams;
        CompletionListener completionListener = new CompletionListener() {
            @Override
            public void run() {
                retryStart(operation);
            }
        };

        SelneRiaEngine.startUsage(
                stopParams.ShipmentId,
                stopParams,
                false,
                operation.requestTime,
                new OperationCallback(operation, completionListener)
        );
    }

    private void retryStart(PendingOperation operation) {
        // Resends the start operation with its original request time.
        sendStartUsage(operation);
    }

    /**
     * callback may be null; the send still happens but nobody is notified for this call.
     */
    public void enqueue(PendingOperation operation, Callback<OperationResult> callback) {

        if (AppSession.getInstance().isDebugEnabled())
            Toast.makeText(context, "Wysyłanie operacji " + (operation.operationType == 2 ? "zakończenia" : "rozpoczęcia") + " wynajmu", Toast.LENGTH_SHORT).show();

        // Creates the per-shipment map on first use so the type lookup below never hits a missing
        // shipment.
        if (!completed.containsKey(operation.rentData.ShipmentId)) {
            completed.put(operation.rentData.ShipmentId, new HashMap<Integer, ArrayList<Callback<OperationResult>>>());
        }

        if (!completed.get(operation.rentData.ShipmentId).containsKey(operation.operationType)) {
            ArrayList<Callback<OperationResult>> list = new ArrayList<>();
            if (callback != null) {
                list.add(callback);
            }
            completed.get(operation.rentData.ShipmentId).put(operation.operationType, list);

            // Only types 1 and 2 trigger a send.
            switch (operation.operationType) {
                case 1:
                    sendStartUsage(operation);
                    break;
                case 2:
                    sendStopUsage(operation);
                    break;
            }
        } else if (callback != null){
            completed.get(operation.rentData.ShipmentId).get(operation.operationType).add(callback);
        }
    }

    private class OperationCallback implements Callback<RentData> {

        private CompletionListener listener;
        private boolean finished = false; // list of callbacks should not be cleared when listener was called

        private PendingOperation operation;
        public OperationCallback(PendingOperation operation, CompletionListener listener) {
            this.operation = operation;
            this.listener = listener;
        }

        @Override
        public void onSuccess(RentData data) {
            // The cached row is deleted before callbacks run, so a callback reading the store no
            // longer sees this operation.
            store.deleteByTypeAndShipment(operation.operationType, operation.rentData.ShipmentId);

            for (Callback<OperationResult> c : completed.get(operation.rentData.ShipmentId).get(operation.operationType)) {
                c.onSuccess(new OperationResult(operation, data));
            }

            if (AppSession.getInstance().isDebugEnabled())
                Toast.makeText(context, "Sukces operacji " + (operation.operationType == 2 ? "zakończenia" : "rozpoczęcia") + " wynajmu", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(int code) {

            // Only starts have a listener, so a warning on a start retries and returns without
            // notifying callbacks, while finished keeps the callback list for the retry; a warning
            // on a stop falls through as an error.
            if (ErrorCodeHelper.isWarningCode(code) && listener != null) {
                finished = true;
                listener.run();
                return;
            }

            // errors in this range remove the cached operation
            if (code != -105 && code <= -100 && code > -2147483646)
                store.deleteByTypeAndShipment(operation.operationType, operation.rentData.ShipmentId);

            // Every error that is not a retried warning reaches all callbacks; by the check above,
            // -100 or -150 deleted the cached row, while -105, -50 or -2147483647 left it for a
            // later send.
            for (Callback<OperationResult> c : completed.get(operation.rentData.ShipmentId).get(operation.operationType)) {
                c.onError(code);
            }

            if (AppSession.getInstance().isDebugEnabled())
                Toast.makeText(context, "Błąd operacji " + (operation.operationType == 2 ? "zakończenia" : "rozpoczęcia") + " wynajmu: " + code, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinished() {

            // Callbacks get onFinished first; the entry is then removed unless a retry is in
            // progress, letting the next enqueue send again.
            for (Callback<OperationResult> c : completed.get(operation.rentData.ShipmentId).get(operation.operationType)) {
                c.onFinished();
            }

            if (!finished) {
                completed.get(operation.rentData.ShipmentId).remove(operation.operationType);
            }
        }
    }

    public void close() {
        store.close();
    }

    public PendingOperation getPending(int type, int shipmentId) {
        // The second argument is matched against rentData.ObjId inside findFirst, returning the
        // earliest matching operation of that type or null.
        return store.findFirst(type, shipmentId);
    }

    public void clearStale(int objId) {
        // Skipped once the store has been closed.
        if (!store.isClosed()) {
            store.deleteExcludingRent(objId);
        }
    }

    public void removePending(int type, int shipmentId) {
        store.deleteByTypeAndShipment(type, shipmentId);
    }

    private interface CompletionListener {
        void run();
    }
}
