/*
 * Base screen for collections of objects, events, groups and companies held in dataViewModel.
 * Subclasses pick streams through the uses* flags. setupContent then subscribes LiveData observers
 * that forward changes to overridable hooks only once isDataReady is true, and loadData replays
 * current values. Sync-status streams request or release a named overlay. onResume starts the
 * matching background services and onPause stops them.
 */
package pl.cysavo.pda.android.shared.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.pda.android.shared.data.OnlineDataInfo;
import pl.cysavo.pda.android.shared.services.AlarmDataService;
import pl.cysavo.pda.android.shared.services.ChangeDataService;
import pl.cysavo.pda.android.shared.services.RecDataService;
import pl.cysavo.pda.android.shared.services.control.ServiceController;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.session.AppSession;
import app.settings.UserSettings;

/**
 * Provides functionality to work with a collection of objects
 */
public abstract class ObjDataSyncActivity extends OverlayActivity {
    /**
     * Separate tags for requestOverlay and releaseOverlay, one per sync-status stream, so each
     * stream's state is reported under its own name.
     */
    private static String objStateSyncInfo = "objStateSynchronizationInfo";
    private static String changeDataSyncInfo = "changeDataSynchronizationInfo";
    private static String eventSyncInfo = "eventSynchronizationInfo";

    /**
     * Drives the object observers, the shipment toasts, the object sync overlay and
     * RecDataService.
     */
    protected abstract boolean usesObjData();

    /**
     * Each flag defaults to false. Overriding one to true adds its observer in setupContent, and
     * for events also starts and stops AlarmDataService.
     */
    protected boolean usesEventData(){
        return false;
    }

    protected boolean usesCompanyData(){
        return false;
    }

    protected boolean usesGroupData(){
        return false;
    }

    /**
     * Only decides whether the signal count is observed; it starts no service.
     */
    protected boolean usesUnconfirmedEvents() {
        return false;
    }

    /**
     * Objects are only checked for shipment toasts. Events are forwarded only if the LiveData
     * already holds a list. Groups and companies go to their hooks as getGroupList and
     * getCompanyList return them.
     */
    @Override
    protected void loadData(boolean demoIfNoData) {
        // Event data is handed over here too, so updates dropped before data was ready are not lost.
        if (usesObjData()) {
            showShipmentStatusToasts(getObjList());
        }

        if (usesEventData()) {
            ClientSimpleEventDataList eventList = dataViewModel.getEvents().getValue();
            if (eventList != null)
                onEventDataChanged(eventList);
        }

        if (usesGroupData()) {
            onGroupDataChanged(getGroupList());
        }

        if (usesCompanyData()) {
            onCompanyDataChanged(getCompanyList());
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // Observers are registered after the parent setup with this activity as lifecycle owner,
        // so LiveData delivers to them only while the activity is started and removes them on
        // destroy.
        super.setupContent(savedInstanceState);
        if (usesObjData()) {
            dataViewModel.getObjects().observe(this, new Observer<ClientObjDataExtendedList>() {
                @Override
                public void onChanged(ClientObjDataExtendedList updatedObjList) {
                    // ClientObjDataExtendedList is passed where an ArrayList is expected. Updates
                    // that arrive before isDataReady are skipped here and picked up by loadData.
                    if (updatedObjList != null && isDataReady())
                        showShipmentStatusToasts(updatedObjList);
                }
            });

            // A null status, or one where isOnline(40000) is false, requests the overlay;
            // otherwise it is released. The event and change streams work the same but pass 30000
            // and 120000.
            dataViewModel.getObjStates().observe(this, updatedData -> {
                if (updatedData != null && updatedData.isOnline(40000))
                    releaseOverlay(objStateSyncInfo);
                else
                    requestOverlay(objStateSyncInfo);
            });
        }

        if (usesUnconfirmedEvents()) {
            dataViewModel.getSignalCount().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer i) {
                    // The null check is needed because unboxing a null Integer into the int
                    // parameter would throw NullPointerException.
                    if(i != null)
                        onUnconfirmedCountChanged(i);
                }
            });
        }

        if (usesCompanyData()) {
            dataViewModel.getCompanies().observe(this, new Observer<ClientSimpleCompanyDataList>() {
                @Override
                public void onChanged(ClientSimpleCompanyDataList updatedCompanyList) {
                    if (updatedCompanyList != null && isDataReady())
                        onCompanyDataChanged(updatedCompanyList);
                }
            });
        }

        if (usesGroupData()) {
            dataViewModel.getGroups().observe(this, new Observer<ClientSimpleGroupDataList>() {
                @Override
                public void onChanged(ClientSimpleGroupDataList updatedGroupList) {
                    if (updatedGroupList != null && isDataReady())
                        onGroupDataChanged(updatedGroupList);
                }
            });
        }

        if (usesEventData()) {
            dataViewModel.getEvents().observe(this, new Observer<ClientSimpleEventDataList>() {
                @Override
                public void onChanged(ClientSimpleEventDataList updatedEventList) {
                    if(updatedEventList != null && isDataReady())
                        onEventDataChanged(updatedEventList);
                }
            });

            dataViewModel.getEventChanges().observe(this, updatedData -> {
                if (updatedData != null && updatedData.isOnline(30000))
                    releaseOverlay(eventSyncInfo);
                else
                    requestOverlay(eventSyncInfo);
            });
        }

        // Change tracking depends on a session flag, not a subclass flag; the same condition
        // guards ChangeDataService in onPause and onResume.
        if (AppSession.getInstance().isChangeDataEnabled()) {
            dataViewModel.getChanges().observe(this, updatedData -> {
                if (updatedData != null && updatedData.isOnline(120000))
                    releaseOverlay(changeDataSyncInfo);
                else
                    requestOverlay(changeDataSyncInfo);
            });
        }
    }

    /**
     * Only objects flagged by isCurrentShipmentItemStatusChanged with status 3 get a long toast;
     * any other status shows nothing. The text is prefix, ": ", name, a space, status text, then
     * ": " and the shipment title if an item exists. For example, a name "Van 7" with no shipment
     * item gives "<prefix>: Van 7 <status>".
     */
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> updatedObjList) {
        for (ClientObjDataExtended updatedObjData : updatedObjList) {
            if (updatedObjData.isCurrentShipmentItemStatusChanged()) {
                int status = updatedObjData.LastSampleRec.LastCurrentShipmentItemStatus;

                if (status == 3) {
                    Toast.makeText(this,
                            getResources().getString(R.string.toast_shipment_prefix) + ": " + updatedObjData.getName(this) + " " + getResources().getString(R.string.toast_shipment_status) + (updatedObjData.getShipmentItem() != null ? ": " + updatedObjData.getShipmentItem().Title : ""),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Empty hooks for subclasses, called from the observers and from loadData. The group and
     * company hooks are public and the others protected.
     */
    protected void onUnconfirmedCountChanged(int unconfirmedCount) {
    }

    protected void onEventDataChanged(ClientSimpleEventDataList updatedEventList) {
    }

    public void onGroupDataChanged(ClientSimpleGroupDataList updatedGroupList) {
    }

    public void onCompanyDataChanged(ClientSimpleCompanyDataList updatedCompanyList) {
    }

    @Override
    protected void onPause() {
        // Each service is stopped here under the same condition that starts it in onResume, so the
        // services run only between resume and pause.
        if (usesObjData()) {
            ServiceController.stopService(this, RecDataService.class);
        }

        if (AppSession.getInstance().isChangeDataEnabled()) {
            ServiceController.stopService(this, ChangeDataService.class);
        }

        if (usesEventData()) {
            ServiceController.stopService(this, AlarmDataService.class);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // super.onResume runs before the services are started.
        super.onResume();

        if (usesObjData()) {
            // Both values are read again on each resume, so session or settings changes reach
            // RecDataService the next time the screen comes back.
            Bundle extras = new Bundle();
            extras.putBoolean("LOAD_UNCONFIRMED_EVENTS_KEY", AppSession.getInstance().isLoadUnconfirmedEvents());
            extras.putInt("MAX_DAYS_FOR_UNCONFIRMED_EVENTS_KEY", UserSettings.Companion.getInstance().getLoadAlarmFor());
            ServiceController.startService(this, RecDataService.class, extras);
        }

        if (AppSession.getInstance().isChangeDataEnabled()) {
            // ChangeDataService and AlarmDataService are started with null extras; only
            // RecDataService gets parameters.
            ServiceController.startService(this, ChangeDataService.class, null);
        }

        if (usesEventData()) {
            ServiceController.startService(this, AlarmDataService.class, null);
        }
    }
}
