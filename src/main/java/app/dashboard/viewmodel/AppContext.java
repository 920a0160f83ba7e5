/*
 * Keeps one process-wide session for the fleet screens: who is signed in, with which startup
 * parameters, and the objects, companies and groups they may see. getInstance creates the single
 * instance lazily. login hands a privilege check and a result handler to startLogin, which signs
 * in and saves the session on a new thread, then posts to the main thread; only that posted step
 * writes the user, model, API address and startup parameters. Screens supply lists through the
 * setters, read them through many getters that return the same fields, and register DataListeners
 * that logout and the refresh methods notify. Server requests go through HistoryTasks or an
 * AsyncTask and report through callbacks that end with onFinished.
 */
package app.dashboard.viewmodel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.joda.time.DateTime;

import app.combo.repository.ComboRepository;
import app.history.tasks.DataEngine;
import app.history.tasks.HistoryTasks;
import app.selneria.engine.SelneRiaEngine;
import app.util.HistoryCache;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.activities.BaseLoginActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.garbevio.m.comboclientmobile.engine.ResultListener;
import pl.garbevio.m.comboclientmobile.engine.auth.PrivilegeChecker;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRoute;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ClientRecDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList;
import pl.garbevio.m.comboclientmobile.model.ClientTrackData;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.GetMyDataChangeResponse;
import pl.garbevio.m.comboclientmobile.model.JoinTracksOptions;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.model.LoginModelExtended;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;
import pl.garbevio.m.comboclientmobile.model.ValidateUserResult;

/**
 * The signed-in session of the fleet API and the objects, groups and companies it sees. Login goes
 * through DataEngine.loginExtended; the object list is handed in by the screens that observe the
 * local database.
 */
public class AppContext {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static AppContext instance = null;

    /**
     * Bound to the main looper, so login results posted through it are applied and delivered on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds no duplicates, because register checks contains before adding.
     */
    private final ArrayList<DataListener> dataListeners = new ArrayList<>();

    /**
     * Set only when the host passed to login also implements Listener; it stays null otherwise.
     */
    private Listener listener = null;
    /**
     * True from the start of startLogin until its result is posted back to the main thread.
     */
    private boolean loginInProgress = false;
    private LoginModel loginModel = null;
    private String clientApiAddress = null;
    private ClientUserData user = null;
    private ComboStartupParams startupParams = null;
    /**
     * Starts as an empty list and is reset to a new empty list on logout, so the lookups below
     * scan nothing instead of failing while logged out.
     */
    private ClientObjDataExtendedList objects = new ClientObjDataExtendedList();
    private ClientSimpleCompanyDataList companies = new ClientSimpleCompanyDataList();
    private ClientSimpleGroupDataList groups = new ClientSimpleGroupDataList();
    /**
     * Set by setObjects and cleared by logout and refreshObjects.
     */
    private boolean dataLoaded = false;

    /**
     * Synchronized so that two threads racing on the first call still get the same instance.
     */
    public static synchronized AppContext getInstance() {
        if (instance == null)
            instance = new AppContext();
        return instance;
    }

    // Login

    /**
     * Signs in off the main thread; the callbacks run on the main thread.
     */
    public void login(final LoginModel model, final AppHost host, final LoginCallbacks callbacks) {
        // Adapts LoginCallbacks to the shared path: acceptUserData becomes the privilege check,
        // and success is reported with a cached flag of false.
        startLogin(model, host, new PrivilegeChecker() {
            @Override
            public boolean hasPrivileges(ClientUserData userData) {
                return callbacks.acceptUserData(userData);
            }
        }, new LoginResultHandler() {
            @Override
            public void onSuccess(ComboStartupParams params) {
                callbacks.onLoginSuccess(params, false);
            }

            @Override
            public void onFailure(LoginResult result, int messageId, Exception exception) {
                callbacks.onLoginError(result, messageId, exception);
            }
        });
    }

    /**
     * Same adaptation for the LoginCallback shape, whose methods carry different names:
     * onUserDataReceived is the privilege check, and onLoginSucceeded also gets false.
     */
    public void login(final LoginModel model, final AppHost host, final LoginCallback callback) {
        startLogin(model, host, new PrivilegeChecker() {
            @Override
            public boolean hasPrivileges(ClientUserData userData) {
                return callback.onUserDataReceived(userData);
            }
        }, new LoginResultHandler() {
            @Override
            public void onSuccess(ComboStartupParams params) {
                callback.onLoginSucceeded(params, false);
            }

            @Override
            public void onFailure(LoginResult result, int messageId, Exception exception) {
                callback.onLoginFailed(result, messageId, exception);
            }
        });
    }

    /**
     * A host that implements Listener becomes the session listener before the thread starts, so it
     * hears onRegistered on success.
     */
    private void startLogin(final LoginModel model, final AppHost host, final PrivilegeChecker privilegeChecker,
                            final LoginResultHandler handler) {
        if (host instanceof Listener)
            listener = (Listener) host;
        loginInProgress = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginResult result = null;
                Exception error = null;
                try {
                    // Any exception, from the login or from saving the session, is caught and
                    // kept, so a login that succeeds but fails to save reaches onFailure rather
                    // than onSuccess.
                    result = DataEngine.loginExtended(host.getDomain(), new LoginModelExtended(model), false, privilegeChecker);
                    // the signed-in user is stored first: the fleet data changes are applied against it
                    if (result != null && result.LoginOK)
                        ComboRepository.INSTANCE.saveSession(result.clientStartupData, result.clientStartupData.UserData,
                                DataEngine.deserializeByClass(DataEngine.postWithLogin(DataEngine.getClientApiAddress() + "/client/getMyDataChange", null, null, false),
                                        GetMyDataChangeResponse.class), new ClientRecDataList());
                } catch (Exception ex) {
                    error = ex;
                }
                // Copied into final locals so the posted Runnable can capture them.
                final LoginResult loginResult = result;
                final Exception exception = error;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before either branch, so callbacks already see
                        // isLoginInProgress() as false.
                        loginInProgress = false;
                        // Success needs all three conditions: a result, LoginOK, and no exception;
                        // anything else goes to the failure branch.
                        if (loginResult != null && loginResult.LoginOK && exception == null) {
                            loginModel = model;
                            // Read after loginExtended has run, so it holds the address that login
                            // ended on.
                            clientApiAddress = DataEngine.getClientApiAddress();
                            user = loginResult.clientStartupData.UserData;
                            startupParams = loginResult.clientStartupData;
                            // The session listener hears of the new session before the caller's
                            // success callback runs.
                            if (listener != null)
                                listener.onRegistered();
                            handler.onSuccess(startupParams);
                        } else {
                            // loginResult can be null here when loginExtended threw;
                            // getLoginMessageId handles that case.
                            handler.onFailure(loginResult, getLoginMessageId(loginResult), exception);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Maps the failure type to a message resource. A null result or null type gives the generic
     * login_error_screen; for example WrongData gives login_wrong_data, and any type not listed
     * falls through to the generic message.
     */
    private static int getLoginMessageId(LoginResult result) {
        if (result == null || result.ResultType == null)
            return R.string.login_error_screen;

        switch (result.ResultType) {
            case NoConfigData:
                return R.string.login_no_config_data;
            case CompanyNameRequired:
                return R.string.login_company_name_required;
            case NoPrivileges:
                return R.string.login_no_privileges;
            case WrongData:
                return R.string.login_wrong_data;
            default:
                return R.string.login_error_screen;
        }
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    public boolean isLoggedIn() {
        // user is set only on a successful login and cleared by logout, so this is true between
        // those two events.
        return user != null;
    }

    /**
     * Forgets the session; the listener hears of it.
     */
    public void logout() {
        // Companies and groups are left as they are; only the session fields and the object list
        // are reset.
        loginModel = null;
        clientApiAddress = null;
        user = null;
        startupParams = null;
        objects = new ClientObjDataExtendedList();
        dataLoaded = false;
        // Listeners are notified after the object list is emptied, so screens that reload see no
        // objects; the session listener is told last.
        notifyDataChanged();
        if (listener != null)
            listener.onLoggedOut();
    }

    public LoginModel getLoginModel() {
        return loginModel;
    }

    /**
     * The client API address the last login ended on.
     */
    public String getRegistrationId() {
        return clientApiAddress;
    }

    public ComboStartupParams getStartupParams() {
        return startupParams;
    }

    public boolean isRentingEnabled() {
        // Both must hold: a session here and a current user reported by SelneRiaEngine.
        return isLoggedIn() && SelneRiaEngine.hasCurrentUser();
    }

    // User

    public ClientUserData getUser() {
        // This getter and the eight that follow all return the same user reference, which is null
        // before a successful login and after logout.
        return user;
    }

    public ClientUserData getCurrentUser() {
        return user;
    }

    public ClientUserData getUserData() {
        return user;
    }

    public ClientUserData getClientData() {
        return user;
    }

    public ClientUserData getCompanyInfo() {
        return user;
    }

    public ClientUserData getLoggedClient() {
        return user;
    }

    public ClientUserData getAccount() {
        return user;
    }

    public ClientUserData getServer() {
        return user;
    }

    public ClientUserData getObjData() {
        return user;
    }

    // Companies and groups

    public void setCompanies(ClientSimpleCompanyDataList companies) {
        // The list is kept by reference, so later changes made by the caller are seen by every
        // getter below.
        this.companies = companies;
    }

    public void setGroups(ClientSimpleGroupDataList groups) {
        this.groups = groups;
    }

    public ClientSimpleCompanyDataList getCompanies() {
        // This getter and the five that follow, getBrands, getCompaniesData, getDataModel,
        // getAccounts and getObjUpdateSource, return the same companies list.
        return companies;
    }

    public ClientSimpleCompanyDataList getBrands() {
        return companies;
    }

    public ClientSimpleCompanyDataList getCompaniesData() {
        return companies;
    }

    public ClientSimpleCompanyDataList getDataModel() {
        return companies;
    }

    public ClientSimpleCompanyDataList getAccounts() {
        return companies;
    }

    public ClientSimpleCompanyDataList getObjUpdateSource() {
        return companies;
    }

    public ClientSimpleGroupDataList getObjUpdateOptions() {
        // Returns the groups list despite the name.
        return groups;
    }

    public ClientSimpleCompanyData getCurrentCompany() {
        // Looks the company up by the signed-in user's CompanyId; gives null while logged out
        // without consulting the list.
        return user != null ? companies.getCompanyData(user.CompanyId) : null;
    }

    // Objects

    public void setObjects(ClientObjDataExtendedList objects) {
        // Marks the data as loaded even when the list given is empty.
        this.objects = objects;
        dataLoaded = true;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public ClientObjDataExtendedList getObjects() {
        // getObjs and getObjList below return this same list.
        return objects;
    }

    public ClientObjDataExtendedList getObjs() {
        return objects;
    }

    public ClientObjDataExtendedList getObjList() {
        return objects;
    }

    public ClientObjDataExtended getObjById(int objId) {
        // Linear scan that returns the first match; for example, with objects whose ObjId values
        // are 3 and 7, asking for 7 returns the second, and asking for 5 returns null.
        for (ClientObjDataExtended obj : objects) {
            if (obj.ObjId == objId)
                return obj;
        }
        return null;
    }

    public ClientObjDataExtended getObj(int objId) {
        // getObj, getObject, getObjectData, getObjectInfo, findObject, getClientObjData and
        // getObjData(int) all delegate here; getObjData(int) differs from getObjData(), which
        // returns the user.
        return getObjById(objId);
    }

    public ClientObjDataExtended getObject(int objId) {
        return getObjById(objId);
    }

    public ClientObjDataExtended getObjectData(int objId) {
        return getObjById(objId);
    }

    public ClientObjDataExtended getObjectInfo(int objId) {
        return getObjById(objId);
    }

    public ClientObjDataExtended findObject(int objId) {
        return getObjById(objId);
    }

    public ClientObjDataExtended getClientObjData(int objId) {
        return getObjById(objId);
    }

    public ClientObjDataExtended getObjData(int objId) {
        return getObjById(objId);
    }

    public ClientObjDataExtended getObjByName(String name, boolean ignoreCase) {
        for (ClientObjDataExtended obj : objects) {
            // Objects without a name are skipped. A null name argument never matches, since equals
            // and equalsIgnoreCase both return false for null. The first match wins.
            if (obj.ObjName != null && (ignoreCase ? obj.ObjName.equalsIgnoreCase(name) : obj.ObjName.equals(name)))
                return obj;
        }
        return null;
    }

    public ClientObjDataExtended getObjByBluetooth(String bluetoothId, boolean ignoreCase) {
        for (ClientObjDataExtended obj : objects) {
            // Same rules as the name lookup, applied to the value returned by getBluetoothID.
            String objBluetoothId = obj.getBluetoothID();
            if (objBluetoothId != null && (ignoreCase ? objBluetoothId.equalsIgnoreCase(bluetoothId) : objBluetoothId.equals(bluetoothId)))
                return obj;
        }
        return null;
    }

    // Data listeners

    public void register(DataListener dataListener) {
        // Equality follows DataListener.equals, so registering the same listener twice keeps one
        // entry.
        if (!dataListeners.contains(dataListener))
            dataListeners.add(dataListener);
    }

    public void unregister(DataListener dataListener) {
        dataListeners.remove(dataListener);
    }

    /**
     * Tells every registered screen that its data is out of date.
     */
    public void notifyDataChanged() {
        // Iterates over a copy, so a listener may register or unregister inside onDataInvalidated
        // without a ConcurrentModificationException.
        for (DataListener dataListener : new ArrayList<>(dataListeners))
            dataListener.onDataInvalidated();
    }

    public void refresh() {
        // Leaves dataLoaded unchanged, unlike refreshObjects.
        notifyDataChanged();
    }

    public void refreshObjects() {
        // Clearing the flag makes isDataLoaded() false until a screen calls setObjects again.
        dataLoaded = false;
        notifyDataChanged();
    }

    // Server work

    public void realizeShipmentItem(int objId, int shipmentId, final RequestCallback callback) {
        // Only a result equal to Boolean.TRUE counts as success; false, null or any other object
        // becomes onError(-1, null), and onFinished follows either outcome. The objId argument is
        // not passed on.
        HistoryTasks.startCheckId(shipmentId, new ResultListener() {
            @Override
            public void onResult(Object result, int code) {
                if (Boolean.TRUE.equals(result))
                    callback.onSuccess(true);
                else
                    callback.onError(-1, null);
                callback.onFinished();
            }
        });
    }

    public void loadSummary(int objId, DateTime startTime, DateTime stopTime, final SummaryCallback callback) {
        // A non-null result is cast to SummaryRow, and a null result reports summary_load_error;
        // the code argument is not examined.
        HistoryTasks.startSummaryRow(objId, startTime, stopTime, new ResultListener() {
            @Override
            public void onResult(Object result, int code) {
                if (result != null)
                    callback.onSuccess((SummaryRow) result);
                else
                    callback.onError(R.string.summary_load_error, null);
                callback.onFinished();
            }
        });
    }

    public void computeRouteAsync(ClientMapPointNavigationRouteExtended.NavServerType navServerType, ClientMapPoint start,
                                  ClientMapPoint stop, ClientMapPointNavigationRouteExtended.TravelMode travelMode,
                                  final RouteCallback callback) {
        // A non-null result is cast to a route; a null result reports -1 with no exception, and
        // onFinished always comes last.
        HistoryTasks.startRouteLoad(navServerType, start, stop, travelMode, new ResultListener() {
            @Override
            public void onResult(Object result, int code) {
                if (result != null)
                    callback.onSuccess((ClientMapPointNavigationRoute) result);
                else
                    callback.onError(-1, null);
                callback.onFinished();
            }
        });
    }

    /**
     * Loads the object's tracks and events for the range, or takes them from HistoryCache.
     */
    public void loadHistory(Activity activity, final ClientObjDataExtended objData, final DateTime startTime,
                            final DateTime stopTime, final boolean useCache, final JoinTracksOptions options,
                            final HistoryCallback callback) {
        // onRange fires first and synchronously, before any data or error, even when the cache
        // answers.
        callback.onRange(startTime, stopTime);

        // The cache is consulted only when useCache is true; a hit is delivered at once and no
        // background task starts.
        final HistoryExtendedData cached = useCache ? HistoryCache.getExtended(objData.ObjId, startTime, stopTime, false) : null;
        if (cached != null) {
            callback.onData(cached);
            callback.onFinished();
            return;
        }

        // doInBackground runs off the main thread; onPostExecute runs on the main thread, so the
        // callbacks there do too.
        new AsyncTask<Void, Void, HistoryExtendedData>() {
            private Exception error = null;

            @Override
            protected HistoryExtendedData doInBackground(Void... voids) {
                try {
                    ArrayList<ClientTrackData> tracks = DataEngine.getTrackData(objData.ObjId, startTime, stopTime, options);
                    ArrayList<ClientSimpleEventData> events = DataEngine.getSimpleEventsForObj(objData.ObjId, startTime, stopTime, 0);
                    // Either list being null gives no history and no exception, so onError then
                    // receives a null exception.
                    if (tracks == null || events == null)
                        return null;
                    return new HistoryExtendedData(objData, startTime, stopTime, tracks, events);
                } catch (Exception ex) {
                    // The exception is kept in a field of the task so that onPostExecute, which
                    // runs later on the main thread, can report it.
                    error = ex;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(HistoryExtendedData history) {
                if (history != null) {
                    // Fresh results are cached with a lifetime argument of 5 * 60 * 1000 = 300000,
                    // i.e. five minutes if counted in milliseconds, so a later call with useCache
                    // can skip the server. Failures are not cached.
                    HistoryCache.putExtended(history, 5 * 60 * 1000L);
                    callback.onData(history);
                } else {
                    callback.onError(R.string.history_load_error, error);
                }
                // As on the cache path, onFinished follows both onData and onError.
                callback.onFinished();
            }
        }.execute();
    }

    /**
     * The common shape that both login overloads adapt their caller's callbacks to.
     */
    private interface LoginResultHandler {
        void onSuccess(ComboStartupParams params);

        void onFailure(LoginResult result, int messageId, Exception exception);
    }

    /**
     * The application object: where to sign in and which screen signs in.
     */
    public interface AppHost {
        /**
         * Passed to DataEngine.loginExtended as the domain to sign in against.
         */
        String getDomain();

        Class<? extends BaseLoginActivity> getLoginActivity();
    }

    /**
     * Hears of the session starting and ending.
     */
    public interface Listener {
        /**
         * onRegistered fires after a successful login has set the session; onLoggedOut fires at
         * the end of logout.
         */
        void onRegistered();

        void onLoggedOut();
    }

    public interface DataListener {
        /**
         * Called from notifyDataChanged on logout, refresh and refreshObjects; a screen should
         * reload what it shows.
         */
        void onDataInvalidated();
    }

    public interface LoginCallbacks {
        /**
         * Returning false from acceptUserData is what the privilege check passes on to
         * loginExtended.
         */
        boolean acceptUserData(ClientUserData data);

        void onLoginSuccess(ComboStartupParams data, boolean fromCache);

        void onLoginError(LoginResult result, int messageId, Exception exception);
    }

    public interface LoginCallback {
        /**
         * In the shown code isCached is always passed as false.
         */
        void onLoginSucceeded(ComboStartupParams comboStartupParams, boolean isCached);

        void onLoginFailed(LoginResult loginResult, int status, Exception exception);

        boolean onUserDataReceived(ClientUserData userData);
    }

    public interface RequestCallback {
        /**
         * onFinished follows both onSuccess and onError.
         */
        void onSuccess(Boolean success);

        void onError(int errorCode, Exception ex);

        void onFinished();
    }

    public interface SummaryCallback {
        void onSuccess(SummaryRow row);

        /**
         * errorMessageId is a string resource, summary_load_error in the shown code.
         */
        void onError(int errorMessageId, Exception ex);

        void onFinished();
    }

    public interface RouteCallback {
        void onSuccess(ClientMapPointNavigationRoute route);

        /**
         * The shown code reports errors with code -1 and a null exception.
         */
        void onError(int code, Exception ex);

        void onFinished();
    }

    public interface HistoryCallback {
        void onRange(DateTime rangeStart, DateTime rangeStop);

        void onData(HistoryExtendedData data);

        /**
         * wrapperId is a string resource, history_load_error in the shown code; ex may be null.
         */
        void onError(int wrapperId, Exception ex);

        void onFinished();
    }
}
