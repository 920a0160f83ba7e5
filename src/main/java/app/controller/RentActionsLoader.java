/*
 * Sends rent actions to SelneRiaEngine: completing a rent by consuming its reservation, extending
 * a reservation, and reporting that the user reached the object by beacon or by GPS. Completing
 * and extending show a progress indicator and hold a pending count from the request until it
 * finishes. They drop results once the activity is finishing and otherwise pass success or error
 * on to an optional callback. The two arrival checks report each shipment at most once per loader
 * instance, tracking what was sent in two id sets. Parking and service orders follow the
 * application settings, and payment status is always on.
 */
package app.controller;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.util.DateUtils;
import app.util.GeoUtils;
import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.params.ExtendReservationParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjReachedByBeaconParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjReachedByGpsParams;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class RentActionsLoader extends RentDataLoader {

    /**
     * Shipment ids already reported by GPS. Ids are added as soon as the report is sent, not on
     * success, and never removed, so a failed report is not retried by this loader.
     */
    private HashSet<Integer> gpsReachedShipmentIds
            = new HashSet<>();
    /**
     * The same one-time record for beacon reports.
     */
    private HashSet<Integer> beaconReachedShipmentIds
            = new HashSet<>();

    public RentActionsLoader(BaseSelneRiaActivity activity, ObjActionCallback Callback) {
        super(activity, Callback);
    }

    @Override
    protected void handleRentData(RentDataList list) {
        super.handleRentData(list);
        list.size();
    }

    @Override
    protected boolean usesParking() {
        return SelneRiaApplication.getInstance().isParkingEnabled();
    }

    public void completeRent(int shipmentId, final BaseController.BaseResultCallback<Void> callback) {

        // Progress and the pending count go up before the request. onFinished undoes both without
        // checking isFinishing, so they are released even after the activity starts finishing.
        getView().showProgress();
        incrementPending();

        SelneRiaEngine.consumeReservation(shipmentId, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void v) {

                // Once the activity is finishing, the caller's callback is skipped; onFinished
                // still runs.
                if(getActivity().isFinishing())
                    return;

                if(callback != null)
                    callback.onSuccess(v);
            }


            @Override
            public void onError(int errorCode) {

                if(getActivity().isFinishing())
                    return;

                // The error is handled here first, and only then passed to the callback.
                handleError(errorCode);

                if(callback != null)
                    callback.onError(errorCode);

            }

            @Override
            public void onFinished() {
                getView().hideProgress();
                releasePending(true);
            }
        });
    }

    public void extendReservation(RentData rent, final BaseController.BaseResultCallback<RentData> callback) {

        // When rent data is in use but either isn't loaded or has no rent with this ShipmentId,
        // reports error -117 and returns before any progress or request. When hasRentData() is
        // false, the request goes out unchecked.
        if(hasRentData() && (getRentDataList() == null || getRentDataList().getByShipmentId(rent.ShipmentId) == null)) {
            handleError(-117);
            return;
        }

        getView().showProgress();
        incrementPending();

        SelneRiaEngine.extendReservation(
                new ExtendReservationParams(rent.ShipmentId),
                new RequestCallback<RentData>() {

                    @Override
                    public void onSuccess(RentData rent) {

                        if(getActivity().isFinishing())
                            return;

                        // The toast uses the rent returned by the server, not the argument. The
                        // text is reservationExtended plus a space and the new stop time in local
                        // format, or just the string when the returned rent or its stop time is
                        // null.
                        getView().showToast(
                                getActivity().getString(R.string.reservationExtended)
                                + (rent != null && rent.ReservationStopDateTime != null ? " " + DateUtils.formatLocalTime(getActivity(), rent.ReservationStopDateTime) : ""));

                        if(callback != null)
                            callback.onSuccess(rent);
                    }

                    @Override
                    public void onError(int errorCode) {

                        if(getActivity().isFinishing())
                            return;

                        handleError(errorCode);

                        if(callback != null)
                            callback.onError(errorCode);
                    }

                    @Override
                    public void onFinished() {
                        getView().hideProgress();
                        releasePending(true);
                    }
                });
    }

    /**
     * Sends no progress indicator or pending count. Success reaches the callback even while the
     * activity is finishing, but errors are logged and forwarded only while it isn't.
     */
    public void reportBeaconArrival(final BaseController.BaseResultCallback<Void> callback) {
        SelneRiaEngine.reportObjReachedByBeacon(
                new ObjReachedByBeaconParams(),
                new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(callback != null)
                            callback.onSuccess(aVoid);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if(getActivity().isFinishing())
                            return;

                        logger.error("objReachedByBeacon, errorCode: " + errorCode);

                        if (callback != null)
                            callback.onError(errorCode);
                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    /**
     * Mirrors reportBeaconArrival, but for the GPS report and its own log message.
     */
    public void reportGpsArrival(final BaseController.BaseResultCallback<Void> callback) {
        SelneRiaEngine.reportObjReachedByGps(
                new ObjReachedByGpsParams(),
                new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(callback != null)
                            callback.onSuccess(aVoid);
                    }

                    @Override
                    public void onError(int errorCode) {
                        if(getActivity().isFinishing())
                            return;

                        logger.error("objReachedByGps, errorCode: " + errorCode);

                        if (callback != null)
                            callback.onError(errorCode);
                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    /**
     * Reports only for an object that is reserved or whose reservation was consumed, and only once
     * per shipment.
     */
    public void checkBeaconArrival(ClientObjDataExtended objectData, double distanceFromVehicle) {
        if(!isObjReserved(objectData.ObjId) && !isReservationConsumed(objectData.ObjId))
            return;

        if(beaconReachedShipmentIds.contains(getRentForObj(objectData.ObjId).ShipmentId))
            return;

        // Written as a negated >= so that NaN also returns. For example, -1 and NaN do nothing,
        // while 0 reports.
        if(!(distanceFromVehicle >= 0))
            return;

        // The report is sent with a null callback, and the id is recorded right away without
        // waiting for the result.
        reportBeaconArrival(null);
        beaconReachedShipmentIds.add(getRentForObj(objectData.ObjId).ShipmentId);
    }

    /**
     * Needs a reserved or consumed object that hasn't been reported for this shipment, a valid
     * object position and a non-null location before it measures the distance.
     */
    public void checkGpsArrival(ClientObjDataExtended objectData, Location currentLocation) {
        if(!isObjReserved(objectData.ObjId) && !isReservationConsumed(objectData.ObjId))
            return;

        if(gpsReachedShipmentIds.contains(getRentForObj(objectData.ObjId).ShipmentId))
            return;

        if(!objectData.hasValidPosition())
            return;

        if(currentLocation == null)
            return;

        //check 30m and make call
        if(!(GeoUtils.distanceMeters(
                objectData.getPosition(),
                new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())) <= 30))
            return;

        reportGpsArrival(null);
        gpsReachedShipmentIds.add(getRentForObj(objectData.ObjId).ShipmentId);
    }

    @Override
    protected boolean usesReservationReceiver() {
        return true;
    }

    @Override
    protected boolean usesInfoReceiver() {
        return true;
    }

    @Override
    protected boolean requiresObjInputState(boolean defaultValue) {
        return defaultValue;
    }

    @Override
    protected boolean usesPaymentStatus() {
        return true;
    }

    @Override
    protected boolean usesServiceOrders(boolean defaultValue) {
        // Ignores the argument, so every usesServiceOrders call returns the application's
        // service-order setting.
        return SelneRiaApplication.getInstance().isServiceOrdersEnabled();
    }

    @Override
    protected boolean listensForNotificationActions() {
        return true;
    }
}
