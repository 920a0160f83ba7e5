/*
 * An abstract base activity that loads the engine's data, looks after the rent and object state a
 * screen is opened with, and sends diagnostics and analytics. During setupContent it builds the
 * subclass's trip manager, creates the notification channels and listens for the engine's
 * data-ready broadcast. loadData logs in when needed and then calls onSelneRiaDataReady. That
 * method may resolve a dynamic link, and onLinkResult then sends the link to the reserve or unlock
 * hooks before it raises onDataReady. Rent, object and master object data move between screens as
 * serializable extras, and they survive recreation in the saved instance state under the same
 * keys.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.UiConstants;
import app.selneria.application.SelneRiaApplication;
import app.controller.BaseController;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.DynamicLinks;
import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.RentLogger;
import app.dashboard.viewmodel.AppContext;
import n.a.a.a.b.overlays.MapItemManager;
import app.map.overlay.GoogleMapHelper;
import app.history.tasks.DataEngine;
import app.history.tasks.RequestEngine;
import app.util.DateUtils;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.util.ImageUtils;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ApplicationState;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.FutureReservationActivateCodeResponse;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.params.SendRentInfoLogParams;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.activities.LocationActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;
import pl.garbevio.m.comboclientmobile.tools.i.CacheManager;

/**
 * Subclasses must supply createTripManager. They can override the empty hooks (onReserveRequested,
 * onObjUnlockRequested, onDataReady, addExtraAppState, startAction) and shouldSendEvents, which
 * returns false here. Most BaseController.BaseView callbacks do nothing here and exist only to be
 * overridden.
 */
public abstract class BaseSelneRiaActivity extends LocationActivity implements BaseController.BaseView, DynamicLinks.LinkCallback {
    /**
     * Holds the path returned by ImageUtils.startCameraCapture. It is kept under
     * CURRENT_PHOTO_PATH_KEY so it survives the activity being recreated while the camera is open.
     */
    protected String currentPhotoPath;
    /**
     * Filled in preCreate from the saved state or the intent extras, and written back in
     * onSaveInstanceState. It also picks the theme in preCreate.
     */
    protected RentData rentData;
    /**
     * Use the same keys as putRentExtras, so any screen launched with those extras reads them back
     * in preCreate.
     */
    protected ClientObjDataExtended objData, masterObjData;
    /**
     * Static, so it is shared by every instance in the process. Picasso.setSingletonInstance
     * throws if a singleton already exists, and this flag ensures the builder runs only once.
     */
    private static boolean picassoInitialized = false;
    /**
     * Polled by runWhenLoaded. It must be non-null before any listener passed there can fire.
     */
    protected GoogleMapHelper pendingLoader;
    /**
     * Keeps the object id across the asynchronous camera permission prompt, so
     * onRequestPermissionsResult can start the capture for the right object.
     */
    private int pendingObjId;
    /**
     * Static map from object id to the highest range decile already signalled. It is shared by all
     * screens for the life of the process, so one object is not announced again at the same or a
     * lower decile.
     */
    private static HashMap<Integer, Integer> notifiedObjVersions = new HashMap<>();
    /**
     * Becomes true only inside onLinkResult and is never reset to false in this class.
     */
    private boolean dataReady2 = false;
    /**
     * Assigned once in setupContent from createTripManager. Each lifecycle call that uses it
     * checks for null first.
     */
    private BaseController tripManager;

    /**
     * Called once from setupContent, after the superclass setup. Returning null skips registration
     * and the pause and resume forwarding.
     */
    protected abstract BaseController createTripManager();

    /**
     * Channels exist only on API 26 and above, so nothing happens on older devices. Creating a
     * channel whose id already exists does not duplicate it, so running this on every setupContent
     * is harmless.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            CharSequence adminChannelName = getString(R.string.notifications_admin_channel_name);
            String adminChannelDescription = getString(R.string.notifications_admin_channel_description);

            NotificationChannel adminChannel;
            // The first channel uses default importance with lights, vibration and a badge, and it
            // is public on the lock screen.
            adminChannel = new NotificationChannel(getString(R.string.admin_channel_id), adminChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            adminChannel.setDescription(adminChannelDescription);
            adminChannel.enableLights(true);
            adminChannel.enableVibration(true);
            adminChannel.setShowBadge(true);
            adminChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(adminChannel);

            CharSequence adminChannelName2 = getString(R.string.notifications_admin_channel_name2);
            String adminChannelDescription2 = getString(R.string.notifications_admin_channel_description2);

            // The second channel uses maximum importance but has lights and vibration turned off.
            // The single-zero vibration pattern means no vibration is played.
            NotificationChannel adminChannel2 = new NotificationChannel(getString(R.string.admin_channel_id2), adminChannelName2,
                    NotificationManager.IMPORTANCE_MAX);
            adminChannel2.setDescription(adminChannelDescription2);
            adminChannel2.enableLights(false);
            adminChannel2.enableVibration(false);
            adminChannel2.setVibrationPattern(new long[]{0});
            adminChannel2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(adminChannel2);
        }
    }

    /**
     * Writes the three values under the keys that preCreate and onSaveInstanceState use, so the
     * target screen restores them the same way after recreation.
     */
    protected static void putRentExtras(Intent intent, RentData rentData, ClientObjDataExtended objData, ClientObjDataExtended masterObjData) {
        intent.putExtra("RENT_DATA_KEY", rentData);
        intent.putExtra("OBJ_DATA_KEY", objData);
        intent.putExtra("MASTER_OBJ_DATA_KEY", masterObjData);
    }

    /**
     * The state arrives through a callback because it is complete only once captureScreenshot has
     * delivered its bitmap.
     */
    protected interface StateCallback {
        void onStateReady(ApplicationState state);

    }

    /**
     * Builds a label-to-text map of device and connection diagnostics. The labels are the Polish
     * strings written into the report. Each source is added only when it is available, then
     * subclass entries are added, and the callback fires from the screenshot callback. With the
     * default captureScreenshot, the whole call runs synchronously on the caller's thread.
     */
    private void buildAppState(final StateCallback callback) {
        ApplicationState state = new ApplicationState();
        state.Data = new HashMap<>();

        // Car link details come from carConnection and are added only when one exists. A negative
        // distance is reported as undetermined rather than as a number.
        if (this.carConnection != null) {
            state.Data.put("Stan połączenia z pojazdem", "W zasiegu beacona: " + (carConnection.isCarReady() ? "tak" : "nie") + ""
                    + "\nPołączony z pojazdem: " + (carConnection.isConnectedToCar() ? "tak" : "nie"));
            state.Data.put("Odległość do samochodu", "Bluetooth: " + (carConnection.getDistance() >= 0 ? carConnection.getDistance() + "m" : "nieokreślona"));
            state.Data.put("Stan bluetooth", carConnection.isBluetoothEnabled() ? "włączony" : "wyłączony");
            state.Data.put("Podłączony zestaw audio/headset BT", carConnection.isHeadsetConnected() ? "podłączony" : "nie podłączony");
            // The input state for -1 is added only when getInputState returns a value for it.
            if (carConnection.getInputState(-1) != null) {
                state.Data.put("Stan wejść z pojazdu", "Stan wejść (bluetooth): " + carConnection.getInputStateText(-1));
            }
        }

        state.Data.put("Jaki ekran", getClass().getSimpleName());
        state.Data.put("Kultura", Locale.getDefault().getLanguage());
        state.Data.put("Data i godzina", DateUtils.nowGmt().toString());
        // Coordinates are written on separate lines, with the accuracy formatted by the price
        // formatter and suffixed with metres. When there is no last location, a fallback label is
        // stored instead.
        state.Data.put("Współrzędne geograficzne", getLastLocation() != null ?
                getLastLocation().getLatitude() + "\n" + getLastLocation().getLongitude() + "\ndokładność: " + PriceFormatter.priceFormat.format(getLastLocation().getAccuracy()) + "m" : "Brak pozycji");
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Signal strength is added only when coarse location permission is granted and the first
        // reported cell is GSM. Other radio types and empty cell lists leave this key out.
        if (ContextCompat.checkSelfPermission(BaseSelneRiaActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                telephonyManager.getAllCellInfo() != null && telephonyManager.getAllCellInfo().size() > 0 && telephonyManager.getAllCellInfo().get(0) instanceof CellInfoGsm) {
            CellInfoGsm cellInfoGsm = (CellInfoGsm) telephonyManager.getAllCellInfo().get(0);
            CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
            cellSignalStrengthGsm.getDbm();
            state.Data.put("Siła sygnału", "Siła sygnału: " + cellSignalStrengthGsm.getLevel() + " (level), " + cellSignalStrengthGsm.getDbm() + " dbm");
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as neither connected nor available.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        state.Data.put("Tryb połączenia internetowego", "Połączony: " + (activeNetwork != null && activeNetwork.isConnected() ? "tak" : "nie")
                + "\nDostępne połączenie: " + (activeNetwork != null && activeNetwork.isAvailable() ? "tak" : "nie"));
        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        // The charge percentage is always added, but the charging line is added only on API 23 and
        // above. On older devices the value ends with an empty line.
        state.Data.put("Bateria", "Stan naładowania: " + batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%\n"
                + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "Ładowanie: " + (batteryManager.isCharging() ? "tak" : "nie") : ""));
        state.Data.put("Nazwa telefonu", Build.MANUFACTURER + " " + Build.MODEL);
        // The size is given in pixels and in dp, with the diagonal in inches and the density
        // bucket, all taken from DisplayUtils.
        state.Data.put("Wyświetlacz (przekątna, rozdzielczość)", "Rozdzielczosc (px): " + String.valueOf(DisplayUtils.getScreenSizePx(this).first) + "x" +
                String.valueOf(DisplayUtils.getScreenSizePx(this).second) +
                "\nRozdzielczość (dp): " + String.valueOf(DisplayUtils.getScreenSizeDp(this).first) + "x" +
                String.valueOf(DisplayUtils.getScreenSizeDp(this).second) +
                "\nPrzekątna: " + PriceFormatter.decimalFormat.format(DisplayUtils.getScreenDiagonalInches(this)) + " cali\nDpi: " + DisplayUtils.getDensityBucket(this));
        // This runs after the base entries, so a subclass that puts an existing label replaces the
        // base value, because HashMap.put overwrites.
        addExtraAppState(state.Data);
        captureScreenshot(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The screenshot is stored as a base64 string. A null bitmap leaves ScreenShot
                // null, and the state is still delivered.
                state.ScreenShot = bitmap != null ? BitmapUtils.bitmapToBase64(bitmap) : null;
                callback.onStateReady(state);
            }
        });
    }

    /**
     * Hook for subclasses to add screen-specific diagnostic entries. The map passed in is the one
     * sent as ApplicationState.Data.
     */
    protected void addExtraAppState(HashMap<String, String> data) {

    }


    /**
     * Sets up the process-wide Picasso singleton so that image downloads go through OkHttp with an
     * Authorization header. Because of picassoInitialized, the LoginModel given on the first call
     * is the one the interceptor keeps.
     */
    private void initPicasso(LoginModel user) {
        if (!picassoInitialized) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();

            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                    Request.Builder req = chain.request().newBuilder();
                    // Every request made through this client gets the basic auth header built by
                    // DataEngine from the captured user.
                    req.addHeader("Authorization", DataEngine.buildBasicAuth(user));

                    return chain.proceed(req.build());
                }
            });

            OkHttpClient okClient = client.build();
            Picasso.Builder builder = new Picasso.Builder(SelneRiaApplication.getInstance());
            builder.downloader(new OkHttp3Downloader(okClient));

            Picasso picasso = builder.build();

            Picasso.setSingletonInstance(picasso);

            picassoInitialized = true;
        }
    }

    /**
     * Finds the rent for the object before building the state, then sends one log entry. The entry
     * holds the rent's Bluetooth data string (or "null" when no rent is found), the state text,
     * and the extra info on a new line when one is given.
     */
    private void logRentInfo(final int objId, final SendRentInfoLogParams.Events event, final String additionalInfo) {
        final RentData data = findRentForObj(objId);
        buildAppState(new StateCallback() {
            @Override
            public void onStateReady(ApplicationState state) {
                RentLogger.logRentEvent(data, objId, event, "BTData: " + (data != null ? data.getBTDataString() : null) + "\n" + state.toString() + (additionalInfo != null ? "\n" + additionalInfo : ""));
            }
        });
    }

    @Override
    protected void onServiceTrashData(int objId) {
        // Called when a Bluetooth connection delivers unusable data. It logs the matching rent
        // event with no extra text.
        logRentInfo(objId, SendRentInfoLogParams.Events.BT_Connected_But_Trash_Data, null);
    }

    @Override
    protected void onPresenceConfirmed(int objId) {
        // The object's current distance is added to the log when AppContext knows the object.
        // Otherwise no extra text is sent.
        ClientObjDataExtended objData = AppContext.getInstance().getObjById(objId);
        logRentInfo(objId, SendRentInfoLogParams.Events.Obj_reached_by_GPS_but_BT_not_ranging, objData != null ? ("Dystans: " + objData.distance + "m") : null);
    }

    @Override
    protected void onTapThreshold(int objId) {
        // Logs that the object is ranging over Bluetooth but not connected.
        logRentInfo(objId, SendRentInfoLogParams.Events.BT_ranging_but_not_connected, null);
    }

    /**
     * Builds the state and uploads it under the company name. Success and failure are only logged,
     * and the error code goes into the log message.
     */
    private void sendApplicationState(final String companyName) {
        logger.info("Sending application state");
        buildAppState(new StateCallback() {
            @Override
            public void onStateReady(ApplicationState state) {
                SelneRiaEngine.saveApplicationState(companyName, state, new RequestEngine.Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        logger.info("Application state sent successfully");
                    }

                    @Override
                    public void onError(int code) {
                        logger.info("Application state sending error; error code: " + code);
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });
    }

    /**
     * Sends only when a user is logged in and the engine has a request flagged. The flag is
     * cleared before sending, so the calls from onResume and onSelneRiaDataReady do not upload
     * twice for one request.
     */
    private void sendPendingAppState() {
        if (SelneRiaEngine.hasCurrentUser() && SelneRiaEngine.isApplicationStateRequested()) {
            SelneRiaEngine.setApplicationStateRequested(false);
            sendApplicationState(SelneRiaEngine.getCurrentUser().CompanyName);
        }
    }

    @Override
    protected void onInputStateChanged(ObjInputStateData inputStateData) {
        // The superclass handles the change first, then the trip manager gets the same input
        // state.
        super.onInputStateChanged(inputStateData);
        getTripManager().updateObjInputState(inputStateData);
    }

    private void createPhotoFile(int objId) {
        // Starts the camera capture for the object, using the application's title text. The
        // returned path is kept for later use and for saved state.
        currentPhotoPath = ImageUtils.startCameraCapture(this, objId, ((SelneRiaApplication) getApplication()).getTitleText(), null);
    }


    public void openRentFlow(boolean afterRent) {
        // afterRent selects 203 as the middle argument and null otherwise, and the last argument
        // is always 1.
        SelneRiaApplication.getInstance().openMyAccount(this, afterRent ? Integer.valueOf(203) : null, 1);
    }

    @Override
    protected final void loadData(boolean autoLogin) {
        super.loadData(autoLogin);
        if (isFinishing())
            return;

        // This procedure is synchronous
        initPicasso(AppContext.getInstance().getLoginModel());
        // && binds tighter than ||, so a login is made when there is no user, or when the data
        // came from cache and this is not an auto login. For example, with a user present, data
        // from cache and autoLogin true, the else branch runs and passes fromCache as true.
        if (SelneRiaEngine.getCurrentUser() == null || SelneRiaEngine.isFromCache() && !autoLogin) {
            int result = SelneRiaEngine.login(this, AppContext.getInstance().getLoginModel(), AppContext.getInstance().getRegistrationId(), AppContext.getInstance().getStartupParams(), autoLogin, false);
            // Only result 1 goes on to onSelneRiaDataReady, with autoLogin passed as the fromCache
            // flag. Any other result is shown as an error by ErrorCodeHelper.
            if (result == 1) {
                onSelneRiaDataReady(SelneRiaEngine.getExtendedData(), autoLogin);
            } else {
                ErrorCodeHelper.showError(this, result);
            }
        } else {
            // the engine's data is already there: it tells whether it came from the cache
            onSelneRiaDataReady(SelneRiaEngine.getExtendedData(), SelneRiaEngine.isFromCache());
        }
    }

    /**
     * Reached from onLinkResult when a reserve link points to a known object.
     */
    protected void onReserveRequested(ClientObjDataExtended objData) {

    }

    /**
     * Reached from onLinkResult when an unlock link or unlock action points to a known object.
     */
    protected void onObjUnlockRequested(ClientObjDataExtended objData) {

    }

    public void startObjScan(int masterObjId) {
        // The id is stored before the permission check, because the permission result arrives
        // later in a separate callback.
        pendingObjId = masterObjId;
        //Check for permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1001 must match the case in onRequestPermissionsResult, or the capture
            // never starts after permission is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 1001);
        } else {
            createPhotoFile(masterObjId);
        }
    }

    @Override
    public CacheManager getRequestLoader() {
        return SelneRiaApplication.getInstance().getCache();
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void startAction(String tag, ClientObjDataExtended objData, RentData rentData, int code) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1001 is handled. Results for any other code are ignored here.
        switch (requestCode) {
            case 1001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the id saved by startObjScan, because this callback does not receive
                    // it.
                    createPhotoFile(pendingObjId);
                }

                return;
            }
        }
    }

    /**
     * Maps a single rent to a UI state, with corporate taking priority over usage and usage over
     * reserved. A null, finished or cancelled reservation gives STATE_NONE. For example, a rent
     * that is both active usage and active corporate usage gives STATE_CORPORATE.
     */
    protected int getRentState(RentData rentData2) {
        int state = UiConstants.STATE_NONE;
        if (rentData2 != null && !rentData2.isFinished()
                && !rentData2.isCancelledReservation()) {
            if (rentData2.isActiveCorporateUsage() || rentData2.isCorporateReservationConsumed())
                state = UiConstants.STATE_CORPORATE;
            else if (rentData2.isActiveUsage() || rentData2.isReservationConsumed())
                state = UiConstants.STATE_USAGE;
            else if (rentData2.isObjReserved())
                state = UiConstants.STATE_RESERVED;
        }

        return state;
    }

    /**
     * The list version uses the same priority as getRentState but has no finished or cancelled
     * check, and it asks isObjReserved with true. A null list gives STATE_NONE.
     */
    protected int getRentListState(RentDataList rentData2) {
        int state = UiConstants.STATE_NONE;
        if (rentData2 != null) {
            if (rentData2.isActiveCorporateUsage() || rentData2.isCorporateReservationConsumed())
                state = UiConstants.STATE_CORPORATE;
            else if (rentData2.isActiveUsage() || rentData2.isReservationConsumed())
                state = UiConstants.STATE_USAGE;
            else if (rentData2.isObjReserved(true))
                state = UiConstants.STATE_RESERVED;
        }

        return state;
    }

    /**
     * Called from loadData and from dataReadyReceiver. Subclasses override it to use the data, and
     * fromCache is passed on unused here. The base steps optionally resolve a dynamic link and
     * then send any pending application state.
     */
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaExtendedData, boolean fromCache) {
        logger.info(getClass().getSimpleName() + " onSelneRiaDataReady");

        sendEventIfAllowed(null, null);

        sendPendingAppState();
    }

    /**
     * Does nothing unless shouldSendEvents is overridden to return true. This activity, which
     * implements DynamicLinks.LinkCallback, is passed to the resolver together with the action and
     * its type.
     */
    protected void sendEventIfAllowed(String action, ActionType type) {
        if (shouldSendEvents())
            DynamicLinks.resolveDynamicLink(this, action, type);
    }

    /**
     * True once onLinkResult has run at least once for this instance.
     */
    protected boolean isDataReady2() {
        return this.dataReady2;
    }

    /**
     * Hook raised at the end of every onLinkResult call.
     */
    protected void onDataReady() {

    }

    /**
     * Builds a new list and leaves the source list unchanged. Only objects reporting isAvailable
     * are kept, sorted by the same sortId values that sortObjs accepts.
     */
    protected ArrayList<ClientObjDataExtended> filterAvailableObjs(ArrayList<ClientObjDataExtended> sourceObjs, int sortId) {
        ArrayList<ClientObjDataExtended> objs = new ArrayList<>();
        for (ClientObjDataExtended od : sourceObjs) {
            if (od.isAvailable()) {
                objs.add(od);
            }
        }

        sortObjs(objs, sortId);

        return objs;
    }

    /**
     * Returns null until the trip manager has a rent list. Otherwise it prefers a rent for the
     * object with a consumed reservation or active usage, and falls back to the list's first rent
     * for that object.
     */
    protected RentData findRentForObj(int objId) {
        if (getTripManager().getRentDataList() != null) {
            for (RentData rd : getTripManager().getRentDataList().getDataForObj(objId)) {
                if (rd.isReservationConsumed() || rd.isActiveUsage())
                    return rd;
            }

            return getTripManager().getRentDataList().getDataForObj(objId).getFirstRentFor(objId);
        }

        return null;
    }

    public void showConfirmDialog(final boolean afterRent, int reservLabel, final DialogUtils.DialogListener dialogListener) {
        // Shows an OK/Cancel dialog whose question includes the given label. The caller's listener
        // is optional and is called after the built-in action.
        DialogUtils.showOkCancelDialog(BaseSelneRiaActivity.this, getString(R.string.close_app_question,
                getString(reservLabel)), getString(R.string.rent_start),
                getString(R.string.tips),
                getString(R.string.no), new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive() {
                        // The rent flow opens before the caller's positive callback runs.
                        openRentFlow(afterRent);
                        if (dialogListener != null)
                            dialogListener.onPositive();
                    }

                    @Override
                    public void onNegative() {
                        if (dialogListener != null)
                            dialogListener.onNegative();
                    }
                });
    }

    /**
     * Defaults to false, which keeps sendEventIfAllowed from resolving links.
     */
    protected boolean shouldSendEvents() {
        return false;
    }

    @Override
    public Activity getContext() {
        // The activity itself is handed to the controller as its context.
        return this;
    }

    /**
     * Sorts in place by the sort id: 0 is distance then name, 1 is name, 2 is service-inactive
     * objects first, 3 is GPS time and 4 is range then name. Any other id makes every pair equal,
     * and because Collections.sort is stable the original order is kept.
     */
    protected void sortObjs(ArrayList<ClientObjDataExtended> objs, final int id) {
        Collections.sort(objs, new Comparator<ClientObjDataExtended>() {
            @Override
            public int compare(ClientObjDataExtended o1, ClientObjDataExtended o2) {
                if (id == 0) {
                    // Distances of zero or below are treated as Double.MAX_VALUE, so objects with
                    // no known distance sort last. For example, 120, 0 and 45 metres sort as 45,
                    // 120, 0, and ties are broken by name.
                    int res = (Double.valueOf(o1.distance > 0.0 ? o1.distance : Double.MAX_VALUE)
                            .compareTo(o2.distance > 0.0 ? o2.distance : Double.MAX_VALUE));
                    if (res != 0)
                        return res;

                    return o1.getName(BaseSelneRiaActivity.this).compareTo(o2.getName(BaseSelneRiaActivity.this));
                } else if (id == 1)
                    return o1.getName(BaseSelneRiaActivity.this).compareTo(o2.getName(BaseSelneRiaActivity.this));
                else if (id == 2) {
                    // When only one of the two is inactive for service, that one sorts first. For
                    // example, when o2 is inactive and o1 is not, the result is 1, so o2 goes
                    // ahead.
                    return o1.isInactiveForService() == o2.isInactiveForService() ?
                            0 :
                            o2.isInactiveForService() ?
                                    1 :
                                    -1;
                } else if (id == 3) {
                    // Objects without a last valid GPS time come first, the rest newest first
                    if (o1.getClientRecData() != null && (o1.getClientRecData().LastValidGpsTime != null
                            || o2.getClientRecData() == null || o2.getClientRecData().LastValidGpsTime == null)) {
                        // Among objects without a time, one with a null record sorts ahead of one
                        // whose record exists but has a null time. When both have a time the
                        // arguments are compared in reverse, so the later timestamp sorts first.
                        if (o2.getClientRecData() != null && (o2.getClientRecData().LastValidGpsTime != null
                                || o1.getClientRecData() == null || o1.getClientRecData().LastValidGpsTime == null)) {
                            if (o2.getClientRecData() != null && o2.getClientRecData().LastValidGpsTime != null
                                    && o1.getClientRecData() != null && o1.getClientRecData().LastValidGpsTime != null)
                                return o2.getClientRecData().LastValidGpsTime.compareTo(o1.getClientRecData().LastValidGpsTime);
                            return 0;
                        }
                        return 1;
                    }
                    return -1;
                } else if (id == 4) {
                    // Range is read with true for both objects, and a range of zero or below is
                    // treated as Double.MAX_VALUE, so it sorts last. Ties are broken by name, as
                    // in sort id 0.
                    int res = (Double.valueOf(o1.RangeWithoutRefuel(true) > 0 ? o1.RangeWithoutRefuel(true) : Double.MAX_VALUE)
                            .compareTo(o2.RangeWithoutRefuel(true) > 0 ? o2.RangeWithoutRefuel(true) : Double.MAX_VALUE));
                    if (res != 0)
                        return res;

                    return o1.getName(BaseSelneRiaActivity.this).compareTo(o2.getName(BaseSelneRiaActivity.this));
                }

                return 0;
            }
        });
    }

    @Override
    public CarControlActivity.CarServiceConnection getPendingState() {
        // No car service connection is offered from this base.
        return null;
    }

    @Override
    public void showToast(String s) {
        // Toasts are short, while showWarning uses the long duration for the same kind of message.
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWarning(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAlert(String text) {
        // No dialog is shown on a finishing activity, because its window is going away.
        if (!isFinishing()) {
            DialogUtils.showTextDialog(this, text, null);
        }
    }

    @Override
    public String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    protected void checkPlayServices() {
        GoogleApiAvailability g = GoogleApiAvailability.getInstance();
        // When the check fails, Google Play services is asked to prompt the user to install or
        // update. The result is not awaited here.
        if (g.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            g.makeGooglePlayServicesAvailable(this);
        }
    }

    @Override
    protected ArrayList<Api<? extends Api.ApiOptions.NotRequiredOptions>> getApiList() {
        // No extra Google API clients are requested from this base.
        return null;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        logger.info(getClass().getSimpleName() + " onCreateInner");

        // The superclass sets up its content before the trip manager is created, so the manager
        // registers against a screen that is already built.
        super.setupContent(savedInstanceState);

        tripManager = createTripManager();
        if (tripManager != null) {
            // register this activity for model manager
            tripManager.register();
        }

        createNotificationChannels();

        // Paired with the unregister in onDestroy. The engine signals data readiness through this
        // local broadcast action.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataReadyReceiver,
                new IntentFilter("pl.cysavo.pda.android.alttaxishared.engine.selneRiaDataReady"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Successful results are handled only here, and 10001 is the only code acted on. Results
        // with any other result code go to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001: {
                    FutureReservationActivateCodeResponse response = (FutureReservationActivateCodeResponse) data.getSerializableExtra("BUNDLE_PARAMS_KEY");
                    // The serialized response supplies the master object id, start time and code
                    // for the reservation screen, which is opened with 301.
                    BaseReservationActivity.launchWithTimes(getContext(), 301, response.MasterObjId, response.StartTime, response.Code);
                }
                break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * When the broadcast has no from-cache extra, the data is treated as coming from cache.
     */
    private BroadcastReceiver dataReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSelneRiaDataReady(SelneRiaEngine.getExtendedData(), intent.getBooleanExtra("ALT_TAXI_DATA_READY_FROM_CACHE_KEY", true));
        }
    };

    @Override
    public void onPaymentList(ClientPaymentDataList clientPaymentDataList) {

    }

    @Override
    protected void preCreate(Bundle savedInstanceState) {
        // Each of the three values is resolved on its own: a non-null saved value wins, then the
        // intent extras, and otherwise null. For example, after recreation with only RENT_DATA_KEY
        // saved, objData still comes from the launching intent.
        rentData = (savedInstanceState != null && savedInstanceState.getSerializable("RENT_DATA_KEY") != null ? (RentData) savedInstanceState.getSerializable("RENT_DATA_KEY") :
                (getIntent().getExtras() != null ? (RentData) getIntent().getExtras().getSerializable("RENT_DATA_KEY") : null));
        objData = savedInstanceState != null && savedInstanceState.getSerializable("OBJ_DATA_KEY") != null ? (ClientObjDataExtended) savedInstanceState.getSerializable("OBJ_DATA_KEY") :
                (getIntent().getExtras() != null ? (ClientObjDataExtended) getIntent().getExtras().getSerializable("OBJ_DATA_KEY") : null);
        logger.info("obj set: " + (objData == null ? "null" : objData));
        masterObjData = savedInstanceState != null && savedInstanceState.getSerializable("MASTER_OBJ_DATA_KEY") != null ? (ClientObjDataExtended) savedInstanceState.getSerializable("MASTER_OBJ_DATA_KEY") :
                (getIntent().getExtras() != null ? (ClientObjDataExtended) getIntent().getExtras().getSerializable("MASTER_OBJ_DATA_KEY") : null);

        // The theme follows the rent state, and it is applied only when a rent is present.
        if (rentData != null) {
            applyTheme(getRentState(rentData), false, false);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy so that no data-ready broadcast reaches a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReadyReceiver);

        super.onDestroy();
    }

    @Override
    public void onPromoDeposits(PromoDepositDefinitionDataList promoList) {

    }

    @Override
    public void onLinkResult(String link, Object actionType) {
        // An Unlock action requires an unlock link, and a null or different link shows the
        // unknown-object dialog. With any other action type, null links and view links are
        // skipped, and reserve and unlock links are sent to their hooks.
        if (actionType == ActionType.Unlock) {
            if (link == null || !DynamicLinks.isUnlockLink(link)) {
                showUnknownObjError(null);
            } else {
                // After the unlock prefix is removed, a numeric remainder is looked up as an
                // object id. Anything else makes parseInt throw, and the text is then looked up as
                // an object name.
                String id = DynamicLinks.stripUnlockPrefix(link);
                ClientObjDataExtended obj;
                try {
                    obj = AppContext.getInstance().getObjById(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    // Not a numeric id, look the object up by name
                    obj = AppContext.getInstance().getObjByName(id, false);
                }

                if (obj != null) {
                    onObjUnlockRequested(obj);
                } else {
                    showUnknownObjError(obj);
                }
            }
        } else if (link != null && !DynamicLinks.isViewLink(link)) {
            if (DynamicLinks.isReserveLink(link)) {
                // Every "reserve/" in the link is removed and the rest is parsed as an id. An
                // unknown id shows nothing, unlike the unlock paths.
                ClientObjDataExtended obj = AppContext.getInstance().getObjById(Integer.parseInt(link.replace("reserve/", "")));
                if (obj != null) {
                    onReserveRequested(obj);
                }
            } else if (DynamicLinks.isUnlockLink(link)) {
                // Same id-or-name lookup as for the Unlock action, here reached through a plain
                // unlock link.
                String id = DynamicLinks.stripUnlockPrefix(link);
                ClientObjDataExtended obj;
                try {
                    obj = AppContext.getInstance().getObjById(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    // Not a numeric id, look the object up by name
                    obj = AppContext.getInstance().getObjByName(id, false);
                }
                if (obj != null) {
                    onObjUnlockRequested(obj);
                } else {
                    showUnknownObjError(obj);
                }
            }
        }

        // Runs whatever the link outcome, so onDataReady fires on every link result, including a
        // null link.
        this.dataReady2 = true;
        this.onDataReady();
    }

    protected void showUnknownObjError(ClientObjDataExtended obj) {
        // Shows the fixed unknown-object dialog with its header and buttons.
        DialogUtils.showTitledDialog(this, R.string.unknown_obj_dialog_header, R.string.no, R.string.ok, null);
    }

    @Override
    public void setMoneyBox(MultiMoneyBox moneyBoxResult) {

    }

    @Override
    public void setReservations(ReservationList reservations) {

    }

    @Override
    public void setParkingData(ParkingDataList parkingData) {

    }

    @Override
    public void setPaymentStatus(ClientPaymentStatusData clientPaymentStatusData) {

    }

    @Override
    public void setRentDataList(RentDataList rentDataList) {

    }

    @Override
    public ArrayList<Integer> getShipmentIds() {
        return null;
    }

    /**
     * Sends the event to the logger and to Firebase Analytics, and also to the AppEventsLogger
     * when facebookLogger is not null. The analytics methods below follow the same three-step
     * pattern with their own event names.
     */
    protected void logCreditCardAdded(ClientPaymentData.Types type) {
        logger.info("credit_card_added");
        Bundle bundle = new Bundle();
        bundle.putString("credit_card_type", type.toString());
        analytics.logEvent("credit_card_added", bundle);
        if (facebookLogger != null)
            facebookLogger.logEvent("credit_card_added", bundle);
    }

    /**
     * objData must not be null, because its ObjName is read directly.
     */
    protected void logBaseSelected(ClientObjDataExtended objData) {
        logger.info("base_selected");
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", objData.ObjName);
        analytics.logEvent("base_selected", bundle);
        if (facebookLogger != null)
            facebookLogger.logEvent("base_selected", bundle);
    }

    /**
     * Sends an empty parameter bundle, unlike the other analytics methods.
     */
    protected void logEstimatedCostShown() {
        logger.info("estimated_cost_shown");
        Bundle bundle = new Bundle();
        analytics.logEvent("estimated_cost_shown", bundle);
        if (facebookLogger != null)
            facebookLogger.logEvent("estimated_cost_shown", bundle);
    }

    protected void logHotelSelected(ClientObjDataExtended objData) {
        logger.info("hotel_selected");
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", objData.ObjName);
        analytics.logEvent("hotel_selected", bundle);
        if (facebookLogger != null)
            facebookLogger.logEvent("hotel_selected", bundle);
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> objs) {
        // After the superclass shows its toasts, reports usage only when a location is known and
        // at least one object is available. Sort id 0 puts the nearest object with a known
        // distance first, and its distance is sent with the current UTC time.
        super.showShipmentStatusToasts(objs);
        if (getLastLocation() != null) {
            ArrayList<ClientObjDataExtended> availableObjs = filterAvailableObjs(objs, 0);
            if (availableObjs.size() > 0)
                SelneRiaApplication.getInstance().reportUsage(getLastLocation().getLatitude(), getLastLocation().getLongitude(), availableObjs.get(0).distance, new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC));
        }
    }

    @Override
    public void onRentExtend(RentData rentData) {

    }

    protected void logObjToBuyContact(ClientObjDataExtended objData) {
        // Also writes the object name into the log line, which the selection events do not.
        logger.info("obj_to_buy_contact_please, objName: " + objData.ObjName);
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", objData.ObjName);
        analytics.logEvent("obj_to_buy_contact_please", bundle);
        if (facebookLogger != null)
            facebookLogger.logEvent("obj_to_buy_contact_please", bundle);
    }

    @Override
    public void setObjInputStates(ObjInputStateDataList inputStateDataList) {

    }

    @Override
    public void onServiceOrders(ClientServiceOrderList orders) {

    }

    protected void logObjToBuyShown(ClientObjDataExtended objData) {
        // Logs the name of the shown object together with the event.
        logger.info("obj_to_buy_shown, objName: " + objData.ObjName);
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", objData.ObjName);
        analytics.logEvent("obj_to_buy_shown", bundle);
        if (facebookLogger != null)
            facebookLogger.logEvent("obj_to_buy_shown", bundle);
    }

    protected void logOfficeSelected(ClientObjDataExtended objData) {
        // Same pattern as the other selection events, under the office_selected name.
        logger.info("office_selected");
        Bundle bundle = new Bundle();
        bundle.putString("obj_name", objData.ObjName);
        analytics.logEvent("office_selected", bundle);
        if (facebookLogger != null)
            facebookLogger.logEvent("office_selected", bundle);
    }

    @Override
    public FirebaseAnalytics getAnalytics() {
        // Returns the Firebase Analytics instance held by the superclass.
        return this.analytics;
    }

    @Override
    public AppEventsLogger getFirebaseAnalyticsHelper() {
        // Returns facebookLogger, the AppEventsLogger, which can be null.
        return facebookLogger;
    }

    /**
     * Lets subclasses deliver the screenshot later instead of returning it directly.
     */
    protected interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    protected void captureScreenshot(BitmapCallback callback) {
        // The default captures and delivers at once. An override that delivers later also delays
        // the report in buildAppState.
        callback.onBitmapReady(takeScreenshot());
    }

    protected Bitmap takeScreenshot() {
        // Captures the content root view, so the system bars are not in the image.
        View rootView = findViewById(android.R.id.content);
        return BitmapUtils.getDrawingCacheBitmap(rootView);
    }

    /**
     * Retries every 500 ms until the activity is not paused and a user is logged in, and stops
     * once the activity is finishing. For example, if the user is ready 1.2 s after the first
     * call, the callback runs on the third retry, at about 1.5 s.
     */
    protected void runWhenReady(final SelneRiaEngine.UserReadyCallback callback) {
        if (isFinishing())
            return;

        if (!paused && SelneRiaEngine.hasCurrentUser()) {
            callback.onReady();
        } else {
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {
                    runWhenReady(callback);
                }
            }, 500);
        }
    }

    protected void runWhenLoaded(final MapItemManager.ReadyListener listener) {
        // The listener runs only when pendingLoader exists and reports isCameraMoving. Otherwise
        // it is retried every 200 ms, and retries stop once the activity is finishing.
        if (pendingLoader != null && pendingLoader.isCameraMoving()) {
            listener.onReady();
        } else {
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {
                    if (!isFinishing())
                        runWhenLoaded(listener);
                }
            }, 200);
        }
    }

    @Override
    public void onObjLowRange(ClientObjData obj, int rangeDecile) {
        // Signals on the first report for an object, or when the decile is higher than the last
        // one signalled. For example, reports of 3, then 2, then 5 signal at 3 and at 5, and 5 is
        // stored.
        boolean signal = false;

        if (!notifiedObjVersions.containsKey(obj.ObjId)) {
            notifiedObjVersions.put(obj.ObjId, rangeDecile);
            signal = true;
        } else {
            int lastNot = notifiedObjVersions.get(obj.ObjId);
            if (lastNot < rangeDecile) {
                notifiedObjVersions.put(obj.ObjId, rangeDecile);
                signal = true;
            }
        }

        if (signal) {
            // Play the default notification sound
            Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // When no default notification sound is set, nothing is played, but the dialog still
            // appears.
            if (ring != null) {
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), ring);
                r.play();
            }

            // The decile is put into the dialog's label text.
            DialogUtils.showTitledDialogWithButton(this, getString(R.string.low_fuel_range_dialog_building_label, "" + rangeDecile),
                    getString(R.string.low_fuel_range_dialog_label),
                    getString(R.string.ok), null);
        }
    }

    protected BaseController getTripManager() {
        // Null before setupContent, or when createTripManager returned null.
        return this.tripManager;
    }

    /**
     * Active only between onStart and onStop, and only when state reporting is enabled. On each
     * request it uploads a fresh state, but only while a user is logged in.
     */
    private BroadcastReceiver stateRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SelneRiaEngine.hasCurrentUser())
                sendApplicationState(SelneRiaEngine.getCurrentUser().CompanyName);
        }
    };

    @Override
    public void onAutoStopUsage(int code, String userMsg) {

    }

    @Override
    protected void onPause() {
        // The trip manager pauses before the superclass does, which is the reverse of the order in
        // onResume.
        if (tripManager != null) {
            tripManager.onPause();
        }

        super.onPause();

        logger.info("onPause: " + getClass().getName());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Unlike preCreate, saved values replace the fields even when they are null, with no
        // fallback to the intent. This method is also the only place that restores
        // currentPhotoPath.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore UI state from the savedInstanceState.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("CURRENT_PHOTO_PATH_KEY");
            rentData = (RentData) savedInstanceState.getSerializable("RENT_DATA_KEY");
            objData = (ClientObjDataExtended) savedInstanceState.getSerializable("OBJ_DATA_KEY");
            logger.info("obj set: " + (objData == null ? "null" : objData));
            masterObjData = (ClientObjDataExtended) savedInstanceState.getSerializable("MASTER_OBJ_DATA_KEY");
        }
    }

    @Override
    protected void onResume() {
        // The superclass resumes first, then the trip manager, then any state request flagged
        // while the screen was away is sent.
        super.onResume();
        if (tripManager != null) {
            tripManager.onResume();
        }
        sendPendingAppState();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match those read in preCreate and onRestoreInstanceState.
        outState.putString("CURRENT_PHOTO_PATH_KEY", currentPhotoPath);
        outState.putSerializable("RENT_DATA_KEY", rentData);
        outState.putSerializable("OBJ_DATA_KEY", objData);
        outState.putSerializable("MASTER_OBJ_DATA_KEY", masterObjData);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the same check in onStop, so the receiver is only unregistered when it was
        // registered.
        if (SelneRiaApplication.getInstance().isStateReportingEnabled()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(stateRequestReceiver,
                    new IntentFilter("APPLICATION_STATE_REQUEST"));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (SelneRiaApplication.getInstance().isStateReportingEnabled()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stateRequestReceiver);
        }
    }

    /**
     * The value is passed to ErrorCodeHelper as an error code, and nothing is shown when the
     * activity is finishing.
     */
    protected void showMessage(int rentState) {
        if (this.isFinishing())
            return;

        ErrorCodeHelper.showError(this, rentState);
    }

    /**
     * Deletes the file at every photo path of every condition state. A null state, map or path
     * list is skipped, and failed deletions are ignored because File.delete only returns false.
     */
    protected void deleteConditionPhotos(ObjStateData objStateData) {
        if (objStateData != null && objStateData.ConditionStates != null) {
            for (ConditionState cs : objStateData.ConditionStates.values()) {
                if (cs.PhotoPaths != null) {
                    for (String path : cs.PhotoPaths) {
                        new File(path).delete();
                    }
                }
            }
        }
    }

    /**
     * onLinkResult compares against this constant by identity, and Unlock is its only value.
     */
    protected enum ActionType {
        Unlock,
    }
}
