/*
 * Screen for finishing a rent while offline: it shows the object's name, the GSM signal level and
 * whether the network is up, and enables Continue only while connected. NetworkMonitor reports
 * connectivity changes to refreshStatus. Before updating the buttons, refreshStatus first resends
 * a stored pending operation of kind 1 for the object. Continue resends the offline operation of
 * kind 2 and returns the new rent data with RESULT_OK. Cancel, from the button or the confirmed
 * toolbar action, returns RESULT_CANCELED. The signal and network listeners are registered in
 * onResume and removed in onPause.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.rent.cache.OperationResult;
import app.rent.cache.PendingOperation;
import app.controller.BaseController;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.GsmSignalLevelView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

public class NoInternetFinishRentActivity extends BaseOrderActivity implements View.OnClickListener, NetworkMonitor.NetworkListener{

    /**
     * Converts each signal-strength update into a percentage for the text label and the gauge.
     */
    private class SignalStrengthListener extends PhoneStateListener{

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {

            // Convert the signal strength to a percentage
            double result = 0;
            // On API 24 and up the 0 to 4 signal level is scaled: level 3 gives 3 / 4 * 100 = 75,
            // and level 4 gives 100.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                result = (double)(signalStrength.getLevel()) / (Math.max(signalStrength.getLevel(), 4)) * 100;
            }
            else {
                int asu = signalStrength.getGsmSignalStrength();
                // 99 is the GSM "not known" ASU value and shows as 0%. Values 0 to 31
                // scale to 0 to 100, e.g. 15 gives 48%.
                if (asu == 99) result = 0;
                else result = Math.round((double) signalStrength.getGsmSignalStrength() / 31 * 100);
            }
            // The label shows a rounded percentage, while the gauge gets the value as computed.
            signalText.setText("GSM " + Math.round(result) + "%");
            signalView.setSignalLevel(result);
            super.onSignalStrengthsChanged(signalStrength);
        }
    }

    private Button continueButton;
    private Button cancelButton;
    private TextView hintText;
    private TextView statusText;
    private TextView objNameText;
    private TextView signalText;
    private GsmSignalLevelView signalView;
    /**
     * A new instance is created in each onResume and unregistered in onPause.
     */
    private SignalStrengthListener signalListener;


    /**
     * Drops the shipment's pending stop (type 2) from the local rent cache before returning RESULT_CANCELED.
     */
    private void cancelRent() {
        getTripManager().getBeaconHelper().removePending(2, rentData.ShipmentId);
        setResult(RESULT_CANCELED, new Intent());
        // Finishes the screen, running any shared-element return transition.
        supportFinishAfterTransition();
    }

    /**
     * The screen is always started for a result. The caller gets RESULT_OK with
     * RESULT_RENT_DATA_KEY holding the updated rent, or RESULT_CANCELED.
     */
    public static void start(Activity activity, int requestCode, RentData rentData, ClientObjDataExtended objData) {

        Bundle options = new Bundle();

        Intent intent = new Intent(activity, NoInternetFinishRentActivity.class);
        BaseSelneRiaActivity.putRentExtras(intent, rentData, objData, null);
        activity.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Only Continue depends on connectivity; Cancel stays enabled either way.
     */
    private void updateButtons(boolean isConnected){
        statusText.setText(isConnected ? R.string.statusReady : R.string.statusNotReady);
        continueButton.setEnabled(isConnected);
        hintText.setText(isConnected ? R.string.hintReady : R.string.hintNotReady);
    }

    private void refreshStatus(boolean connected){
        if(connected){
            // Resolve a pending operation for this object before enabling the buttons
            PendingOperation pendingOperation = getTripManager().getBeaconHelper().getPending(1, objData.getObjId());
            // When a pending entry exists, the buttons wait until its request ends. The network
            // state is then read again, since it may have changed during the request. Success and
            // error are both ignored here.
            if(pendingOperation != null) {
                getTripManager().getBeaconHelper().enqueue(pendingOperation, new RequestEngine.Callback<OperationResult>() {
                    @Override
                    public void onError(int error) {

                    }

                    @Override
                    public void onSuccess(OperationResult object) {

                    }

                    @Override
                    public void onFinished() {
                        updateButtons(NetworkMonitor.isNetworkAvailable(NoInternetFinishRentActivity.this));
                    }
                });

            }
            else{
                updateButtons(connected);
            }
        }
        else{
            updateButtons(connected);
        }
    }

    @Override
    public boolean isRentScreenActive() {
        return true;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activityNoInternetFinishRent);

        // The toolbar action asks for confirmation first; only the positive answer cancels the
        // rent, the same way as the Cancel button.
        createToolbar(R.id.toolbar,
                getString(R.string.finishRentTitle), null, getAccentColor(), true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showOkCancelDialog(NoInternetFinishRentActivity.this,
                                getString(R.string.confirmMessage),
                                getString(R.string.confirmButton),
                                getString(R.string.cancelDialogButton),
                                getString(R.string.confirmTitle), new DialogUtils.DialogListener() {
                                    @Override
                                    public void onPositive() {
                                        cancelRent();
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                });
                    }
                });

        statusText = (TextView)findViewById(R.id.statusText);
        objNameText = (TextView)findViewById(R.id.objNameText);
        // Shows the name of the rented object passed in the extras.
        objNameText.setText(objData.ObjName);
        signalText = (TextView)findViewById(R.id.signalText);
        signalView = (GsmSignalLevelView)findViewById(R.id.signalView);
        continueButton = (Button)findViewById(R.id.continueButton);
        continueButton.setText(R.string.continueLabel);
        continueButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.cancelButton);
        cancelButton.setText(R.string.cancelLabel);
        cancelButton.setOnClickListener(this);
        hintText = (TextView)findViewById(R.id.hintText);
    }

    /**
     * Returning null and false tells the base activity that this screen has no overlay container,
     * does not use objData and needs no location.
     */
    @Override
    protected FrameLayout getOverlayContainer(){
        return null;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected boolean isLocationRequired(){
        return false;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean cached) {

    }

    @Override
    public ProgressLayout getProgressLayout() {
        // The progress layout is looked up in the content view on each call.
        return (ProgressLayout) findViewById(R.id.progressLayout);
    }

    @Override
    public void onConnectivityChanged(boolean networkConnected) {
        // Called by NetworkMonitor while this screen is registered, between onResume and onPause.
        refreshStatus(networkConnected);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id.
        if(v.getId() == R.id.cancelButton){
            cancelRent();
        }
        else if(v.getId() == R.id.continueButton){
            submitRent();
        }
    }

    @Override
    protected void onPause(){
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops the signal updates before the activity leaves the foreground.
        telephonyManager.listen(signalListener, SignalStrengthListener.LISTEN_NONE);

        NetworkMonitor.removeListener(this, this);
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // A new listener is registered on each resume, so the label and gauge follow live signal
        // changes.
        signalListener = new SignalStrengthListener();
        telephonyManager.listen(signalListener, SignalStrengthListener.LISTEN_SIGNAL_STRENGTHS);

        NetworkMonitor.addListener(this, this);
    }

    public void submitRent() {

        // Resends the offline operation of kind 2. On error nothing happens and the screen stays
        // open, so the user can retry or cancel.
        getTripManager().resendOfflineOperation(objData, rentData, 2, new BaseController.RentDataItemListener() {
            @Override
            public void onRentData(RentData rentData) {

                Intent intent = new Intent();
                // The updated rent goes back to the caller under RESULT_RENT_DATA_KEY.
                intent.putExtra("RESULT_RENT_DATA_KEY", rentData);
                setResult(RESULT_OK, intent);
                supportFinishAfterTransition();
            }

            @Override
            public void onError(int errorCode) {

            }
        });


    }
}
