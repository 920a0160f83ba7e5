/*
 * Serves as the app's Application base: onCreate publishes the process-wide instance, fills in
 * DataEngine's names, starts the engine and wraps the default uncaught-exception handler so
 * onUncaughtException runs first. The three static accessors return that same instance, which is
 * null until onCreate runs. Icon helpers are built lazily through abstract factories, and the
 * concrete application also supplies the login screen, referral text and validation resource. The
 * rest are mode and feature switches with fixed defaults that a subclass overrides.
 */
package app.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dashboard.viewmodel.AppContext;
import app.error.ErrorHandler;
import app.history.tasks.DataEngine;
import app.history.tasks.RequestEngine;
import app.prefs.AppPreferences;
import app.settings.UserSettings;
import app.util.MapObjImageHelper;
import app.util.ObjIconCache;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.activities.BaseLoginActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.JoinTracksOptions;

/**
 * The application object shared by the whole app. It holds the process-wide instance, the API
 * domain setting, the object icon loaders and the feature switches; the concrete application
 * overrides the switches it turns on or off.
 */
public abstract class AppSession extends Application implements AppContext.AppHost {

    /**
     * Written only by onCreate in this class; reading it before the application is created gives
     * null.
     */
    public static AppSession instance;

    /**
     * Named after the runtime class, so entries carry the concrete application's name rather than
     * this base's.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Built on first request by getObjIconLoader and reused afterwards; nothing here resets it.
     */
    private ObjIconCache objIconCache = null;
    private MapObjImageHelper mapObjImageHelper = null;

    /**
     * Returns the static field as it stands, with no creation or check, so it is null before
     * onCreate.
     */
    public static AppSession getInstance() {
        return instance;
    }

    /**
     * Same value as getInstance.
     */
    public static AppSession getSession() {
        return instance;
    }

    /**
     * Same value again as getInstance and getSession.
     */
    public static AppSession application() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the engine setup below, so anything that setup reaches through the
        // static accessors already finds this object.
        instance = this;

        // Set before init so the engine holds them when it starts; maker M and model A1 give the
        // phone name "M A1".
        DataEngine.applicationName = getAppContext();
        DataEngine.phoneName = Build.MANUFACTURER + " " + Build.MODEL;
        DataEngine.systemName = "Android " + Build.VERSION.RELEASE;
        DataEngine.init(null, ErrorHandler.getInstance(this), true);

        // Taken before replacing it, so the earlier handler can still receive the crash once the
        // hook is done.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Becomes the handler for every thread that has none of its own, for the rest of the
        // process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable throwable) {
                // Only toString is logged, so this entry holds the type and message without the
                // stack trace.
                logger.error("Uncaught exception: " + throwable.toString());
                // The crash goes on only if the hook calls onSuccess; a hook that never calls it
                // keeps the earlier handler from running.
                onUncaughtException(thread, throwable, new RequestEngine.SuccessCallback() {
                    @Override
                    public void onSuccess(Object out) {
                        if (defaultHandler != null)
                            defaultHandler.uncaughtException(thread, throwable);
                    }
                });
            }
        });
    }

    /**
     * The API domain the app asks for its configuration, read from the api_domain string setting.
     */
    @Override
    public String getDomain() {
        // The setting api_domain points at the server; the system property api.domain, when set, takes its place.
        return System.getProperty("api.domain", getString(R.string.api_domain));
    }

    /**
     * The company remembered from the last login, used for the config lookup before a login.
     */
    public String getCompanyName() {
        // Read from UserSettings on every call; this class keeps no copy.
        return UserSettings.Companion.getInstance().getCompanyName();
    }

    /**
     * The application's name as the system shows it.
     */
    public String getAppContext() {
        // Resolved through the package manager, so a label given as a string resource comes back
        // as its text; onCreate hands it to DataEngine.
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public boolean isDebugEnabled() {
        // Tests the debuggable bit of the installed application's flags, so it follows how the
        // package was built.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public Class<? extends BaseLoginActivity> getLoginActivity() {
        // Answers the host interface by handing off to the abstract method below.
        return getLoginActivityClass();
    }

    /**
     * This and the next two are abstract, so every concrete application must give its login
     * activity, referral text and validation text resource.
     */
    public abstract Class<? extends BaseLoginActivity> getLoginActivityClass();

    public abstract String getReferralText();

    public abstract int getValidateInputTextRes();

    public int getCompanyHintResId() {
        return R.string.user_name_hint;
    }

    public String getCurrentUserName() {
        // Gives an empty string, never null, when no user is set; getUser is called twice, once to
        // check and once to read.
        return AppContext.getInstance().getUser() != null ? AppContext.getInstance().getUser().UserName : "";
    }

    /**
     * True for the object of the rent selected on the main screen.
     */
    public boolean isObjectRented(int objId) {
        // Id 0 is never treated as rented, even when the stored rented id is also 0; stored 42
        // with objId 42 gives true.
        return objId != 0 && AppPreferences.getInstance().getRentedObjId() == objId;
    }

    public String getSupportContact() {
        return getString(R.string.support_contact);
    }

    /**
     * The action behind the main screen's custom button; an application that shows the button
     * overrides it.
     */
    public void openCustomAction(Activity activity) {
    }

    /**
     * How history tracks are joined when they are loaded.
     */
    public JoinTracksOptions getSettings() {
        // Returns a new default options object on each call; an application overrides it to join
        // tracks differently.
        return new JoinTracksOptions();
    }

    // Object icons

    public synchronized ObjIconCache getObjIconLoader() {
        // Synchronized so that two threads asking at the same moment share one cache rather than
        // each building its own.
        if (objIconCache == null)
            objIconCache = createObjIconCache(this);
        return objIconCache;
    }

    public synchronized MapObjImageHelper getMapObjImageHelper() {
        // Same lazy pattern as the icon loader and, both being synchronized instance methods,
        // guarded by the same lock.
        if (mapObjImageHelper == null)
            mapObjImageHelper = createMapObjImageHelper(this);
        return mapObjImageHelper;
    }

    /**
     * getObjIconLoader calls this only while its field is still null.
     */
    protected abstract ObjIconCache createObjIconCache(Context context);

    protected abstract MapObjImageHelper createMapObjImageHelper(Context context);

    /**
     * The base ignores the data and always gives the unselected marker.
     */
    protected int getObjIconRes(ClientObjDataExtended extendedData) {
        return R.drawable.markerUnselected;
    }

    /**
     * Map icons of a vehicle in the user's reservation or rent, used when useRentStateIcons holds.
     */
    public boolean useRentStateIcons() { return true; }

    public int getReservedIcon(ClientObjDataExtended extendedData) {
        // A selected object gets the selected variant: selected gives carReservedSelected,
        // otherwise carReserved.
        return extendedData.isSelected() ? R.drawable.carReservedSelected : R.drawable.carReserved;
    }

    public int getRentedIcon(ClientObjDataExtended extendedData) {
        return extendedData.isSelected() ? R.drawable.carRentedSelected : R.drawable.carRented;
    }

    /**
     * How many car-sharing objects the main screen's list keeps; later ones are dropped.
     */
    public int getMaxCarSharingItems() { return 5; }

    public boolean isServiceInfoEnabled() { return true; }

    /**
     * Runs on a crash before the default handler; onDone must be called to let the crash proceed.
     */
    protected void onUncaughtException(Thread thread, Throwable throwable, RequestEngine.SuccessCallback onDone) {
        // The default lets the crash proceed at once; an override that does its own work first
        // must still call onDone, or the earlier handler never runs.
        onDone.onSuccess(null);
    }

    // Modes

    public boolean isOnlineMode() { return !isOfflineMode(); }
    /**
     * isOnlineMode above is its negation, so overriding this one alone switches both.
     */
    public boolean isOfflineMode() { return false; }
    public boolean isOfflineModeEnabled() { return true; }
    public boolean isCodeLoginMode() { return false; }
    public boolean isMultiCompanyMode() { return false; }
    public boolean isPhoneLogin() { return false; }
    public boolean isPasswordlessLogin() { return false; }
    public boolean isSmsRetrieverEnabled() { return true; }

    // Features the concrete application switches

    public boolean isNewsEnabled() { return false; }
    /**
     * Every switch in this group returns false here, so its feature stays off until an application
     * returns true.
     */
    public boolean isCarSharingEnabled() { return false; }
    public boolean isTaxiOrderingEnabled() { return false; }
    public boolean isPaymentEnabled() { return false; }
    public boolean isPromoCodeEnabled() { return false; }
    public boolean isBusinessAccountEnabled() { return false; }
    public boolean isCompanyLoginEnabled() { return false; }
    public boolean isReservationEnabled() { return false; }
    public boolean isMyAccountEnabled() { return false; }
    public boolean isRatingEnabled() { return false; }
    public boolean isMapEnabled() { return false; }
    public boolean isNotificationEnabled() { return false; }
    public boolean isReferralEnabled() { return false; }
    public boolean isSocialLoginEnabled() { return false; }

    // Features on by default

    public boolean isAltNavigationEnabled() { return true; }
    /**
     * Most switches in this group return true here, so an application turns one off by returning
     * false; the two exceptions are noted below.
     */
    public boolean isAutoLockEnabled() { return true; }
    public boolean isBeaconEnabled() { return true; }
    public boolean isBluetoothCheckEnabled() { return true; }
    public boolean isBtRentEnabled() { return true; }
    public boolean isChangeDataEnabled() { return true; }
    public boolean isChargingStationsEnabled() { return true; }
    public boolean isCompanyEmailDomainCheckEnabled() { return true; }
    public boolean isCompanyNameEnabled() { return true; }
    public boolean isContactButtonVisible() { return true; }
    public boolean isDayExtrasEnabled() { return true; }
    public boolean isDrivingLicencePhotoEnabled() { return true; }
    public boolean isDrivingLicensePhotoVisible() { return true; }
    public boolean isDrivingStyleEnabled() { return true; }
    public boolean isDrivingStyleSummaryEnabled() { return true; }
    public boolean isEcoStatsEnabled() { return true; }
    public boolean isEmptyStateVisible() { return true; }
    public boolean isEstimatedCostEnabled() { return true; }
    public boolean isFilterEnabled() { return true; }
    public boolean isFinishConfirmationEnabled() { return true; }
    public boolean isFinishQuestionnaireEnabled() { return true; }
    public boolean isHeaderFooterVisible() { return true; }
    public boolean isHistoryDetailsEnabled() { return true; }
    public boolean isHistorySectionEnabled() { return true; }
    public boolean isInformationEnabled() { return true; }
    public boolean isInvoiceEnabled() { return true; }
    public boolean isInvoicePayerSelectionEnabled() { return true; }
    public boolean isKnownDamagesEnabled() { return true; }
    public boolean isLoadUnconfirmedEvents() { return true; }
    public boolean isLoginButtonVisible() { return true; }
    public boolean isMinCostOfUsageEnabled() { return true; }
    public boolean isMinimalParkingRateEnabled() { return true; }
    public boolean isMoneyBoxEnabled() { return true; }
    public boolean isNfcEnabled() { return true; }
    public boolean isObjControlTooltipEnabled() { return true; }
    public boolean isObjMenuEnabled() { return true; }
    public boolean isObjModeMenuEnabled() { return true; }
    public boolean isObjTypeSelectionEnabled() { return true; }
    public boolean isOfflineButtonEnabled() { return true; }
    public boolean isOfflineControlEnabled() { return true; }
    public boolean isOfflineFinishEnabled() { return true; }
    public boolean isParkingBeaconEnabled() { return true; }
    /**
     * Separate from isParkingBeaconEnabled above, so an application can override one without the
     * other.
     */
    public boolean isParkingBeaconSupported() { return true; }
    public boolean isParkingEnabled() { return true; }
    public boolean isParkingStorageEnabled() { return true; }
    public boolean isPendingOperationsEnabled() { return true; }
    public boolean isPushEnabled() { return true; }
    public boolean isPushNotificationsEnabled() { return true; }
    public boolean isRentBroadcastEnabled() { return true; }
    public boolean isRentNotificationEnabled() { return true; }
    public boolean isReservationDetailsEnabled() { return true; }
    public boolean isSearchEnabled() { return true; }
    public boolean isServiceModeEnabled() { return true; }
    public boolean isServiceModuleEnabled() { return true; }
    public boolean isServiceOrdersEnabled() { return true; }
    public boolean isServicemanMenuEnabled() { return true; }
    public boolean isServicemanModeEnabled() { return true; }
    /**
     * Returns the caller's own default, so the caller decides unless an application overrides
     * this.
     */
    public boolean isStartRentScreenEnabled(boolean defaultValue) { return defaultValue; }
    public boolean isStateReportingEnabled() { return true; }
    public boolean isTermsOfUseEnabled() { return true; }
    public boolean isTutorialEnabled() { return true; }
    /**
     * False here although it sits among true switches, and independent of isTutorialEnabled, which
     * stays true.
     */
    public boolean isTutorialRequired() { return false; }
    public boolean isUnlockManagerEnabled() { return true; }

    // Variants off by default

    public boolean ignoresServiceInactivity() { return false; }
    /**
     * Each switch in this group returns false here, keeping the base behaviour until an
     * application returns true.
     */
    public boolean isCancelRentInline() { return false; }
    public boolean isCompanyEditable() { return false; }
    public boolean isConfirmationRequired() { return false; }
    public boolean isCustomButtonVisible() { return false; }
    public boolean isEmailLocked() { return false; }
    public boolean isEstimatedCostOnTop() { return false; }
    public boolean isIdentityDataRequired() { return false; }
    public boolean isManagementEnabled() { return false; }
    public boolean isMoneyBoxLoadingDisabled() { return false; }
    public boolean isObjControlTooltipAlwaysShown() { return false; }
    public boolean isParkingBrakeRequired() { return false; }
    public boolean isPasswordResetByEmail() { return false; }
    public boolean isPasswordStrengthHidden() { return false; }
    /**
     * Takes the object id so an override can answer per object; the base ignores it.
     */
    public boolean isPaymentOptional(int objId) { return false; }
    public boolean isPeselEnabled() { return false; }
    public boolean isProximityRequired() { return false; }
    public boolean isRegisterForNewUserOnly() { return false; }
    public boolean isReservationCheckDisabled() { return false; }
    public boolean isSelectedObjViewHidden() { return false; }
    public boolean isShortCostVisible() { return false; }
    public boolean isSlidingPanelAlwaysEnabled() { return false; }
    public boolean isUnverifiedEmailAllowed() { return false; }
    public boolean showsCompanyIcon() { return false; }
    public boolean showsRentStatistics() { return false; }
    public boolean useAltNavigateFab() { return false; }
    public boolean useCustomReservationView() { return false; }
    public boolean useInvertedColors() { return false; }
    public boolean useReservationStateInsteadOfObjName() { return false; }
    /**
     * Also takes an object id that the base ignores.
     */
    public boolean usesHorizontalObjList(int objId) { return false; }
    public boolean usesPaymentList() { return false; }
    public boolean usesPaymentStatusRepository() { return false; }
    public boolean usesReservationListV2() { return false; }

    /**
     * These letter-named switches each return false here as well.
     */
    public boolean isFlagB() { return false; }
    public boolean isFlagC() { return false; }
    public boolean isFlagCAlt() { return false; }
    public boolean isFlagVAlt() { return false; }
    public boolean isFlagWAlt() { return false; }
    public boolean isFlagYAlt() { return false; }
    public boolean isFlagZAlt() { return false; }
}
