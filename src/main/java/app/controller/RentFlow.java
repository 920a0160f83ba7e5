/*
 * Drives a rent from reservation to finish on top of DataLoaderBase: it places and saves
 * reservations, cancels them, starts usage, finishes a rent online or offline, and handles card
 * payment setup. Nearly every step is an asynchronous SelneRiaEngine request whose callback shows
 * dialogs, logs analytics events and forwards the result to the caller's listener. To finish a
 * rent, the code reads the object's input state from the host's pending state, retrying once a
 * second and finally asking the server, then closes the object if needed and sends the stop-usage
 * request. When offline mode is on and there is no network, that request is stored locally
 * instead. Warning error codes load and show the matching agreements and repeat the original
 * request once they are accepted, while soft failures open a registration prompt. A shared
 * pending-request counter drops incoming rent data while counted requests run and reloads it when
 * the last one ends.
 */
package app.controller;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.NotificationHelper;
import app.soldarel.commands.ObjectCommands;
import app.controller.BaseController.BaseResultCallback;
import app.controller.BaseController.BaseView;
import app.controller.BaseController.CancellableResultCallback;
import app.controller.BaseController.RentDataItemListener;
import app.controller.BaseController.RentDataListListener;
import app.controller.BaseController.ResultCallback;
import app.coffee.SelneRiaRepository;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.objfilter.ObjIdFilter;
import app.rent.cache.OperationResult;
import app.rent.cache.PendingOperation;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CancelErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.FinishErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.NoInternetFinishRentActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentProblemsActivity;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.GetRequiredDataResponse;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataAdditionalService;
import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;
import pl.cysavo.pda.android.alttaxishared.fragments.RegistrationTermsDialogFragment;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageAttemptParams;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.garbevio.m.comboclientmobile.model.Pair;
import pl.garbevio.m.comboclientmobile.model.ShipmentActionTypes;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

/**
 * Many callbacks return early once the activity is finishing, and where that check sits decides
 * what still runs. Analytics logging and pending-count release placed before the check always
 * happen, while dialogs and listener calls after it are skipped.
 */
public class RentFlow extends DataLoaderBase {

    /**
     * Number of counted requests still in flight. incrementPending and releasePending must be
     * paired. While this is above zero, handleRentData drops responses, and the release that
     * brings it back to zero triggers a reload.
     */
    private int pendingCount = 0;
    protected RentData currentRent = null;

    public RentFlow(BaseSelneRiaActivity activity, RentFlowHost host) {
        super(activity, host);
    }

    /**
     * Only isRentScreenActive is declared here, and it drives usesBeacon. Loading, progress,
     * pending state and analytics access all come from BaseView.
     */
    public interface RentFlowHost extends BaseView {
        boolean isRentScreenActive();
    }

    /**
     * checks the object state (locks, doors etc) before the reservation is cancelled
     * limited retries are allowed while the status is not yet available
     */
    public void checkLocksAndStartFixed(final ClientObjDataExtended objData, final RentData data, final ObjStateData preRentState, final int pickupBeaconType,
                                        final boolean shouldStopUsage, final boolean useNamespaces,
                                        final BaseResultCallback<RentData> callback) {
        // Starts with four retries, so the state is checked up to five times, one second apart,
        // before the cancel-error screen or error -9. useNamespaces arrives in checkLocksAndStart
        // as useStarterLock, and that flag alone lets the flow go ahead without a valid state.
        checkLocksAndStart(objData, data, preRentState, 4, pickupBeaconType, shouldStopUsage, useNamespaces, callback);
    }

    /**
     * checks if rent can be finished (status of locks and doors etc)
     */
    public void finishRentFlow(final ClientObjDataExtended objData, final RentData data, final ObjStateData preRentState,
                               boolean hasLockLiteCapability, boolean useNamespaces, boolean hasSeenRegisterMessage, final RentDataItemListener callback) {

        logger.info("Finish rent started for objId: " + objData.ObjId);

        // The offline branch needs both conditions. With network available, the server path is
        // used even when offline mode is enabled.
        if (SelneRiaApplication.getInstance().isOfflineModeEnabled() && !NetworkMonitor.isNetworkAvailable(getActivity())) {
            // Arguments are positional. hasLockLiteCapability lands in finishRentOffline's offline
            // parameter, useNamespaces in its shouldStopUsage, and hasSeenRegisterMessage in its
            // hasLockLiteCapability.
            finishRentOffline(objData, data, preRentState, hasLockLiteCapability, useNamespaces, hasSeenRegisterMessage, callback);
        } else {
            // The local state is retried four times before the server is asked. useNamespaces
            // arrives as useStarterLock and hasSeenRegisterMessage as shouldStopUsage.
            finishRent(objData, data, preRentState, 4, hasLockLiteCapability, useNamespaces, hasSeenRegisterMessage, callback);
        }
    }

    /**
     * @return object description with range and usage hints, shown in the usage dialogs
     */
    final Spannable buildInfoText(ClientObjDataExtended objData) {
        // The text starts with the formatted object name, then a blank line and the range line.
        // The range line is empty when the range is not positive.
        String infoText = ResourceUtils.getObjectString(getActivity(), R.string.objectNameFormat, objData);
        infoText += "\n\n" + rangeDescription(objData);
        // Stays empty unless the object is a vehicle billed only by time, meaning a zero
        // per-kilometre cost plus a positive hourly or daily maximum cost, and the application
        // enables the no-fee fuel hint for this object id.
        String usageInfo = "";
        if (objData.isVehicle() && objData.GroupUsageCostPerKilometer == 0
                && (objData.GroupUsageCostPerHour > 0 || objData.GroupMaxDailyTimeCost > 0)
                && SelneRiaApplication.getInstance().supportsNoFeeFuelInfoForObj(objData.ObjId)) {
            usageInfo = "\n\n" + getActivity().getString(objData.isElectric() ? R.string.usageHintElectric : R.string.usageHintVehicle);
        }

        // Added only for vehicles the application cannot lock, so scooters and other non-vehicles
        // never get this hint.
        String additionalText = (objData.isVehicle() && !objData.canBeLockedUsingApplication())
                ? "\n\n" + getActivity().getString(R.string.lockNotAvailableHint) : "";


        // Each optional part is highlighted by its character range in the joined string. For
        // example, with a 40-character infoText and a 32-character usageInfo, the first span
        // covers 40 to 72 and any additional text starts at 72.
        SpannableString textSpanable = new SpannableString(infoText + usageInfo + additionalText);
        int lastUsagePos = infoText.length();
        // The two positions are equal only when usageInfo is empty, so no zero-length span is
        // added in that case.
        if (lastUsagePos != infoText.length() + usageInfo.length()) {
            textSpanable.setSpan(new ForegroundColorSpan(ResourceUtils.getThemeData(getActivity(), R.color.highlightColor)),
                    lastUsagePos, infoText.length() + usageInfo.length(), 0);
            // AbsoluteSizeSpan with an int takes pixels, so 16 times scaledDensity gives 16 scaled
            // pixels. For example, a scaledDensity of 2.0 yields 32 px.
            textSpanable.setSpan(new AbsoluteSizeSpan((int) (getActivity().getResources().getDisplayMetrics().scaledDensity * 16)),
                    lastUsagePos, infoText.length() + usageInfo.length(), 0);
        }

        // Same span rule for the lock hint, which begins right after the usage hint or after
        // infoText when there is no usage hint.
        int pos = infoText.length() + usageInfo.length();
        if (pos != infoText.length() + usageInfo.length() + additionalText.length()) {
            textSpanable.setSpan(new ForegroundColorSpan(ResourceUtils.getThemeData(getActivity(), R.color.highlightColor)),
                    pos, infoText.length() + usageInfo.length() + additionalText.length(), 0);
            textSpanable.setSpan(new AbsoluteSizeSpan((int) (getActivity().getResources().getDisplayMetrics().scaledDensity * 16)),
                    pos, infoText.length() + usageInfo.length() + additionalText.length(), 0);
        }

        return textSpanable;
    }

    /**
     * Handles the result of openStarterLock. On success it shows the object info dialog, and only
     * that dialog's positive button reports back to the caller. On failure the error is shown and
     * forwarded.
     */
    private class LocksCallback implements RequestEngine.Callback<Void> {

        final ClientObjDataExtended objData;
        final RentData data;
        final boolean shouldStopUsage;
        final BaseResultCallback<RentData> callback;

        public LocksCallback(ClientObjDataExtended objData, RentData data, boolean shouldStopUsage, BaseResultCallback<RentData> callback) {
            this.objData = objData;
            this.data = data;
            this.shouldStopUsage = shouldStopUsage;
            this.callback = callback;
        }

        @Override
        public void onFinished() {
            // Hides the loader under the same LOCKS_ACTION tag that openLocks showed it with. The
            // tags must match for the indicator to clear.
            getView().hideLoading("LOCKS_ACTION");
        }

        @Override
        public void onSuccess(Void aVoid) {

            // When the activity is finishing, no dialog is shown and the caller receives neither
            // success nor error.
            if (getActivity().isFinishing()) return;

            DialogUtils.showLinkDialog(getActivity(), buildInfoText(objData),
                    objData.ObjName, getActivity().getString(R.string.okButton),
                    new LocksDialogCallback());
        }

        @Override
        public void onError(int errorCode) {
            if (getActivity().isFinishing()) return;

            ErrorCodeHelper.showError(getActivity(), errorCode);
            if (callback != null) callback.onError(errorCode);
        }

        class LocksDialogCallback implements DialogUtils.DialogListener {
            @Override
            public void onPositive() {
                // Saves a local rent-finish record only when shouldStopUsage is true, and it does
                // so before the caller sees success.
                notifyUsageStopped(objData, data, shouldStopUsage);
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onNegative() {
            }
        }
    }

    /**
     * Shows the LOCKS_ACTION loader and sends the starter-lock command using the host's pending
     * state and the rent's shipment id. LocksCallback hides the loader in onFinished.
     */
    final void openLocks(ClientObjDataExtended objData, RentData data, boolean shouldStopUsage, BaseResultCallback<RentData> callback) {

        getView().showLoading("LOCKS_ACTION");
        ObjectCommands.openStarterLock(getActivity(), getView().getPendingState(), data.ShipmentId, objData, null,
                true, true, false,
                new LocksCallback(objData, data, shouldStopUsage, callback));
    }

    /**
     * cancels the reservation and shows the given message on success
     */
    private void startUsage(final ClientObjDataExtended objData, final RentData data, final ObjStateData conditionsState,
                            final int messageId, final BaseResultCallback<RentData> callback) {
        // Progress and the pending count are raised together, and onFinished undoes both. This
        // keeps rent data from being applied while the cancel request runs.
        getView().showProgress();
        incrementPending();

        // Despite the method name, the request sent is cancelReservation for this shipment,
        // carrying the reported condition state.
        SelneRiaEngine.cancelReservation(data.ShipmentId, conditionsState, null, new RequestEngine.Callback<RentData>() {
            @Override
            public void onFinished() {
                getView().hideProgress();
                // Reloads rent data if this was the last counted request and the base class still
                // requires rent data.
                releasePending(true);
            }

            @Override
            public void onSuccess(RentData rentData) {

                // The event is logged before the finishing check, so analytics still record a
                // cancellation when the screen is closing. The dirty and damaged flags count only
                // when that condition entry exists and is checked.
                logReservationCancelled(conditionsState != null,
                        conditionsState != null && conditionsState.getConditionState(ShipmentActionTypes.ObjDirty.getValue()) != null && conditionsState.getConditionState(ShipmentActionTypes.ObjDirty.getValue()).Checked,
                        conditionsState != null && conditionsState.getConditionState(ShipmentActionTypes.ObjDamaged.getValue()) != null && conditionsState.getConditionState(ShipmentActionTypes.ObjDamaged.getValue()).Checked);

                if (getActivity().isFinishing()) return;

                // messageId is used as a string resource for the toast. From checkLocksAndStart,
                // the value passed as pickupBeaconType arrives here.
                Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
                if (callback != null) callback.onSuccess(rentData);
            }

            @Override
            public void onError(int errorCode) {
                // Errors are only forwarded. Nothing is shown to the user, and the activity state
                // is not checked.
                if (callback != null) callback.onError(errorCode);
            }
        });
    }

    /**
     * The condition flags are added only when a condition state was sent, as tak for true and nie
     * for false. The same bundle goes to the main analytics and, if present, to the Firebase
     * helper.
     */
    protected void logReservationCancelled(boolean preRentStateValid, boolean objectIsDirty, boolean objectIsDamaged) {
        Bundle params = new Bundle();
        if (preRentStateValid) {
            params.putString("is_clean", objectIsDirty ? "tak" : "nie");
            params.putString("is_undamaged", objectIsDamaged ? "tak" : "nie");
        }
        getView().getAnalytics().logEvent("reservation_cancelled", params);
        if (getView().getFirebaseAnalyticsHelper() != null) {
            getView().getFirebaseAnalyticsHelper().logEvent("reservation_cancelled", params);
        }
    }

    /**
     * Adds the parking beacon list found in the scanned tags and passes the flags on by position.
     * pendingUsageStart becomes sendUsageRequest's shouldStopUsage, and keepEngineRunning becomes
     * its hasBluetbooth.
     */
    private void startUsageWithBeacons(ClientObjDataExtended objData, RentData data, ObjStateData conditionsState,
                                       boolean finishOffline, boolean pendingUsageStart, boolean keepEngineRunning, RentDataItemListener callback) {
        sendUsageRequest(objData, data, conditionsState, finishOffline, findParkingBeacons(data),
                pendingUsageStart, keepEngineRunning, callback);
    }

    /**
     * Chooses between storing the stop request locally and sending it. When online,
     * shouldStopUsage picks the combined stop-and-start request, which returns a list, over the
     * plain stop request.
     */
    private void sendUsageRequest(ClientObjDataExtended objData, RentData data, ObjStateData conditionsState,
                                  boolean offline, String namespaces, boolean shouldStopUsage, boolean hasBluetbooth,
                                  final RentDataItemListener callback) {
        if (offline) {
            if (shouldStopUsage) {
                // Offline stop-and-start is rejected with an unchecked exception before anything
                // is saved, so callers on the offline path must pass false here.
                throw new org.apache.commons.lang3.NotImplementedException("stopAndStartUsage without internet is currently not supported");
            }
            // The stop request is stored with the current time so it can be resent later. The
            // no-internet screen is then opened with mode 3, and the callback is not invoked on
            // this branch.
            SelneRiaRepository.saveStopUsage(data, new StopUsageParams(data.ShipmentId, conditionsState, namespaces, hasBluetbooth, null), new DateTime());
            NoInternetFinishRentActivity.start(getActivity(), 3, data, objData);
        } else {
            // USAGE_ACTION is hidden by the onFinished of StopStartUsageCallback or
            // RentFinishCallback, whichever request is sent.
            getView().showLoading("USAGE_ACTION");
            if (shouldStopUsage) {
                SelneRiaEngine.stopStartUsage(data.ShipmentId, conditionsState, new StopStartUsageCallback(objData, data, new RentDataListListener() {
                    @Override
                    public void onError(int errorCode) {
                        callback.onError(errorCode);
                    }

                    @Override
                    public void onRentDataList(RentDataList rentDataList) {
                        // Clears notification 6 and hands on only the first rent of the list, so a
                        // successful response must hold at least one entry.
                        NotificationHelper.cancelNotification(getActivity(), 6);
                        callback.onRentData(rentDataList.get(0));
                    }
                }));
            } else {
                SelneRiaEngine.stopUsage(data.ShipmentId, conditionsState, namespaces, hasBluetbooth, null, new RentFinishCallback(objData, data, callback));
            }
        }
    }

    /**
     * Result of the start-usage request. On success it logs, then either shows the info dialog for
     * special objects or opens the locks. Warning codes trigger the agreements round trip and a
     * retry.
     */
    private class UsageStartCallback implements RequestEngine.Callback<RentData> {

        final CancellableResultCallback<RentData> callback;
        final ObjStateData conditionsState;
        final ClientObjDataExtended objData;
        final RentData data;

        public UsageStartCallback(CancellableResultCallback<RentData> callback, ObjStateData conditionsState, ClientObjDataExtended objData, RentData data) {
            this.callback = callback;
            this.conditionsState = conditionsState;
            this.objData = objData;
            this.data = data;
        }

        @Override
        public void onFinished() {
            getView().hideLoading("USAGE_ACTION");
        }

        @Override
        public void onSuccess(RentData rentData) {
            // The caller's onCancelled fires first on every success. onSuccess follows only later,
            // from the dialog's positive button or through openLocks.
            if (callback != null) callback.onCancelled();

            // With no condition state, both flags are logged as null. Otherwise each flag is true
            // only when its entry exists and is checked.
            if (conditionsState == null) {
                logRentStarted(null, null);
            } else {
                logRentStarted(conditionsState.getConditionState(ShipmentActionTypes.ObjDirty.getValue()) != null && conditionsState.getConditionState(ShipmentActionTypes.ObjDirty.getValue()).Checked,
                        conditionsState.getConditionState(ShipmentActionTypes.ObjDamaged.getValue()) != null && conditionsState.getConditionState(ShipmentActionTypes.ObjDamaged.getValue()).Checked);
            }

            // Logging above runs even when the activity is finishing. The dialog and lock steps
            // below do not.
            if (getActivity().isFinishing()) return;

            if (ObjIdFilter.isSpecialObject(objData)) {
                DialogUtils.showLinkDialog(getActivity(), buildInfoText(objData),
                        objData.ObjName, getActivity().getString(R.string.okButton),
                        new UsageStartDialogCallback(rentData));

            } else {
                // Passing false as shouldStopUsage means accepting the lock dialog saves no local
                // finish record.
                openLocks(objData, data, false, callback);
            }
        }

        class UsageStartDialogCallback implements DialogUtils.DialogListener {
            final private RentData data;

            public UsageStartDialogCallback(RentData data) {
                this.data = data;
            }

            @Override
            public void onPositive() {
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onNegative() {
            }
        }

        @Override
        public void onError(int errorCode) {
            // A warning code loads the agreements for the codes' types. After they are accepted,
            // the same start request is repeated, and a further warning goes through this handling
            // again.
            if (ErrorCodeHelper.isWarningCode(errorCode)) {
                loadAgreements(objData.ObjId, agreementTypesFor(errorCode), new UsageAgreementsRetryCallback());
            } else {
                ErrorCodeHelper.showError(getActivity(), errorCode);
                if (callback != null) callback.onError(errorCode);
            }
        }

        class UsageAgreementsRetryCallback implements RequestEngine.SuccessCallback {
            @Override
            public void onSuccess(Object o) {
                // The retry reuses the original arguments, including the same caller callback.
                requestUsageStart(objData, data, conditionsState, callback);
            }
        }
    }

    /**
     * starts the usage of the rented object
     */
    protected void requestUsageStart(final ClientObjDataExtended objData, final RentData data, final ObjStateData conditionsState, final CancellableResultCallback<RentData> callback) {
        // Shows the USAGE_ACTION loader, which UsageStartCallback hides when the request finishes.
        // The flag true and the null argument are passed to startUsage as they stand.
        getView().showLoading("USAGE_ACTION");
        SelneRiaEngine.startUsage(data.ShipmentId, conditionsState, true, null, new UsageStartCallback(callback, conditionsState, objData, data));
    }

    /**
     * Sends the listed problems for the shipment to the server. On error the message is shown
     * through handleError and then forwarded.
     */
    public void sendStopUsageProblems(int shipmentId, StopUsageProblems.States states, String[] problems, final BaseResultCallback<Void> callback) {
        getView().showProgress();
        SelneRiaEngine.stopUsageProblem(new StopUsageProblems(shipmentId, states, problems), new RequestEngine.Callback<Void>() {
            @Override
            public void onError(int errorCode) {
                // When the activity is finishing, the error is neither shown nor forwarded.
                if (getActivity().isFinishing()) return;

                handleError(errorCode);
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onFinished() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(Void v) {
                if (callback != null) callback.onSuccess(v);
            }
        });
    }

    /**
     * sends the reservation and presents success message
     */
    final void sendReservation(final ClientObjDataExtended objData, final ReservationData reservation, final boolean withDialogs,
                               final boolean reportErrorsOnly, final ResultCallback<RentData> callback) {

        // Notifications 3 and 5 are cleared before the reservation is sent, whatever its outcome.
        NotificationHelper.cancelNotification(getActivity(), 3);
        NotificationHelper.cancelNotification(getActivity(), 5);

        // Without dialogs, no progress is shown and the pending count is not raised.
        // ReservationCallback releases the count under the same flag, so the two stay balanced.
        if (withDialogs) {
            getView().showProgress();
            incrementPending();
        }

        SelneRiaEngine.startReservation(reservation, new ReservationCallback(reservation, withDialogs, objData, callback, reportErrorsOnly));
    }

    /**
     * Handles the start-reservation result. It logs success, then either shows a summary dialog or
     * reports directly. Errors are sorted into report-only, agreements retry, registration prompt
     * or plain handling.
     */
    class ReservationCallback implements RequestEngine.Callback<RentData> {

        final ReservationData reservation;
        final boolean withDialogs;
        final ResultCallback<RentData> callback;
        final boolean reportErrorsOnly;
        final ClientObjDataExtended objData;

        ReservationCallback(ReservationData reservation, boolean withDialogs, ClientObjDataExtended objData, ResultCallback<RentData> callback, boolean reportErrorsOnly) {
            this.reservation = reservation;
            this.withDialogs = withDialogs;
            this.callback = callback;
            this.reportErrorsOnly = reportErrorsOnly;
            this.objData = objData;
        }

        @Override
        public void onFinished() {
            // The pending count is released before the finishing check, so the counter returns to
            // zero even for a closing screen.
            if (withDialogs) releasePending(true);

            if (getActivity().isFinishing()) return;

            if (withDialogs) getView().hideProgress();
        }

        @Override
        public void onSuccess(RentData rentData) {
            // PaymentType is used as an index into the payment type constants. reserveStandard
            // passes 0, which selects the first constant, and a value outside the range throws
            // here. Logging happens before the finishing check.
            logReservationStarted(rentData.isFromFutureReservation(), ClientPaymentData.Types.values()[reservation.PaymentType]);

            if (getActivity().isFinishing()) return;

            if (withDialogs) {
                // A consumed reservation shows the consumed-reservation text built from the object
                // name. Otherwise the object description is shown, using the current user's
                // maximum car-sharing reservation duration.
                DialogUtils.showTitledDialogWithButton(getActivity(),
                        reservation.isReservationConsumed()
                                ? getActivity().getString(R.string.reservationConsumedFormat, ResourceUtils.getObjectName(getActivity(), objData, 1, true, false))
                                : SelneRiaApplication.getInstance().getObjDescription(objData, SelneRiaEngine.getCurrentUser().MaxCarSharingReservationDuration),
                        objData.ObjName, getActivity().getString(R.string.okButton),
                        new ReservationDialogCallback(rentData));
            } else {
                if (callback != null) callback.onSuccess(rentData);
            }
        }

        class ReservationDialogCallback implements DialogUtils.DialogListener {

            final RentData data;

            public ReservationDialogCallback(RentData data) {
                this.data = data;
            }

            @Override
            public void onPositive() {
                // The caller is told of success only when the dialog is confirmed. Dismissing it
                // sends nothing.
                if (callback != null) callback.onSuccess(data);
            }

            @Override
            public void onNegative() {
            }
        }

        @Override
        public void onError(int errorCode) {
            if (getActivity().isFinishing()) return;

            // reportErrorsOnly is checked first, so in that mode warnings and soft failures reach
            // the caller as plain errors, with no agreements or registration step.
            if (reportErrorsOnly) {
                if (callback != null) callback.onError(errorCode);
            } else if (ErrorCodeHelper.isWarningCode(errorCode)) {
                loadAgreements(reservation.ObjId, agreementTypesFor(errorCode), new ReservationAgreementsRetryCallback());
            } else if (ErrorCodeHelper.isSoftFailure(errorCode)) {
                // After a soft failure the caller gets no error callback, and the registration
                // prompt reports its own errors only when reportErrorsOnly is false.
                showRegistrationDialog(reservation, true, false);
            } else {
                handleError(errorCode);
                if (callback != null) callback.onError(errorCode);
            }
        }

        class ReservationAgreementsRetryCallback implements RequestEngine.SuccessCallback {
            @Override
            public void onSuccess(Object o) {
                // Repeats sendReservation with the original arguments. With dialogs on, this
                // raises the pending count again and clears notifications 3 and 5 again.
                sendReservation(objData, reservation, withDialogs, reportErrorsOnly, callback);
            }
        }
    }

    /**
     * future_reservation is always set. credit_card_type is set only when a payment type is known,
     * using the constant's name.
     */
    protected void logReservationStarted(boolean isFutureReservation, ClientPaymentData.Types paymentType) {
        Bundle params = new Bundle();
        params.putString("future_reservation", isFutureReservation ? "tak" : "nie");
        if (paymentType != null) params.putString("credit_card_type", paymentType.toString());
        getView().getAnalytics().logEvent("reservation_started", params);
        if (getView().getFirebaseAnalyticsHelper() != null) {
            getView().getFirebaseAnalyticsHelper().logEvent("reservation_started", params);
        }
    }

    /**
     * sends the reservation to be saved (also checks for agreements)
     */
    public void reserveAndCheck(final ReservationData reservation, final boolean silent, final ResultCallback<RentData> callback) {
        // Counted as pending, and ReservationSaveCallback releases the count in onFinished with a
        // reload.
        incrementPending();
        getView().showProgress();
        SelneRiaEngine.addReservation(reservation, new ReservationSaveCallback(callback, reservation, silent));
    }

    /**
     * Result of saving a reservation. Success shows a confirmation dialog. Errors follow the same
     * warning and soft-failure routing as ReservationCallback, except that silent suppresses only
     * the error message.
     */
    private class ReservationSaveCallback implements RequestEngine.Callback<Boolean> {

        final ResultCallback<RentData> callback;
        final ReservationData reservation;
        final boolean silent;

        public ReservationSaveCallback(ResultCallback<RentData> callback, ReservationData reservation, boolean silent) {
            this.callback = callback;
            this.reservation = reservation;
            this.silent = silent;
        }

        @Override
        public void onFinished() {
            getView().hideProgress();
            releasePending(true);
        }

        @Override
        public void onSuccess(Boolean aVoid) {
            if (getActivity().isFinishing()) return;

            // Confirming the dialog reports success with a null rent, since saving returns only a
            // Boolean.
            DialogUtils.showTitledDialog(getActivity(), R.string.reservationSaveTitle,
                    R.string.cancelButton, R.string.okButton, new DialogUtils.DialogListener() {
                        @Override
                        public void onPositive() {
                            if (callback != null) callback.onSuccess(null);
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
        }

        @Override
        public void onError(int errorCode) {
            // Warning codes load agreements and, once they are accepted, call reserveAndCheck
            // again. Soft failures open the registration prompt, and silent is used as that
            // prompt's reportErrorsOnly.
            if (ErrorCodeHelper.isWarningCode(errorCode)) {
                loadAgreements(reservation.ObjId, agreementTypesFor(errorCode), new ReservationSaveRetryCallback());
            } else if (ErrorCodeHelper.isSoftFailure(errorCode)) {
                showRegistrationDialog(reservation, silent, false);
            } else {
                // In silent mode the error is not shown but is still forwarded.
                if (!silent) handleError(errorCode);
                if (callback != null) callback.onError(errorCode);
            }
        }

        class ReservationSaveRetryCallback implements RequestEngine.SuccessCallback {
            @Override
            public void onSuccess(Object o) {
                reserveAndCheck(reservation, silent, callback);
            }
        }
    }

    /**
     * Requests the agreements in the device's default language code. The loader is keyed
     * agreements_action and hidden by AgreementsCallback.onFinished.
     */
    final void loadAgreements(final int objId, final ArrayList<Agreement.AgreementType> agreementTypes, final RequestEngine.SuccessCallback successCallback) {
        getView().showLoading("agreements_action");
        SelneRiaEngine.getAgreementsForObj(objId, Locale.getDefault().getLanguage(), new AgreementsCallback(objId, agreementTypes, successCallback));
    }

    /**
     * displays a dialog with the agreements to be accepted
     */
    private class AgreementsCallback implements RequestEngine.Callback<AgreementsData> {
        /**
         * Keeps the object id so acceptance can be sent for the same object, and keeps the retry
         * callback to run after acceptance.
         */
        final int objId;
        final ArrayList<Agreement.AgreementType> agreementTypes;
        final RequestEngine.SuccessCallback callback;

        public AgreementsCallback(int objId, ArrayList<Agreement.AgreementType> agreementTypes, RequestEngine.SuccessCallback callback) {
            this.objId = objId;
            this.agreementTypes = agreementTypes;
            this.callback = callback;
        }

        @Override
        public void onFinished() {
            getView().hideLoading("agreements_action");
        }

        @Override
        public void onSuccess(AgreementsData agreementsData) {
            // When the activity is finishing, no dialog appears, and the retry callback never
            // runs.
            if (getActivity().isFinishing()) return;

            RegistrationTermsDialogFragment dialog = RegistrationTermsDialogFragment.newInstance();
            dialog.setTitleResId(R.string.agreementsDialogTitle);
            // The brand line is added only when the object belongs to a company other than the
            // logged client's. The object must be known to AppContext here.
            if (AppContext.getInstance().getObjById(objId).CompanyId != AppContext.getInstance().getLoggedClient().CompanyId)
                dialog.setMessage(getActivity().getString(R.string.brandCompanyFormat, AppContext.getInstance().getObjById(objId).BrandCompanyName));
            // The dialog cannot be cancelled, so the user must confirm or use its own choices.
            dialog.setCancelable(false);
            // The same type list is passed for both type arguments of setTermsData.
            dialog.setTermsData(null, agreementsData, agreementTypes, agreementTypes);
            dialog.setChoiceListener(new AgreementsDialogListener(dialog));
            dialog.show(getActivity().getSupportFragmentManager(), "TermsOfUseDialogFragment");
        }

        @Override
        public void onError(int errorCode) {
            // After a load error the retry callback is dropped, so the original request is not
            // repeated.
            handleError(errorCode);
        }

        class AgreementsDialogListener implements AsyncDialogFragment.ChoiceListener {

            final RegistrationTermsDialogFragment dialog;

            public AgreementsDialogListener(RegistrationTermsDialogFragment dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onDismissed(AsyncDialogFragment asyncDialogFragment) {
            }

            @Override
            public void onConfirmed(AsyncDialogFragment asyncDialogFragment) {
                // Sends the accepted agreement ids with the version the dialog loaded, under the
                // same loader tag.
                getView().showLoading("agreements_action");
                SelneRiaEngine.acceptAgreementsForGroup(dialog.getAgreementsVersion(), objId, dialog.getAcceptedAgreementIds(), new AgreementsAcceptCallback());
            }

            @Override
            public void onCancelled(AsyncDialogFragment asyncDialogFragment) {
            }

            class AgreementsAcceptCallback implements RequestEngine.Callback<Void> {
                @Override
                public void onFinished() {
                    getView().hideLoading("agreements_action");
                }

                @Override
                public void onSuccess(Void aVoid) {
                    // With a retry callback, acceptance repeats the original request. Without one,
                    // only a toast confirms the acceptance.
                    if (callback != null) {
                        callback.onSuccess(aVoid);
                    } else {
                        Toast.makeText(getActivity(), R.string.agreementsAcceptedToast, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    handleError(errorCode);
                }
            }
        }
    }

    /**
     * Maps an agreement warning code to the agreement types to request. For example, -152 asks for
     * both Company and Privte, while any unmapped code gives null.
     */
    final ArrayList<Agreement.AgreementType> agreementTypesFor(int errorCode) {
        switch (errorCode) {
            case -151:
                return Agreement.AgreementType.getAsList(Agreement.AgreementType.Company);
            case -150:
                return Agreement.AgreementType.getAsList(Agreement.AgreementType.Privte);
            case -152:
                // Builds the list with an anonymous ArrayList subclass initialised in place,
                // holding Company then Privte.
                return new ArrayList<Agreement.AgreementType>() {{
                    add(Agreement.AgreementType.Company);
                    add(Agreement.AgreementType.Privte);
                }};
            case -36:
                return Agreement.AgreementType.getAsList(Agreement.AgreementType.General);
            default:
                return null;
        }
    }

    /**
     * skipCheckingCreditCards only picks the message text. Confirming leads to fetching the
     * required registration data for the reservation.
     */
    final void showRegistrationDialog(final ReservationData reservation, final boolean reportErrorsOnly, boolean skipCheckingCreditCards) {
        DialogUtils.showOkCancelDialog(getActivity(),
                getActivity().getString(skipCheckingCreditCards ? R.string.registrationMessageWithCard : R.string.registrationMessageNoCard),
                getActivity().getString(R.string.confirmButton),
                getActivity().getString(R.string.cancelButton),
                getActivity().getString(R.string.dialogTitle),
                new RegistrationPromptDialog(reservation, reportErrorsOnly));
    }

    /**
     * Confirm handler of the registration prompt. It fetches which data and agreements the
     * reservation still needs and opens registration with them. Cancelling does nothing.
     */
    private class RegistrationPromptDialog implements DialogUtils.DialogListener {
        final ReservationData reservation;
        final boolean reportErrorsOnly;

        public RegistrationPromptDialog(ReservationData reservation, boolean reportErrorsOnly) {
            this.reservation = reservation;
            this.reportErrorsOnly = reportErrorsOnly;
        }

        @Override
        public void onPositive() {
            getView().showProgress();
            SelneRiaEngine.getRequiredData(reservation, new RegistrationPromptCallback());
        }

        @Override
        public void onNegative() {
        }

        class RegistrationPromptCallback implements RequestEngine.Callback<GetRequiredDataResponse> {
            @Override
            public void onFinished() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(GetRequiredDataResponse getRequiredDataResponse) {
                // Returns without opening registration when the view is gone. Progress is still
                // hidden by onFinished.
                if (getView() == null) return;
                // The server's required data type is turned into a registration mask. That mask
                // also picks the e-mail validation message passed along.
                int registrationRequirement = RegistrationActivity.RegistrationTypeMask.toRegistrationMask(getRequiredDataResponse.RequiredDataType);
                // Opens registration with request code 601 for the returned user data, the
                // required agreement types and the e-mail message.
                RegistrationActivity.start(getActivity(), new Pair<>(getRequiredDataResponse.SelneRiaUserData, true), 601,
                        registrationRequirement, Agreement.AgreementType.fromIntArray(getRequiredDataResponse.RequiredAgreementTypes),
                        SelneRiaApplication.getInstance().getEmailValidationMessage(registrationRequirement), null);
            }

            @Override
            public void onError(int errorCode) {
                // Errors are shown only when not in report-only mode. Nothing is forwarded either
                // way.
                if (!reportErrorsOnly) handleError(errorCode);
            }
        }
    }

    /**
     * Builds a standard-fare reservation for the rent's object and shipment, with payment type 0
     * and timestamp 0, no dialogs, and silent as reportErrorsOnly. objData is null, and
     * ReservationCallback reads it only in its dialog and retry paths.
     */
    public void reserveStandard(final RentData data, final boolean silent, final ResultCallback<RentData> callback) {
        sendReservation(null, new ReservationData(ReservationData.FareKinds.Standard, data.ObjId, data.ShipmentId, 0, 0,
                null, false, null, null), false, silent, callback);
    }

    /**
     * Carries every reservation detail through. reportErrorsOnly is fixed to false, so warnings
     * and soft failures get their agreement and registration handling.
     */
    public void reserve(ReservationData.FareKinds fareKind, ClientObjDataExtended objData, int shipmentId, int paymentType, long timeStamp,
                        String notes, boolean increaseReliability, ArrayList<ReservationDataAdditionalService> chosenServices,
                        String additionalDataPossibleValueId, boolean withDialogs, ResultCallback<RentData> callback) {
        sendReservation(objData, new ReservationData(fareKind, objData.ObjId, shipmentId, paymentType, timeStamp, notes,
                increaseReliability, chosenServices, additionalDataPossibleValueId), withDialogs, false, callback);
    }

    /**
     * Beacon use follows whether the host's rent screen is active.
     */
    @Override
    protected boolean usesBeacon() {
        return getView().isRentScreenActive();
    }

    /**
     * Narrows the base view to the RentFlowHost type that the constructor receives.
     */
    @Override
    protected RentFlowHost getView() {
        return (RentFlowHost) super.getView();
    }

    protected void incrementPending() {
        pendingCount++;
    }

    /**
     * Pre-decrement example: two counted requests give a count of 2. The first to finish leaves 1
     * and does nothing, and the second reaches 0 and loads rent data if it is still required.
     * reloadData is passed through to loadRentData.
     */
    protected void releasePending(boolean reloadData) {
        if (--pendingCount == 0 && requiresRentData()) {
            loadRentData(reloadData);
        }
    }

    @Override
    protected void handleRentData(RentDataList response) {
        // Responses that arrive while any counted request is running are dropped, not queued. The
        // final releasePending fetches fresh data instead.
        if (pendingCount == 0) super.handleRentData(response);
    }

    /**
     * starts the usage; without internet in offline mode only the local dialog is shown
     *
     * @param preRentState may be null
     */
    public void startUsageFlow(ClientObjDataExtended objData, RentData data, ObjStateData preRentState,
                               final CancellableResultCallback<RentData> callback) {

        // Offline mode without network skips the server and shows the stop dialog, which for
        // ordinary objects opens the locks with shouldStopUsage true. An active usage only reopens
        // the locks. Otherwise usage is requested.
        if (SelneRiaApplication.getInstance().isOfflineModeEnabled() && !NetworkMonitor.isNetworkAvailable(getActivity())) {
            showStopUsageDialog(objData, data, callback);
        } else if (data !=null && data.isActiveUsage()) {
            // Null data skips this branch and reaches requestUsageStart, which reads the shipment
            // id from data.
            openLocks(objData, data, false, callback);
        } else {
            // The wrapper forwards each of the three outcomes unchanged and null-checks the
            // caller's callback, which UsageStartCallback does only in part.
            requestUsageStart(objData, data, preRentState, new CancellableResultCallback<RentData>() {
                @Override
                public void onCancelled() {
                    if (callback != null) callback.onCancelled();
                }

                @Override
                public void onSuccess(RentData rentData) {
                    if (callback != null) callback.onSuccess(rentData);
                }

                @Override
                public void onError(int errorCode) {
                    if (callback != null) callback.onError(errorCode);
                }
            });
        }
    }

    /**
     * Starts immediately for lock-lite objects or when the application does not require
     * confirmation. Otherwise a start dialog, worded for scooters or vehicles, must be confirmed
     * first.
     */
    public void startRent(final ClientObjDataExtended objData, final RentData data, final ObjStateData preRentState,
                          final boolean hasLockLiteCapability, final boolean shouldStopUsage,
                          final RentDataItemListener callback) {
        if (hasLockLiteCapability || !SelneRiaApplication.getInstance().isConfirmationRequired()) {
            startRentAfterCheck(objData, data, preRentState, hasLockLiteCapability, shouldStopUsage, callback);
        } else {
            DialogUtils.showCustomTwoButtonDialog(getActivity(),
                    objData.isScooter() ? getActivity().getString(R.string.scooterStartTitle)
                            : getActivity().getString(R.string.vehicleStartTitleFormat,
                                ResourceUtils.getObjectName(getActivity(), objData, 3, true, false),
                                ResourceUtils.getObjectName(getActivity(), objData, 0, true, false)),
                    objData.ObjName,
                    objData.isScooter() ? getActivity().getString(R.string.scooterStartMessage)
                            : getActivity().getString(R.string.vehicleStartMessageFormat,
                            ResourceUtils.getObjectName(getActivity(), objData, 3, true, false)),
                    getActivity().getString(R.string.startButton), new DialogUtils.DialogListener() {
                @Override
                public void onPositive() {
                    // Dismissing the dialog starts nothing and sends the caller no callback.
                    startRentAfterCheck(objData, data, preRentState, hasLockLiteCapability, shouldStopUsage, callback);
                }

                @Override
                public void onNegative() {
                }
            });
        }
    }

    /**
     * Without network in offline mode it goes straight to finishRentFlow. Otherwise
     * stopUsageAttempt must succeed first. useNamespaces is passed as false and shouldStopUsage is
     * passed as hasSeenRegisterMessage.
     */
    private void startRentAfterCheck(final ClientObjDataExtended objData, final RentData data, final ObjStateData preRentState,
                                     final boolean hasLockLiteCapability, final boolean shouldStopUsage,
                                     final RentDataItemListener callback) {
        if (SelneRiaApplication.getInstance().isOfflineModeEnabled() && !NetworkMonitor.isNetworkAvailable(getActivity())) {
            finishRentFlow(objData, data, preRentState, hasLockLiteCapability, false, shouldStopUsage, callback);
        } else {
            // A failed attempt has already been shown by stopUsageAttempt and is only forwarded
            // here.
            stopUsageAttempt(data, new BaseResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    finishRentFlow(objData, data, preRentState, hasLockLiteCapability, false, shouldStopUsage, callback);
                }

                @Override
                public void onError(int error) {
                    if (callback != null) callback.onError(error);
                }
            });
        }
    }

    /**
     * checks if it is possible to stop the usage
     */
    protected void stopUsageAttempt(RentData rentData, final BaseResultCallback<Void> callback) {
        // Counted as pending with a reload on finish. The error is shown and forwarded only while
        // the activity is not finishing.
        getView().showProgress();
        incrementPending();
        SelneRiaEngine.stopUsageAttempt(new StopUsageAttemptParams(rentData.ShipmentId), new RequestEngine.Callback<Void>() {
            @Override
            public void onFinished() {
                getView().hideProgress();
                releasePending(true);
            }

            @Override
            public void onSuccess(Void v) {
                if (callback != null) callback.onSuccess(v);
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity().isFinishing()) return;

                handleError(errorCode);
                if (callback != null) callback.onError(errorCode);
            }
        });
    }

    /**
     * Special objects get the info dialog, and confirming it saves a local rent-finish record
     * before reporting success. Other objects go through openLocks with shouldStopUsage true,
     * which saves the same record when its dialog is confirmed.
     */
    protected void showStopUsageDialog(final ClientObjDataExtended objData, final RentData rentData, final BaseResultCallback<RentData> callback) {

        if (ObjIdFilter.isSpecialObject(objData)) {
            DialogUtils.showLinkDialog(getActivity(), buildInfoText(objData),
                    objData.ObjName, getActivity().getString(R.string.okButton),
                    new DialogUtils.DialogListener() {
                        @Override
                        public void onPositive() {
                            notifyUsageStopped(objData, rentData, true);
                            if (callback != null)
                                callback.onSuccess(rentData);
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
        } else {
            openLocks(objData, rentData, true, callback);
        }
    }

    /**
     * Polls the local object input state until the object can be released, then cancels the
     * reservation. Each unsuccessful attempt reschedules itself after one second with count
     * lowered by one, and count 0 is the final attempt.
     */
    private void checkLocksAndStart(final ClientObjDataExtended objData, final RentData data, final ObjStateData conditionsState,
                                    final int count, final int pickupBeaconType,
                                    final boolean shouldStopUsage, final boolean useStarterLock,
                                    final BaseResultCallback<RentData> success) {
        // Progress is shown on every attempt. Branches that go on to startUsage or a retry do not
        // hide it first.
        getView().showProgress();
        ObjInputStateData currentState = getObjInputStateForObj(data.ObjId);

        // Special objects skip every state check and are processed at once.
        if (ObjIdFilter.isSpecialObject(objData)) {
            startUsage(objData, data, conditionsState, pickupBeaconType, success);
        } else if (currentState != null && isValidForFinishRent(currentState) || !shouldStopUsage || useStarterLock) {
            getView().hideProgress();
            // Open doors or open locks are closed first, and the reservation is cancelled only
            // after the close command succeeds.
            if (currentState != null && (!currentState.DoorsClosed || currentState.LocksOpen)) {
                ObjectCommands.closeObject(getActivity(), getView().getPendingState(), data.ShipmentId, objData, null,
                        true, true, false, new RequestEngine.Callback<Void>() {
                            @Override
                            public void onFinished() {
                            }

                            @Override
                            public void onSuccess(Void aVoid) {
                                if (getActivity().isFinishing()) return;

                                startUsage(objData, data, conditionsState, pickupBeaconType, success);
                            }

                            @Override
                            public void onError(int errorCode) {
                                // A failed close goes to the caller without being shown here.
                                if (success != null) success.onError(errorCode);
                            }
                        });
            } else {
                startUsage(objData, data, conditionsState, pickupBeaconType, success);
            }
        } else if (count > 0) {
            // Retries every 1000 ms. With the initial count of 4 this allows five attempts in
            // total, about four seconds.
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {
                    checkLocksAndStart(objData, data, conditionsState, count - 1, pickupBeaconType, shouldStopUsage, useStarterLock, success);
                }
            }, 1000);
        } else {
            getView().hideProgress();
            if (currentState != null) {
                // Out of retries with a known but unsuitable state, the cancel-error screen opens
                // with request code 502. The caller's callback is not called.
                RentProblemsActivity.launchActivity(CancelErrorActivity.class, getActivity(),
                        502, data, objData, currentState, getTags(), false, data.isServiceByMask());
            } else {
                // Out of retries with no state at all, error -9 is shown and reported. This path
                // calls success without a null check.
                handleError(-9);
                success.onError(-9);
            }
        }
    }

    /**
     * Finishes a rent for ordinary objects. Lock-lite objects skip state checks, and other objects
     * need a state read locally, retried up to count times a second apart, then fetched from the
     * server. A valid state leads to closing if needed and then sending the stop request.
     */
    private void finishRent(final ClientObjDataExtended objData, final RentData data, final ObjStateData conditionsState, final int count,
                            final boolean hasLockLiteCapability, final boolean useStarterLock, final boolean shouldStopUsage,
                            final RentDataItemListener callback) {
        // Positional mapping: hasLockLiteCapability becomes sendUsageRequest's shouldStopUsage,
        // and shouldStopUsage becomes its hasBluetbooth.
        if (ObjIdFilter.isSpecialObject(objData))
            startUsageWithBeacons(objData, data, conditionsState, false, hasLockLiteCapability, shouldStopUsage, callback);
        else {

            getView().showProgress();

            if (!hasLockLiteCapability) {
                // Reads the state only from the host's pending state. No pending state counts as
                // missing and leads to the retry path.
                ObjInputStateData currentState = getView().getPendingState() != null ? getView().getPendingState().getInputState(objData.ObjId) : null;

                if (currentState != null) {
                    // useStarterLock lets an unsuitable state pass, the same way a valid one does.
                    if (!isValidForFinishRent(currentState) && !useStarterLock) {
                        getView().hideProgress();
                        logger.info("Finish rent error objInputState incorrect: " + currentState.toShortString());
                        // An unsuitable state opens the finish-error screen with request code 501.
                        // The caller gets no callback, and the user continues from that screen.
                        RentProblemsActivity.launchActivity(FinishErrorActivity.class, getActivity(),
                                501, data, objData, currentState, getTags(), hasLockLiteCapability, data.isServiceByMask());
                    } else {
                        getView().hideProgress();
                        // The object is closed first when its locks are open or its starter lock
                        // is not engaged. Otherwise the stop request goes out directly.
                        if (currentState.LocksOpen || !currentState.StarterLock) {
                            lockAndFinish(objData, data, conditionsState, false, shouldStopUsage, callback);
                        } else {
                            startUsageWithBeacons(objData, data, conditionsState, false, false, shouldStopUsage, callback);
                        }
                    }
                } else if (count > 0) {
                    // Retries after one second with one fewer attempt. The lock-lite flag is false
                    // here, as this branch already requires.
                    DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                        @Override
                        public void delayedMethodToCall() {
                            finishRent(objData, data, conditionsState, count - 1, false, useStarterLock, shouldStopUsage, callback);
                        }
                    }, 1000);
                } else {

                    // After the local retries run out, the state is fetched from the server for
                    // this shipment id, using an anonymous ArrayList subclass holding that one id.
                    ArrayList<Integer> ids = new ArrayList<Integer>() {{
                        add(data.ShipmentId);
                    }};
                    // Counted as pending, but released with false, so the eventual reload is
                    // requested without forcing fresh data.
                    incrementPending();
                    SelneRiaEngine.getObjInputStates(ids, new RequestEngine.Callback<ObjInputStateDataList>() {
                        @Override
                        public void onFinished() {
                            releasePending(false);
                        }

                        @Override
                        public void onSuccess(ObjInputStateDataList result) {
                            getView().hideProgress();
                            ObjInputStateData objInputState = result.getForShipment(data.ShipmentId);
                            // If the local state arrived while the server was queried, the flow
                            // restarts with count 0 to use that local state, and the server result
                            // is ignored.
                            if (getView().getPendingState() != null && getView().getPendingState().getInputState(objData.ObjId) != null) {
                                finishRent(objData, data, conditionsState, 0, false, useStarterLock, shouldStopUsage, callback);
                                return;
                            }
                            // The server state goes through the same validity rule and the same
                            // close-or-send choice as the local state.
                            if (!isValidForFinishRent(objInputState) && !useStarterLock) {
                                logger.info("Finish rent error objInputState incorrect: " + objInputState.toShortString());
                                RentProblemsActivity.launchActivity(FinishErrorActivity.class, getActivity(),
                                        501, data, objData, objInputState, getTags(), hasLockLiteCapability, data.isServiceByMask());
                            } else {
                                if (objInputState.LocksOpen || !objInputState.StarterLock) {
                                    lockAndFinish(objData, data, conditionsState, false, shouldStopUsage, callback);
                                } else {
                                    startUsageWithBeacons(objData, data, conditionsState, false, false, shouldStopUsage, callback);
                                }
                            }
                        }

                        @Override
                        public void onError(final int errorCode) {
                            if (getActivity().isFinishing()) return;

                            // A load-error toast and the specific error dialog are both shown
                            // before the error is forwarded.
                            Toast.makeText(getActivity(), R.string.loadErrorToast, Toast.LENGTH_LONG).show();
                            ErrorCodeHelper.showError(getActivity(), errorCode);
                            getView().hideProgress();

                            if (callback != null) callback.onError(errorCode);
                        }
                    });
                }
            } else {
                // Lock-lite objects send no state check. The true here becomes sendUsageRequest's
                // shouldStopUsage, so the online path uses the combined stop-and-start request.
                startUsageWithBeacons(objData, data, conditionsState, false, true, shouldStopUsage, callback);
            }
        }
    }

    /**
     * Closes the object through the host's pending state and, only after the close succeeds, sends
     * the stop request. finishOffline decides whether that request is stored locally or sent.
     */
    private void lockAndFinish(final ClientObjDataExtended objData, final RentData data, final ObjStateData conditionsState, final boolean finishOffline,
                               final boolean shouldStopUsage, final RentDataItemListener callback) {
        ObjectCommands.closeObject(getActivity(), getView().getPendingState(), data.ShipmentId, objData, null,
                true, true, false, new RequestEngine.Callback<Void>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        // pendingUsageStart is false, so sendUsageRequest never takes the
                        // stop-and-start branch here, offline or online.
                        startUsageWithBeacons(objData, data, conditionsState, finishOffline, false,
                                shouldStopUsage, callback);
                    }

                    @Override
                    public void onError(final int errorCode) {
                        if (getActivity().isFinishing()) return;

                        // A failed close is forwarded unless the activity is finishing, and it is
                        // not shown here.
                        if (callback != null) callback.onError(errorCode);
                    }
                });
    }

    /**
     * Offline finish that uses only the host's pending state, with no retries and no server call.
     * Every accepted path ends in sendUsageRequest with offline true, which stores the request and
     * opens the no-internet screen.
     */
    private void finishRentOffline(final ClientObjDataExtended objData, final RentData data, final ObjStateData conditionsState,
                                   final boolean offline, final boolean shouldStopUsage,
                                   final boolean hasLockLiteCapability, final RentDataItemListener callback) {
        if (ObjIdFilter.isSpecialObject(objData)) {
            // offline becomes sendUsageRequest's shouldStopUsage, and that method throws for
            // offline stop-and-start when it is true.
            startUsageWithBeacons(objData, data, conditionsState, true, offline, hasLockLiteCapability, callback);
        } else {
            ObjInputStateData currentState = getView().getPendingState() != null ? getView().getPendingState().getInputState(objData.ObjId) : null;
            if (currentState == null) {
                // Without a local state only an informational dialog appears, with no listener.
                // The caller is not called back.
                DialogUtils.showTitledDialog(getActivity(), R.string.objectStateMissingTitle,
                        R.string.cancelButton, R.string.okButton, null);
            } else {
                // shouldStopUsage lets the finish go ahead even when the state fails the validity
                // rule.
                if (isValidForFinishRent(currentState) || shouldStopUsage) {
                    if (currentState.LocksOpen || !currentState.StarterLock) {
                        // hasLockLiteCapability becomes lockAndFinish's shouldStopUsage, and
                        // lockAndFinish then sends pendingUsageStart false, so the offline save
                        // never throws on this path.
                        lockAndFinish(objData, data, conditionsState, true, hasLockLiteCapability, callback);
                    } else {
                        startUsageWithBeacons(objData, data, conditionsState, true, offline, hasLockLiteCapability, callback);
                    }
                } else {
                    // An unsuitable state opens the finish-error screen with request code 501 and
                    // no callback to the caller.
                    RentProblemsActivity.launchActivity(FinishErrorActivity.class, getActivity(),
                            501, data, objData, currentState, getTags(), offline, data.isServiceByMask());
                }
            }
        }
    }

    /**
     * Matches the master object's parking namespaces and UUIDs against the scanned tags,
     * case-insensitively by substring, and joins the hits with semicolons. An id is appended once
     * per matching tag. For example, namespace ab with tags XABY and zab gives ab;ab and a count
     * of 2.
     */
    public String findParkingBeacons(RentData rentData) {

        String ret = null;
        // Looks up the rent's master object, not its own object. If that object is unknown, the
        // result is null.
        ClientObjDataExtended data = AppContext.getInstance().getObjById(rentData.MasterObjId);
        if (data != null) {
            String namespaces = "";
            int namespacesCount = 0;
            if (data.getParkingNamespaces() != null) {
                for (String namespace : data.getParkingNamespaces()) {
                    // tags comes from the base class and is searched once for every namespace.
                    for (String tag : tags) {
                        if (tag.toUpperCase().contains(namespace.toUpperCase())) {
                            namespaces += ";" + namespace;
                            namespacesCount++;
                        }
                    }
                }
            }
            if (data.getParkingUUIDS() != null) {
                for (String uuid : data.getParkingUUIDS()) {
                    for (String tag : tags) {
                        if (tag.toUpperCase().contains(uuid.toUpperCase())) {
                            namespaces += ";" + uuid;
                            namespacesCount++;
                        }
                    }
                }
            }

            logger.info("Found parking beacons count: " + namespacesCount);

            // Drops the leading semicolon. No match gives null rather than an empty string.
            ret = namespaces.length() > 0 ? namespaces.substring(1) : null;
        }

        return ret;
    }

    /**
     * Result of the combined stop-and-start request. It logs the cost of the first rent in the
     * list and hands the list on, while the constructor's object and rent arguments are not kept.
     */
    private class StopStartUsageCallback implements RequestEngine.Callback<RentDataList> {

        private RentDataListListener callback;

        public StopStartUsageCallback(ClientObjDataExtended objData, RentData data, RentDataListListener callback) {
            this.callback = callback;
        }

        @Override
        public void onFinished() {
            getView().hideLoading("USAGE_ACTION");
        }

        @Override
        public void onSuccess(RentDataList response) {

            // Costs arrive in hundredths. For example, 1250 is logged as 12.5. Logging runs before
            // the finishing check and needs a non-empty list.
            logRentFinished(response.get(0).UsageCostWithoutDiscount / 100.0, response.get(0).UsageCost / 100.0);

            // A closing activity gets no success callback, but the error path below forwards
            // regardless.
            if (!getActivity().isFinishing() && callback != null) {
                callback.onRentDataList(response);
            }
            logger.info("Rent finished successfully");
        }

        @Override
        public void onError(final int errorCode) {
            // Errors are shown and then forwarded whether or not the activity is finishing.
            handleError(errorCode);
            logger.info("Rent finishing error: " + errorCode);

            if (callback != null) {
                callback.onError(errorCode);
            }
        }
    }

    /**
     * Result of the plain stop request. It logs costs, clears notifications 6 and 7, and hands on
     * the finished rent.
     */
    private class RentFinishCallback implements RequestEngine.Callback<RentData> {

        private RentDataItemListener callback;

        public RentFinishCallback(ClientObjDataExtended objData, RentData data, RentDataItemListener callback) {
            this.callback = callback;
        }

        @Override
        public void onFinished() {
            getView().hideLoading("USAGE_ACTION");
        }

        @Override
        public void onSuccess(RentData response) {

            // Same hundredths conversion as the combined request: 990 is logged as 9.9.
            logRentFinished(response.UsageCostWithoutDiscount / 100.0, response.UsageCost / 100.0);

            NotificationHelper.cancelNotification(getActivity(), 6);
            NotificationHelper.cancelNotification(getActivity(), 7);

            if (!getActivity().isFinishing() && callback != null) {
                callback.onRentData(response);
            }
            logger.info("Rent finished successfully");
        }

        @Override
        public void onError(final int errorCode) {
            handleError(errorCode);
            logger.info("Rent finishing error: " + errorCode);

            if (callback != null) {
                callback.onError(errorCode);
            }
        }
    }

    /**
     * The Firebase helper receives the same bundle twice, once as rent_finished and once under the
     * checkout event name.
     */
    protected void logRentFinished(double usageCostWithoutDiscount, double usageCost) {
        Bundle params = new Bundle();
        params.putDouble("cost_without_discount", usageCostWithoutDiscount);
        params.putDouble("cost_with_discount", usageCost);
        getView().getAnalytics().logEvent("rent_finished", params);
        if (getView().getFirebaseAnalyticsHelper() != null) {
            getView().getFirebaseAnalyticsHelper().logEvent("rent_finished", params);
            getView().getFirebaseAnalyticsHelper().logEvent("fb_mobile_initiated_checkout", params);
        }
    }

    protected void logRentStarted(Boolean objectIsDirty, Boolean objectIsDamaged) {
        Bundle params = new Bundle();
        // Three-way encoding. null is written as the text null, true as tak and false as nie. The
        // dirty flag goes under is_clean and the damaged flag under is_undamaged.
        params.putString("is_clean", objectIsDirty == null ? "null" : objectIsDirty ? "tak" : "nie");
        params.putString("is_undamaged", objectIsDamaged == null ? "null" : objectIsDamaged ? "tak" : "nie");

        getView().getAnalytics().logEvent("rent_started", params);
        if (getView().getFirebaseAnalyticsHelper() != null) {
            getView().getFirebaseAnalyticsHelper().logEvent("rent_started", params);
        }
    }

    /**
     * Stores a local rent-finish record stamped with the current time only when notify is true.
     * Otherwise it does nothing. objData is not read.
     */
    protected final void notifyUsageStopped(ClientObjDataExtended objData, RentData data, boolean notify) {

        if (notify) {
            SelneRiaRepository.saveRentFinish(data, null, new DateTime());
        }
    }

    /**
     * removes the reservation on the server and clears it locally
     */
    public void checkFinanceStatus(final int financeId, final BaseResultCallback<Boolean> callback) {
        // Despite the name, this removes the reservation with the given id on the server. The
        // server's Boolean is passed to the caller as the result.
        getView().showProgress();
        SelneRiaEngine.removeReservation(financeId, new RequestEngine.Callback<Boolean>() {
            @Override
            public void onFinished() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(Boolean doesCPCodeExist) {
                // The local copy is removed before the finishing check, so it is cleared even when
                // the screen is closing.
                SelneRiaRepository.removeReservation(financeId);
                if (getActivity().isFinishing()) return;

                if (callback != null) {
                    callback.onSuccess(doesCPCodeExist);
                }
            }

            @Override
            public void onError(int errorCode) {
                // Errors are shown but not forwarded, so the caller hears nothing on failure.
                handleError(errorCode);
            }
        });
    }

    /**
     * Asks the server to approve the reservation and passes its Boolean answer on. Errors are
     * shown only, never forwarded.
     */
    public void confirmReservation(int reservationId, final BaseResultCallback<Boolean> callback) {
        getView().showProgress();
        SelneRiaEngine.askForReservationApproval(reservationId, new RequestEngine.Callback<Boolean>() {
            @Override
            public void onError(int errorCode) {
                handleError(errorCode);
            }

            @Override
            public void onFinished() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(Boolean result) {
                if (getActivity().isFinishing()) return;

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Reloads the stored operation of the given type for the object and sends it again. On
     * success, rent data is reloaded and the rent from the operation result is handed on.
     */
    public void resendOfflineOperation(ClientObjDataExtended objData, RentData data, int operationType, final RentDataItemListener callback) {
        getView().showProgress();
        PendingOperation operation = SelneRiaRepository.getOperation(operationType, objData.ObjId);
        SelneRiaRepository.sendOperation(operation, new RequestEngine.Callback<OperationResult>() {
            @Override
            public void onError(int errorCode) {
                if (callback != null) callback.onError(errorCode);
            }

            @Override
            public void onFinished() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(OperationResult result) {
                // The reload is started before the caller gets the rent from the result, and
                // pendingCount may drop the response if counted requests are running.
                loadRentData(true);
                if (callback != null) callback.onRentData(result.rentData);
            }
        });
    }

    /**
     * Requests the payment status for the shipment held in the inherited paymentStatus, which must
     * be set beforehand.
     */
    public void fetchPaymentStatus(final ResultCallback<ClientPaymentStatusData> callback) {
        getView().showProgress();
        SelneRiaEngine.sendLinkPayment(paymentStatus.ShipmentId, new RequestEngine.Callback<ClientPaymentStatusData>() {
            @Override
            public void onFinished() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(ClientPaymentStatusData clientPaymentStatusData) {
                // The status is applied and object states are refreshed before the caller is told.
                // Success does not check whether the activity is finishing.
                handlePaymentStatus(clientPaymentStatusData);
                refreshObjInputStates();

                if (callback != null) callback.onSuccess(clientPaymentStatusData);
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity().isFinishing()) return;

                handleError(errorCode);
                if (callback != null) callback.onError(errorCode);
            }
        });
    }

    /**
     * Fetches the URL of the card registration form for this card type, the given next URL and the
     * host's language.
     */
    public void submitCardPayment(final ClientPaymentData.Types cardType, String nextUrl, final RequestEngine.Callback<String> callback) {
        getView().showProgress();
        SelneRiaEngine.getRegisterCreditCardFormUrl(cardType.getValue(), nextUrl, getView().getLanguage2(),
                new RequestEngine.Callback<String>() {
                    @Override
                    public void onFinished() {
                        // For a finishing activity, progress stays shown and the caller's
                        // onFinished is not forwarded.
                        if (getActivity().isFinishing()) return;

                        getView().hideProgress();
                        if (callback != null)
                            callback.onFinished();
                    }

                    @Override
                    public void onSuccess(String formUrl) {
                        if (getActivity().isFinishing()) return;

                        if (callback != null)
                            callback.onSuccess(formUrl);

                    }

                    @Override
                    public void onError(final int errorCode) {
                        if (getActivity().isFinishing()) return;

                        getView().hideProgress();
                        if (ErrorCodeHelper.isSoftFailure(errorCode)) {
                            // A soft failure builds a standard-fare reservation carrying the real
                            // payment kind and this card type. With it, the registration prompt
                            // appears in its with-card wording and shows its own errors.
                            ReservationData td = new ReservationData(ReservationData.FareKinds.Standard);
                            td.PaymentKind = ClientPaymentData.Kinds.Real.getValue();
                            td.PaymentType = cardType.getValue();
                            showRegistrationDialog(td, false, true);
                        } else if (ErrorCodeHelper.isLoginRequired(errorCode)) {
                            // When login is required, the error text is shown with confirm and
                            // cancel. Confirming opens e-mail-only registration with request code
                            // 601, and only cancelling forwards the error.
                            DialogUtils.showOkCancelDialog(getActivity(),
                                    getActivity().getString(ErrorCodeHelper.getErrorStringId(errorCode)),
                                    getActivity().getString(R.string.confirmButton),
                                    getActivity().getString(R.string.cancelButton),
                                    getActivity().getString(R.string.dialogTitle),
                                    new DialogUtils.DialogListener() {
                                        @Override
                                        public void onPositive() {
                                            RegistrationActivity.start(getActivity(), new Pair<>(SelneRiaEngine.getCurrentUser(), true), 601,
                                                    RegistrationActivity.RegistrationTypeMask.EmailOnly.getMask(), null,
                                                    SelneRiaApplication.getInstance().getEmailValidationMessage(RegistrationActivity.RegistrationTypeMask.EmailOnly.getMask()), null);
                                        }

                                        @Override
                                        public void onNegative() {
                                            if (callback != null)
                                                callback.onError(errorCode);
                                        }
                                    });
                        } else {
                            handleError(errorCode);
                            if (callback != null)
                                callback.onError(errorCode);
                        }
                    }
                });
    }

    /**
     * Same flow as fetchPaymentStatus but forces card payment for the shipment in paymentStatus,
     * then applies the returned status and refreshes object states before the caller is told.
     */
    public void fetchPaymentStatusAfterSetup(final ResultCallback<ClientPaymentStatusData> callback) {
        getView().showProgress();
        SelneRiaEngine.forceCardPayment(paymentStatus.ShipmentId, new RequestEngine.Callback<ClientPaymentStatusData>() {
            @Override
            public void onFinished() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(ClientPaymentStatusData clientPaymentStatusData) {
                handlePaymentStatus(clientPaymentStatusData);
                refreshObjInputStates();

                if (callback != null) callback.onSuccess(clientPaymentStatusData);
            }

            @Override
            public void onError(int errorCode) {
                if (getActivity().isFinishing()) return;

                handleError(errorCode);
                if (callback != null) callback.onError(errorCode);
            }
        });
    }

    /**
     * unifies validation of object state
     */
    public boolean isValidForClose(ObjInputStateData objInputState) {
        // A closable object needs closed doors and a shut hood. The state must be non-null because
        // it is logged first.
        logger.info("isValidForClose: " + objInputState.toShortString());
        return objInputState.DoorsClosed &&
                !objInputState.EngineHoodOpen;
    }

    /**
     * unifies validation of object state
     */
    public boolean isValidForFinishRent(ObjInputStateData objInputState) {
        // Every listed condition must hold: ignition off, doors and windows closed, no hazard
        // lights, hood shut, dipped beam off, gearbox in P, key protected and fuel not low. The
        // parking brake counts only when the application requires it.
        logger.info("isValidForFinishRent: " + objInputState.toShortString());
        return objInputState.IgnitionOff &&
                objInputState.DoorsClosed &&
                objInputState.WindowsClosed &&
                !objInputState.HazardLights &&
                !objInputState.EngineHoodOpen &&
                !objInputState.DippedBeam &&
                objInputState.AutoGearboxStateP &&
                objInputState.KeyProtected &&
                !objInputState.IsLowFuel &&
                (!SelneRiaApplication.getInstance().isParkingBrakeRequired() || objInputState.ParkingBrake);
    }

    /**
     * checks whether the car connection has recently seen the rent's object's beacon or is connected to it
     */
    public boolean isObjectAssigned(RentData data) {
        // False when there is no pending state. Otherwise true when either the object's beacon was
        // seen recently or the object is connected.
        return getView().getPendingState() != null && (getView().getPendingState().isObjActive(data.ObjId) || getView().getPendingState().isObjInUse(data.ObjId));
    }

    /**
     * range without refuelling as text, empty when not known
     */
    private String rangeDescription(ClientObjDataExtended objData) {
        // Example: a range of 250 gives the fuel or electric label, then ": ~250" and the
        // kilometre unit. A range of zero or less gives an empty string.
        String rangeInfo = "";
        if (objData.RangeWithoutRefuel(true) > 0) {
            rangeInfo = (objData.isElectric() ? getActivity().getString(R.string.electricRangeLabel) : getActivity().getString(R.string.fuelRangeLabel))
                    + ": ~" + objData.RangeWithoutRefuel(true) + " " + getActivity().getString(R.string.kilometersUnit);
        }
        return rangeInfo;
    }
}
