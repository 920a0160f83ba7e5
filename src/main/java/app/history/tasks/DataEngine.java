/*
 * Wraps a remote client web API in static helper methods built on OkHttp. init must run first: it
 * builds the two HTTP clients (default and short timeout) and stores the error handler and the
 * session flag that every request reads. loginExtended then sets the API addresses, the config and
 * the credentials that later calls send as Basic auth. Each endpoint method builds a query string,
 * optionally starting with a generated session id, and sends it through getWithLogin, post,
 * postObject or postWithLogin, which all funnel into execute. The JSON response is deserialized
 * through JsonUtils, and failures go to errorHandler or the log while a default value is returned.
 */
package app.history.tasks;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.joda.time.DateTime;

import app.base.lib.core.errors.ErrorCode;
import app.base.lib.core.exceptions.EngineRestartException;

import app.combo.repository.ComboRepository;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.garbevio.m.comboclientmobile.engine.ErrorHandler;
import pl.garbevio.m.comboclientmobile.engine.auth.PrivilegeChecker;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRoute;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientStartupData;
import pl.garbevio.m.comboclientmobile.model.ClientTrackData;
import pl.garbevio.m.comboclientmobile.model.ConfigData;
import pl.garbevio.m.comboclientmobile.model.DbEventData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.JoinTracksOptions;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.model.LoginModelExtended;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ReportType;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;
import pl.garbevio.m.comboclientmobile.model.TrackSection;
import pl.garbevio.m.comboclientmobile.model.ValidateUserResult;
import pl.garbevio.m.comboclientmobile.tools.DateTools;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

/**
 * Every member is static, so the class acts as one process-wide client: a second login or init
 * call overwrites the addresses, credentials and clients that all callers share.
 */
public class DataEngine {

    /**
     * Read only inside init, so a changed value takes effect for the default client the next time
     * init runs.
     */
    public static int defaultTimeoutSeconds = 60;
    /**
     * Applied only to shortTimeoutHttpClient, which execute picks when a caller passes
     * shortTimeout = true, as requestLoginExtended does when its fast flag is set.
     */
    public static int shortTimeoutSeconds = 10;

    /**
     * When non-null, these four values are sent as the User-Agent, X-System, X-Application and
     * X-Phone headers by execute. uploadFile sends only userAgent. Each value is first passed
     * through stripDiacritics and then has any remaining non-ASCII characters removed.
     */
    public static String userAgent = null;
    public static String applicationName = null;
    public static String phoneName = null;
    public static String systemName = null;

    /**
     * Assigned by setLoginState to the caller's object. loginExtended can later replace its user,
     * company and password with a token. buildBasicAuth reads it for every authenticated call.
     */
    protected static LoginModel loginModel;
    /**
     * clientApiAddress first takes the value passed to loginExtended and is replaced by the
     * config's address once config data with addresses is loaded. The shipments and rules
     * addresses are set only in that case and otherwise keep their previous value.
     */
    private static String clientApiAddress, shipmentsApiAddress, rulesApiAddress;
    /**
     * Created lazily by getSessionId and cleared by setLoginState, so each login starts a new
     * random id.
     */
    private static String sessionId = null;
    protected static ConfigData configData;
    protected static ErrorHandler errorHandler;
    /**
     * When true, request methods put "sid=<uuid>" at the start of their query strings.
     */
    private static boolean sessionEnabled;
    private static OkHttpClient httpClient = null;
    private static OkHttpClient shortTimeoutHttpClient = null;
    /**
     * Media type for every JSON request body built in execute.
     */
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    /**
     * The map's keys and values are passed to CertificatePinner.Builder.add as host patterns and
     * pins. Each value in a key's list becomes one pin for that host. A null map yields a pinner
     * with no pins.
     */
    public static void init(HashMap<String, ArrayList<String>> headers, ErrorHandler errorHandler, boolean sessionEnabled) {
        CertificatePinner.Builder headersBuilder = new CertificatePinner.Builder();
        if (headers != null) {
            Iterator<String> keyIterator = headers.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                Iterator<String> iterator = headers.get(key).iterator();
                while (iterator.hasNext()) {
                    String value = iterator.next();
                    headersBuilder.add(key, value);
                }
            }
        }
        // The default client uses defaultTimeoutSeconds for all four timeouts. It retries failed
        // connections and applies the pinner built above.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .callTimeout(defaultTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(defaultTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(defaultTimeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(defaultTimeoutSeconds, TimeUnit.SECONDS)
                .certificatePinner(headersBuilder.build())
                .retryOnConnectionFailure(true);
        httpClient = clientBuilder.build();

        // Derived through newBuilder, so the short-timeout client keeps the pinner and retry
        // setting and shares the default client's connection pool. Only the four timeouts differ.
        OkHttpClient.Builder shortTimeoutClientBuilder = httpClient.newBuilder()
                .callTimeout(shortTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(shortTimeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(shortTimeoutSeconds, TimeUnit.SECONDS)
                .connectTimeout(shortTimeoutSeconds, TimeUnit.SECONDS);
        shortTimeoutHttpClient = shortTimeoutClientBuilder.build();

        // Stored last. A request made before init finishes would find these fields still null.
        DataEngine.errorHandler = errorHandler;
        DataEngine.sessionEnabled = sessionEnabled;
    }

    /**
     * Requests a guid for objId from getSignalObjGuid. Like the other guid and lock methods below,
     * it returns null and reports to errorHandler when the call or parsing fails.
     */
    protected static String getSignalObjGuid(int objId) {
        String result = null;
        try {
            // With a session the query becomes "sid=<uuid>&objId=42" for objId 42. Without one, it
            // is just "&objId=42".
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + String.valueOf(objId);
            // postWithLogin sends an empty JSON body with the Basic auth header built from
            // loginModel. The response is a JSON string literal, which deserializeByType turns
            // into a plain Java String.
            String resultJson = postWithLogin(clientApiAddress + "/client/getSignalObjGuid?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.CAR_CONTROL);
        }
        return result;
    }

    protected static boolean generateReport(int objId, ReportType type, String groupByObjStr, Date dateFrom, Date dateTo, int driverId) {
        throw new RuntimeException("Brak stosownej metody web api, która należałoby tu wywołać");
    }

    /**
     * Same request shape as getSignalObjGuid, against the getStarterLockOffGuid endpoint.
     */
    protected static String getStarterLockOffGuid(int objId) {
        String result = null;
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + String.valueOf(objId);
            String resultJson = postWithLogin(clientApiAddress + "/client/getStarterLockOffGuid?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.CAR_CONTROL);
        }
        return result;
    }

    /**
     * Same request shape as getSignalObjGuid, against the getStarterLockOnGuid endpoint.
     */
    protected static String getStarterLockOnGuid(int objId) {
        String result = null;
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + String.valueOf(objId);
            String resultJson = postWithLogin(clientApiAddress + "/client/getStarterLockOnGuid?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.CAR_CONTROL);
        }
        return result;
    }

    /**
     * Same request shape as getSignalObjGuid, against the getOpenLocksObjGuid endpoint.
     */
    protected static String getOpenLocksObjGuid(int objId) {
        String result = null;
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + String.valueOf(objId);
            String resultJson = postWithLogin(clientApiAddress + "/client/getOpenLocksObjGuid?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.CAR_CONTROL);
        }
        return result;
    }

    /**
     * Same request shape as getSignalObjGuid, against the getOpenLocksAndStarterLockOffObjGuid
     * endpoint.
     */
    protected static String getOpenLocksAndStarterLockOffObjGuid(int objId) {
        String result = null;
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + String.valueOf(objId);
            String resultJson = postWithLogin(clientApiAddress + "/client/getOpenLocksAndStarterLockOffObjGuid?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.CAR_CONTROL);
        }
        return result;
    }

    /**
     * Queries the lock state for a guid and returns false whenever the call fails.
     */
    protected static boolean isObjLocksClosed(String guid) {
        boolean result = false;
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            // The guid is appended to the query exactly as given.
            overload += "&guid=" + guid;
            String resultJson = postWithLogin(clientApiAddress + "/client/isObjLocksClosed?" + overload, null, null, false);
            // The deserialized Boolean is unboxed into the boolean result. If the JSON yields
            // null, the unboxing throws, the general catch reports it, and false is returned.
            result = deserializeByType(resultJson, new TypeToken<Boolean>() {
            }.getType());

        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.CAR_CONTROL);
        }
        return result;
    }

    /**
     * Mirror of isObjLocksClosed against isObjLocksOpened, with the same false-on-failure result.
     */
    protected static boolean isObjLocksOpened(String guid) {
        boolean result = false;
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&guid=" + guid;
            String resultJson = postWithLogin(clientApiAddress + "/client/isObjLocksOpened?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<Boolean>() {
            }.getType());

        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.CAR_CONTROL);
        }
        return result;
    }

    /**
     * Unlike the other guid requests, this one also sends the guid argument as the "command" query
     * parameter next to objId.
     */
    protected static String getCarControlCommandGuid(int objId, String guid) {
        String result = null;
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + String.valueOf(objId) + "&command=" + guid;
            String resultJson = postWithLogin(clientApiAddress + "/client/getCarControlCommandGuid?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<String>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.CAR_CONTROL);
        }
        return result;
    }

    /**
     * Same request shape as getSignalObjGuid, against the getCloseObjLocksGuid endpoint.
     */
    protected static String getCloseObjLocksGuid(int objId) {
        String result = null;
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + String.valueOf(objId);
            String resultJson = postWithLogin(clientApiAddress + "/client/getCloseObjLocksGuid?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<String>() {
            }.getType());

        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.CAR_CONTROL);
        }
        return result;
    }


    /**
     * Fetches per-day history data for one object between the two dates. When getAsOneDay is true,
     * that flag is sent to the server as the literal "true".
     */
    protected static ArrayList<HistoryDayData> getDaysWithDistance(int objId, DateTime startDate, DateTime endDate, boolean getAsOneDay) {

        // Starts as an empty list, so a thrown exception returns empty rather than null. The
        // deserialized value replaces it on success.
        ArrayList<HistoryDayData> result = new ArrayList<HistoryDayData>();
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            // Both dates are formatted by DateTools, and the device time zone id is sent with them
            // so the server can work out day boundaries in local time.
            overload += "&objId=" + objId +
                    "&startDate=" + DateTools.formatDate(startDate) +
                    "&stopDate=" + DateTools.formatDate(endDate) +
                    "&getAsOneDay=" + getAsOneDay +
                    "&timeZoneId=" + DateTools.getTimeZoneId();
            // Wall-clock timing around the call and the parse, written to the debug log only.
            long time = System.currentTimeMillis();
            String resultJson = postWithLogin(clientApiAddress + "/client/getDaysWithDistance?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<ArrayList<HistoryDayData>>() {
            }.getType());
            Log.d("History", "getDaysWithDistance: " + Long.toString(System.currentTimeMillis() - time) + " ms");
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.DATA);
        }
        return result;
    }

    public static String getClientApiAddress() {
        return clientApiAddress;
    }

    /**
     * Creates a random UUID on first use and reuses it until setLoginState clears it.
     */
    protected static String getSessionId() {
        if (sessionId != null) {
            return sessionId;
        } else {
            sessionId = UUID.randomUUID().toString();
            return sessionId;
        }
    }

    /**
     * Fetches up to rowsNumber records for objId newer than changeId. It returns null on any
     * failure, including an engine-restart signal.
     */
    public static ArrayList<ClientRecData> getLastObjRecData(int objId, long changeId, int rowsNumber) {
        ArrayList<ClientRecData> result = null;

        try {
            // Unlike the other methods, the separator is placed after the sid here, so the query
            // has no leading "&" whether or not sessions are enabled.
            String overload = sessionEnabled ? "sid=" + getSessionId() + "&" : "";
            overload += "changeId=" + changeId +
                    "&maxRows=" + rowsNumber +
                    "&objId=" + objId +
                    "&objSharingTypeMask=" + ObjSharingType.getAllMask();
            String resultJson = postWithLogin(clientApiAddress + "/client/GetLastObjRecData?" + overload, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<ArrayList<ClientRecData>>() {
            }.getType());

        } catch (EngineRestartException e) {
            // Catched here to leave result as null
        } catch (Exception ex) {
            // Failures here go only to the log, not to errorHandler.
            Log.e("DataEngine", ex.toString());
        }
        return result;
    }

    /**
     * Removes a shipment through a GET on the shipments API. The shipment id is the last path
     * segment.
     */
    protected static boolean removeShipment(int shipmentId) {
        Boolean result = false;
        try {
            String resultJson = getWithLogin(shipmentsApiAddress + "/shipments/removeShipment/" + shipmentId, null, null, false);
            result = deserializeByType(resultJson, new TypeToken<Boolean>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.REMOVE_SHIPMENT);
        }
        // result is a boxed Boolean, so the null check keeps a null deserialization from throwing
        // on unboxing and turns it into false.
        return result != null && result;
    }

    public static ArrayList<ShipmentItem> getShipmentItemsByIds(List<Integer> itmIds) {
        ArrayList<ShipmentItem> result = null;

        try {
            // Formatting the two false values produces the path
            // "/shipments/getShipmentItemsByIds/false/false".
            String endPointApi = String.format(Locale.getDefault(), "/shipments/getShipmentItemsByIds/%s/%s", false, false);
            // The id list is sent as a JSON array body, for example "[3,5]" for ids 3 and 5.
            String jsonStr = toJson(itmIds);
            String resultJson = post(shipmentsApiAddress + endPointApi, jsonStr, buildBasicAuth(loginModel), null, null, false);
            result = deserializeByType(resultJson, new TypeToken<ArrayList<ShipmentItem>>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.SHIPMENT_ITEMS);
        }
        return result;
    }

    public static String toJson(Object obj) {
        return JsonUtils.toJson(obj);
    }

    public static <T> T deserializeByType(String json, Type typeOfT) {
        return JsonUtils.fromJsonType(json, typeOfT);
    }

    public static <T> T deserializeByClass(String json, Class<T> cls) {
        return JsonUtils.fromJson(json, cls);
    }

    /**
     * Reads the whole stream as characters in chunks of up to 1,000,000 until read returns -1. It
     * uses the platform default charset and leaves closing the stream to the caller.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        // available() is only an estimate of readable bytes and serves here as the builder's
        // starting capacity. The builder still grows as needed.
        StringBuilder builder = new StringBuilder(inputStream.available());
        char[] buffer = new char[1000000];
        int read;
        while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }

    /**
     * Maps the Polish letters with diacritics to their ASCII base letters so the later non-ASCII
     * filter keeps a readable word. For example, "żółw" becomes "zolw", whereas the filter alone
     * would leave "w".
     */
    private static String stripDiacritics(String word)
    {
        String strippedPart = word;
        strippedPart = strippedPart.replace("ą", "a");
        strippedPart = strippedPart.replace("Ą", "A");
        strippedPart = strippedPart.replace("ć", "c");
        strippedPart = strippedPart.replace("Ć", "C");
        strippedPart = strippedPart.replace("ę", "e");
        strippedPart = strippedPart.replace("Ę", "E");
        strippedPart = strippedPart.replace("ł", "l");
        strippedPart = strippedPart.replace("Ł", "L");
        strippedPart = strippedPart.replace("ń", "n");
        strippedPart = strippedPart.replace("Ń", "N");
        strippedPart = strippedPart.replace("ó", "o");
        strippedPart = strippedPart.replace("Ó", "O");
        strippedPart = strippedPart.replace("ś", "s");
        strippedPart = strippedPart.replace("Ś", "S");
        strippedPart = strippedPart.replace("ź", "z");
        strippedPart = strippedPart.replace("Ź", "Z");
        strippedPart = strippedPart.replace("ż", "z");
        strippedPart = strippedPart.replace("Ż", "Z");

        return strippedPart;
    }

    /**
     * Plain GET with a caller-supplied Authorization value. No body is built for GET in execute.
     */
    public static String getWithAuthorization(String apiAdressWithParameters, String authorization, HashMap<String, String> headers, HashMap<Integer, String> errorMessages, boolean shortTimeout) throws EngineRestartException, IOException {
        String result = execute(apiAdressWithParameters, null, authorization, HttpMethod.GET, null, headers, errorMessages, shortTimeout);
        return result;
    }

    /**
     * GET authenticated with the current loginModel credentials.
     */
    public static String getWithLogin(String apiAdressWithParameters, HashMap<String, String> headers, HashMap<Integer, String> errorMessages, boolean shortTimeout) throws EngineRestartException, IOException {
        String result = getWithAuthorization(apiAdressWithParameters, buildBasicAuth(loginModel), headers, errorMessages, shortTimeout);
        return result;
    }

    /**
     * POST with a string body. A null requestJson becomes an empty body in execute.
     */
    public static String post(String apiAdressWithParameters, String requestJson, String authorization, HashMap<String, String> headers, HashMap<Integer, String> errorMessages, boolean shortTimeout) throws EngineRestartException, IOException {

        String result = execute(apiAdressWithParameters, null, authorization, HttpMethod.POST, requestJson, headers, errorMessages, shortTimeout);
        return result;
    }

    /**
     * PATCH with a string body. Body handling is the same as for post.
     */
    public static String patch(String apiAdressWithParameters, String requestJson, String authorization, HashMap<String, String> headers, HashMap<Integer, String> errorMessages, boolean shortTimeout) throws EngineRestartException, IOException {

        String result = execute(apiAdressWithParameters, null, authorization, HttpMethod.PATCH, requestJson, headers, errorMessages, shortTimeout);
        return result;
    }

    /**
     * POST whose body is the JSONObject's text. In execute the object takes precedence over any
     * string body.
     */
    public static String postObject(String apiAdressWithParameters, JSONObject requestObject, String authorization, HashMap<String, String> headers, HashMap<Integer, String> errorMessages, boolean shortTimeout) throws EngineRestartException, IOException {

        String result = execute(apiAdressWithParameters, requestObject, authorization, HttpMethod.POST, null, headers, errorMessages, shortTimeout);
        return result;
    }

    /**
     * Authenticated POST with an empty body. Every parameter of these endpoints travels in the URL
     * query.
     */
    public static String postWithLogin(String apiAdressWithParameters, HashMap<String, String> headers, HashMap<Integer, String> errorMessages, boolean shortTimeout) throws EngineRestartException, IOException {
        String result = post(apiAdressWithParameters, "", buildBasicAuth(loginModel), headers, errorMessages, shortTimeout);
        return result;
    }

    public enum HttpMethod {
        GET,
        POST,
        PATCH
    }

    /**
     * Single path for every JSON request. It builds the body and headers, picks a client and runs
     * the call synchronously. It returns the body on success, the caller's mapped message for the
     * status code on failure, or null.
     */
    private static String execute(String apiAdressWithParameters, JSONObject jsonObject, String authorization, HttpMethod method, String requestJson, HashMap<String, String> headers, HashMap<Integer, String> errorMessages, boolean shortTimeout) throws EngineRestartException, IOException {
        Request.Builder requestBuilder = new Request.Builder().url(apiAdressWithParameters);

        if (method == HttpMethod.POST || method == HttpMethod.PATCH) {
            // Body precedence: jsonObject text, then requestJson, then an empty string, so POST
            // and PATCH always carry a body.
            String json = (jsonObject != null) ? jsonObject.toString() : (requestJson != null) ? requestJson : null;
            RequestBody body = RequestBody.create(jsonMediaType, json != null ? json : "");
            if (method == HttpMethod.POST) {
                requestBuilder.post(body);
            } else if (method == HttpMethod.PATCH) {
                requestBuilder.patch(body);
            }
        }

        Map<String, String> headersMap = new HashMap<>();
        // Set first, so a caller header with the same key replaces it.
        headersMap.put("Content-Type", "application/json; charset=UTF-8");

        if (userAgent != null) {
            // The system http.agent property and the app's userAgent are joined with ", ".
            // Non-ASCII characters are removed because OkHttp's Headers rejects header values
            // containing them and would throw.
            headersMap.put("User-Agent", (System.getProperty("http.agent") + ", " + stripDiacritics(userAgent)).replaceAll("[^\\p{ASCII}]", ""));
        }
        if (systemName != null) {
            headersMap.put("X-System", stripDiacritics(systemName).replaceAll("[^\\p{ASCII}]", ""));
        }
        if (applicationName != null) {
            headersMap.put("X-Application", stripDiacritics(applicationName).replaceAll("[^\\p{ASCII}]", ""));
        }
        if (phoneName != null) {
            headersMap.put("X-Phone", stripDiacritics(phoneName).replaceAll("[^\\p{ASCII}]", ""));
        }
        if (headers != null) {
            Iterator<String> keyIterator = headers.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                // Caller headers overwrite earlier entries with the same key. A null value is sent
                // as an empty header.
                headersMap.put(key, (headers.get(key) != null) ? stripDiacritics(headers.get(key)).replaceAll("[^\\p{ASCII}]", "") : "");
            }
        }
        // Added after the caller's headers, so a non-null authorization always wins over an
        // "Authorization" entry in headers.
        if (authorization != null) {
            headersMap.put("Authorization", authorization);
        }

        // headers() replaces every header on the builder with this map. Content-Type is therefore
        // sent as set here, next to the body's own media type.
        Headers mHeaders = Headers.of(headersMap);
        requestBuilder.headers(mHeaders);
        Request request = requestBuilder.build();
        OkHttpClient client = null;

        // shortTimeout chooses between the two clients built in init. Both share the same pinning.
        if (shortTimeout) {
            client = shortTimeoutHttpClient;
        } else {
            client = httpClient;
        }

        // Blocking call. On Android it has to run off the main thread, which throws
        // NetworkOnMainThreadException for network access.
        Response response = client.newCall(request).execute();

        if (response.isSuccessful() && response.body() != null) {
            // string() reads the whole body and closes it, so this branch needs no separate close.
            String responseData = response.body().string();
            // Both strings are upper-cased, so the endpoint match ignores case. It matches
            // "/client/GetLastObjRecData" as used by getLastObjRecData.
            if (apiAdressWithParameters.toUpperCase().contains("getLastObjRecData".toUpperCase())) {
                if (responseData.contains("engine restart request")) {
                    Log.d("DataEngine", "engine restart request");
                    throw new EngineRestartException();
                }
            }
            // Each successful response sets NetworkMonitor to enabled.
            NetworkMonitor.setEnabled(true);
            return responseData;
        } else if (errorMessages != null) {
            response.close();
            // For example, with errorMessages {404: "not found"} a 404 returns "not found", while
            // a 500 returns null because the code is not mapped.
            String errorStr = errorMessages.get(response.code());
            return errorStr;
        }

        // Reached for a failed status without errorMessages, or for a success without a body.
        // Callers then pass null on to deserialization.
        response.close();
        return null;
    }

    /**
     * Called at the start of every login. Clearing sessionId makes the next request generate a
     * fresh session id.
     */
    private static void setLoginState(String clientApiAddress, LoginModel loginModel) {
        DataEngine.clientApiAddress = clientApiAddress;
        DataEngine.loginModel = loginModel;
        sessionId = null;
    }

    /**
     * Logs in in stages. It loads config data from ComboRepository or, on a cache miss, from the
     * server. It then switches to the configured API addresses and posts the extended login. It
     * maps the outcome to a ValidateUserResult. Each failure path sets LoginOK to false with a
     * distinct ResultType, and any exception yields ServerOrConnectionError.
     */
    public static LoginResult loginExtended(String clientApiAddress, LoginModelExtended loginModel, boolean fast, PrivilegeChecker privilegeChecker) {
        setLoginState(clientApiAddress, loginModel);
        LoginResult result = null;
        Long startTime = new java.util.Date().getTime();
        result = new LoginResult();

        try {
            ComboRepository comboRepository = ComboRepository.INSTANCE;
            // The cache is keyed by the company string of the model just stored by setLoginState.
            configData = comboRepository.getConfig(DataEngine.loginModel.CompanyString);
            if (configData == null) {
                // On a cache miss the config is fetched from the address passed to this method,
                // since the configured addresses are not known yet. Only a non-null result is
                // saved.
                configData = getConfigData();
                if (configData != null) {
                    comboRepository.saveConfig(configData);
                }
                Log.i("DataEngine_login", "getConfigData: " + (new java.util.Date().getTime() - startTime) + "ms");
            }

            if (configData == null) {
                result.LoginOK = false;
                result.ResultType = ValidateUserResult.NoConfigData;
            } else if (configData.CompanyName == null) {
                result.LoginOK = false;
                result.ResultType = ValidateUserResult.CompanyNameRequired;
            } else {
                // The configured addresses replace the login address only when the config lists
                // any. Otherwise the client address stays the one passed in, and the shipments and
                // rules addresses keep whatever value they had before.
                if (configData.Addresses.size() > 0) {
                    DataEngine.clientApiAddress = DataEngine.configData.getClientWebApiAddress();
                    DataEngine.shipmentsApiAddress = DataEngine.configData.getShipmentsWebApiAddress();
                    DataEngine.rulesApiAddress = DataEngine.configData.getRulesWebApiAddress();
                }
                // fast selects the short-timeout client for this call only.
                result.clientStartupData = requestLoginExtended(loginModel, fast);

                // DataEngine.loginModel is the same object the caller passed. After a token login,
                // its company and user become the foreign names and its password becomes the
                // token, so later Basic auth headers carry the token. The caller's object changes
                // as well.
                if (result.clientStartupData != null && !TextUtils.isEmpty(result.clientStartupData.Token)) {
                    DataEngine.loginModel.CompanyString = loginModel.ForeignCompanyName;
                    DataEngine.loginModel.UserString = loginModel.ForeignUserName;
                    DataEngine.loginModel.Password = result.clientStartupData.Token;
                    DataEngine.loginModel.ForeignUserName = null;
                    DataEngine.loginModel.ForeignCompanyName = null;
                }

                Log.i("DataEngine_login", "loginExtended - all: " + (new java.util.Date().getTime() - startTime) + "ms");

                // Order of checks: no startup data gives ServerOrConnectionError, no user data
                // gives WrongData, and failing privilegeChecker gives NoPrivileges. Only data that
                // passes all three gives OK.
                if (result.clientStartupData != null) {
                    if (result.clientStartupData.UserData != null) {
                        if (privilegeChecker.hasPrivileges(result.clientStartupData.UserData)) {
                            result.LoginOK = true;
                            result.ResultType = ValidateUserResult.OK;
                        } else {
                            result.LoginOK = false;
                            result.ResultType = ValidateUserResult.NoPrivileges;
                        }
                    } else {
                        result.LoginOK = false;
                        result.ResultType = ValidateUserResult.WrongData;
                    }
                } else {
                    result.LoginOK = false;
                    result.ResultType = ValidateUserResult.ServerOrConnectionError;
                }
            }
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.LOGIN);
            result.LoginOK = false;
            result.ResultType = ValidateUserResult.ServerOrConnectionError;
        }

        return result;
    }

    /**
     * Builds "company+user:password", or "user:password" when the company is null or empty, and
     * Base64-encodes it. For company "c1", user "u1" and password "p1", the encoded text is
     * "c1+u1:p1".
     */
    public static String buildBasicAuth(LoginModel loginModel) {
        String company = (loginModel.CompanyString != null && !loginModel.CompanyString.isEmpty()) ? loginModel.CompanyString + "+" : "";
        String to64 = company + loginModel.UserString + ":" + loginModel.Password;
        // Base64.DEFAULT wraps output with line breaks. Removing "\n" keeps the header on one
        // line. The bytes come from the platform default charset.
        return "Basic " + new String(Base64.encode(to64.getBytes(), Base64.DEFAULT)).replace("\n", "");
    }

    /**
     * Sends the whole login model as the JSON body with no Authorization header. Failures other
     * than an unknown host are swallowed and return null, which loginExtended reports as
     * ServerOrConnectionError.
     */
    protected static ClientStartupData requestLoginExtended(LoginModel loginModel, boolean fast) {
        ClientStartupData result = null;
        try {
            String jsonStr = toJson(loginModel);
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            long time = new java.util.Date().getTime();
            // fast is passed as shortTimeout, so a fast login fails sooner on a slow network.
            String json = post(clientApiAddress + "/client/loginExtended?" + overload, jsonStr, null, null, null, fast);
            Log.i("DataEngine_login", "loginExtended - api: " + (new java.util.Date().getTime() - time) + "ms");
            Type typeToken = new TypeToken<ClientStartupData>() {
            }.getType();
            time = new java.util.Date().getTime();
            result = deserializeByType(json, typeToken);
            Log.i("DataEngine_login", "loginExtended - deserialization: " + (new java.util.Date().getTime() - time) + "ms");
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Posts the login model as JSON to getConfigData with no auth header and no session id. It
     * returns null on any failure after reporting it.
     */
    protected static ConfigData getConfigData() {
        ConfigData result = null;
        try {
            String jsonStr = toJson(loginModel);
            long time = new java.util.Date().getTime();
            String json = post(clientApiAddress + "/client/getConfigData", jsonStr, null, null, null, false);
            Log.i("getConfigData", "getConfigData - api call (stream): " + (new java.util.Date().getTime() - time) + " ms");
            Type typeToken = new TypeToken<ConfigData>() {
            }.getType();
            time = new java.util.Date().getTime();
            result = deserializeByType(json, typeToken);
            Log.i("getConfigData", "getConfigData - DeserializeJson: " + (new java.util.Date().getTime() - time) + " ms");
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.DATA);
            result = null;
        }
        return result;
    }

    /**
     * Builds "lat;lng;" for a single point and returns the first decoded address, or null when
     * nothing is decoded.
     */
    protected static String geoDecodeFirst(String latitude, String longitude) {
        String result = null;
        ArrayList<String> address = geoDecode(latitude + ";" + longitude + ";");
        if (address != null && address.size() > 0) {
            result = address.get(0);
        }
        return result;
    }

    /**
     * Sends the semicolon-separated coordinates as a JSON string body. It expects a JSON string
     * reply holding addresses separated by ";".
     */
    private static ArrayList<String> geoDecode(String localizationStr) {
        ArrayList<String> result = null;
        try {
            String resultJson = post(clientApiAddress + "/client/geoDecode?" + (sessionEnabled ? "sid=" + getSessionId() : ""), (localizationStr != null) ? toJson(localizationStr):null, buildBasicAuth(loginModel), null, null, false);
            Type typeToken = new TypeToken<String>() {}.getType();

            if(resultJson != null) {
                // An empty reply skips deserialization. The split below then yields a single empty
                // string, so geoDecodeFirst returns "" instead of null.
                if(!TextUtils.isEmpty(resultJson)) {
                    resultJson = deserializeByType(resultJson, typeToken);
                }
            } else {
                return null;
            }

            // Commas gain a following space, and split drops trailing empty parts. For example,
            // the reply "A,B;C,D;" becomes ["A, B", "C, D"].
            result = new ArrayList<String>(Arrays.asList(resultJson.replace(",", ", ").split(";")));
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.DATA);
            result = null;
        }
        return result;
    }

    /**
     * Each pair contributes "second;first;", the reverse of its field order. Pair(20, 50) becomes
     * "50;20;". An empty list sends an empty string.
     */
    public static ArrayList<String> geoDecodePairs(ArrayList<Pair<Integer, Integer>> latlng) {
        String localizationStr = "";
        Iterator<Pair<Integer, Integer>> it = latlng.iterator();
        while (it.hasNext()) {
            Pair<Integer, Integer> pair = it.next();
            localizationStr += pair.second + ";" + pair.first + ";";
        }
        ArrayList<String> result = geoDecode(localizationStr);
        return result;
    }

    /**
     * Fetches simple events for one object within the date range, in the device's time zone. It
     * returns an empty list if the call throws.
     */
    public static ArrayList<ClientSimpleEventData> getSimpleEventsForObj(int objId, DateTime startDate, DateTime stopDate, int historyId) {
        ArrayList<ClientSimpleEventData> result = new ArrayList<ClientSimpleEventData>();
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + objId +
                    "&startDate=" + DateTools.formatDate(startDate) +
                    "&stopDate=" + DateTools.formatDate(stopDate) +
                    "&timeZoneId=" + DateTools.getTimeZoneId();
            long time = System.currentTimeMillis();
            String json = postWithLogin(clientApiAddress + "/client/getSimpleEventsObj?" + overload, null, null, false);
            Log.d("History", "---GetSimpleEventsForObj(API-call): " + Long.toString(System.currentTimeMillis() - time) + " ms");

            time = System.currentTimeMillis();
            result = deserializeByType(json, new TypeToken<ArrayList<ClientSimpleEventData>>() {
            }.getType());
            Log.d("History", "---GetSimpleEventsForObj(deserialization): " + Long.toString(System.currentTimeMillis() - time) + " ms");

        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.DATA);
        }

        return result;
    }

    /**
     * Posts the id list as a JSON array to the rules API. That address is set only when login
     * loaded config addresses.
     */
    public static ArrayList<DbEventData> getRulesByIds(ArrayList<Integer> rulesIds) {
        ArrayList<DbEventData> result = null;

        try {
            Log.d("DataEngine", "getRuleById Start");
            String suffix = "/rules/rulesbyids";
            String jsonStr = toJson(rulesIds);
            long time = System.currentTimeMillis();
            String resultJson = post(rulesApiAddress + suffix, jsonStr, buildBasicAuth(loginModel), null, null, false);
            Log.d("History", "---GetRulesByIds(KO-call): " + Long.toString(System.currentTimeMillis() - time) + " ms");

            time = System.currentTimeMillis();
            Log.d("DataEngine", "getRuleById Gson().fromJson Start");
            result = deserializeByType(resultJson, new TypeToken<ArrayList<DbEventData>>() {
            }.getType());
            Log.d("History", "---GetRulesByIds(deserialization): " + Long.toString(System.currentTimeMillis() - time) + " ms");
            Log.d("DataEngine", "getRuleById End.");
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.RULES);
        }
        return result;
    }

    /**
     * Fetches every simple event in the range, then keeps only those changed after lastChange.
     * objMaskInfo is sent as the newEventRecChangeId parameter.
     */
    public static ArrayList<ClientSimpleEventData> getAllSimpleEvents(DateTime startDate, DateTime stopDate, long objMaskInfo, DateTime lastChange) {
        ArrayList<ClientSimpleEventData> result = new ArrayList<ClientSimpleEventData>();
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&startDate=" + DateTools.formatDate(startDate) +
                    "&stopDate=" + DateTools.formatDate(stopDate) +
                    "&timeZoneId=" + DateTools.getTimeZoneId() +
                    "&newEventRecChangeId=" + objMaskInfo +
                    "&lastChange=" + DateTools.formatDate(lastChange);
            // All failures, including a connection failure, are only logged, and the list as it
            // stands at that point is returned.
            String json = postWithLogin(clientApiAddress + "/client/getAllSimpleEvents?" + overload, null, null, false);
            result = deserializeByType(json, new TypeToken<ArrayList<ClientSimpleEventData>>() {
            }.getType());

            // Entries for which lastChange.isBefore(...) is false are dropped. The i-- makes the loop
            // look again at the slot the next element shifted into, so consecutive removals are
            // not skipped.
            for (int i = 0; i < result.size(); i++) {
                if (lastChange.isBefore(result.get(i).LastChange) == false) {
                    result.remove(i);
                    i--;
                }
            }

        } catch (Exception ex) {
            Log.e("DataEngine", ex.toString());
        }
        return result;
    }

    /**
     * Fetches track sections for one object. joinTracksOptions, when given, is sent as the JSON
     * body. Otherwise the body is empty.
     */
    public static ArrayList<TrackSection> getTrackSections(int objId, DateTime startDate, DateTime stopDate, JoinTracksOptions joinTracksOptions) {

        ArrayList<TrackSection> result = new ArrayList<TrackSection>();
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + String.valueOf(objId) +
                    "&startDate=" + DateTools.formatDate(startDate) +
                    "&stopDate=" + DateTools.formatDate(stopDate) +
                    "&timeZoneId=" + DateTools.getTimeZoneId();
            long time = System.currentTimeMillis();
            String resultJson = post(clientApiAddress + "/client/GetTrackSectionsObj?" + overload, (joinTracksOptions != null) ? toJson(joinTracksOptions) : null, buildBasicAuth(loginModel), null, null, false);
            Log.d("History", "---GetTrackSections(KO-call): " + Long.toString(System.currentTimeMillis() - time) + " ms");

            time = System.currentTimeMillis();
            Type typeToken = new TypeToken<ArrayList<TrackSection>>() {
            }.getType();
            result = deserializeByType(resultJson, typeToken);
            Log.d("History", "---GetTrackSections(deserialization): " + Long.toString(System.currentTimeMillis() - time) + " ms");
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.DATA);
        }
        return result;
    }

    /**
     * Same request shape as getTrackSections, against the GetTrackDataObj endpoint with a
     * different result type.
     */
    public static ArrayList<ClientTrackData> getTrackData(int objId, DateTime startDate, DateTime stopDate, JoinTracksOptions joinTracksOptions) {
        ArrayList<ClientTrackData> result = new ArrayList<ClientTrackData>();
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + String.valueOf(objId) +
                    "&startDate=" + DateTools.formatDate(startDate) +
                    "&stopDate=" + DateTools.formatDate(stopDate) +
                    "&timeZoneId=" + DateTools.getTimeZoneId();
            long time = System.currentTimeMillis();
            String resultJson = post(clientApiAddress + "/client/GetTrackDataObj?" + overload, (joinTracksOptions != null) ? toJson(joinTracksOptions) : null, buildBasicAuth(loginModel), null, null, false);
            Log.d("History", "---GetTrackData(KO-call): " + Long.toString(System.currentTimeMillis() - time) + " ms");

            time = System.currentTimeMillis();
            Type typeToken = new TypeToken<ArrayList<ClientTrackData>>() {
            }.getType();
            result = deserializeByType(resultJson, typeToken);
            Log.d("History", "---GetTrackData(deserialization): " + Long.toString(System.currentTimeMillis() - time) + " ms");
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.DATA);
        }
        return result;
    }

    /**
     * Same query and body as getTrackSections, but returns a single summary object, or null on any
     * failure.
     */
    public static SummaryRow getSummaryRow(int objId, DateTime startDate, DateTime stopDate, JoinTracksOptions joinTracksOptions) {
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            overload += "&objId=" + objId +
                    "&startDate=" + DateTools.formatDate(startDate) +
                    "&stopDate=" + DateTools.formatDate(stopDate) +
                    "&timeZoneId=" + DateTools.getTimeZoneId();
            String resultJson = post(clientApiAddress + "/client/getSummaryRow?" + overload, (joinTracksOptions != null) ? toJson(joinTracksOptions) : null, buildBasicAuth(loginModel), null, null, false);
            return deserializeByType(resultJson, new TypeToken<SummaryRow>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.DATA);
        }
        return null;
    }

    /**
     * Requests a two-point route. The waypoints string "startLat;startLng;endLat;endLng;" is sent
     * as a JSON string body. For example, 1, 2, 3 and 4 give "1;2;3;4;".
     */
    protected static ClientMapPointNavigationRoute computeMapPointRoute(ClientMapPointNavigationRouteExtended.NavServerType navServerType, int startLat, int startLng, int endLat, int endLng, ClientMapPointNavigationRouteExtended.TravelMode mode) {
        ClientMapPointNavigationRoute result = null;

        try {
            String startLatLng = startLat + ";" + startLng + ";";
            String stopLatLng = endLat + ";" + endLng + ";";
            String waypoints = startLatLng + stopLatLng;

            String waypointsJson = (waypoints != null) ? toJson(waypoints) : null;

            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            // Traffic is requested only for the driving travel mode.
            boolean withTraffic = mode == ClientMapPointNavigationRouteExtended.TravelMode.driving;
            // Priority, optimisation, route points and geocoding are fixed values. The server type
            // and mode are sent as their enum names.
            overload += "&priority=" + 1 +
                    "&optimise=" + false +
                    "&withoutRoutePoints=" + false +
                    "&withoutGeocoding=" + true +
                    "&withTraffic=" + withTraffic +
                    "&navServerType=" + navServerType.toString() +
                    "&mode=" + mode;

            String json = post(clientApiAddress + "/client/computeMapPointRoute?" + overload, waypointsJson, buildBasicAuth(loginModel), null, null, false);
            result = deserializeByType(json, new TypeToken<ClientMapPointNavigationRoute>() {
            }.getType());
        } catch (UnknownHostException uhe) {
            errorHandler.reportConnectionError(uhe, ErrorCode.CONNECTION);
        } catch (Exception ex) {
            errorHandler.reportError(ex, ErrorCode.DATA);
        }

        return result;
    }

    /**
     * Posts {"objIds":[...]}, or "{}" when objIds is null, and parses the reply into an
     * Integer-to-Integer map. Any failure is logged and returns null.
     */
    public static HashMap<Integer, Integer> getUnconfirmedEventsCountForObjs(ArrayList<Integer> objIds, int historyDepth) {
        HashMap<Integer, Integer> result = null;
        try {
            String overload = sessionEnabled ? "sid=" + getSessionId() : "";
            // historyDepth is sent as historyDayCount alongside the device time zone id.
            overload += "&historyDayCount=" + historyDepth +
                    "&timeZoneId=" + DateTools.getTimeZoneId();

            JSONObject requestObject = new JSONObject();
            if (objIds != null) {
                requestObject.put("objIds", new JSONArray(objIds));
            }
            String json = postObject(clientApiAddress + "/client/getUnconfirmedEventsCountForObjs?" + overload, requestObject, buildBasicAuth(loginModel), null, null, false);
            result = deserializeByType(json, new TypeToken<HashMap<Integer, Integer>>() {
            }.getType());
        } catch (Exception ex) {
            Log.e("DataEngine", ex.toString());
            result = null;
        }
        return result;
    }

    /**
     * Uploads one file as a multipart form part named "file" with type text/plain, always through
     * the default-timeout client. It returns the body on success and null otherwise, since
     * exceptions are caught and logged here.
     */
    public static String uploadFile(String url, String authorization, File file, HashMap<String, String> headers) throws IOException {
        try {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            multipartBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.get("text/plain"), file));
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(multipartBuilder.build());
            // No Content-Type is added here, so OkHttp takes it from the multipart body, including
            // the boundary.
            Map<String, String> headersMap = new HashMap<>();
            if (authorization != null) {
                headersMap.put("Authorization", authorization);
            }
            if (userAgent != null) {
                headersMap.put("User-Agent", (System.getProperty("http.agent") + ", " + stripDiacritics(userAgent)).replaceAll("[^\\p{ASCII}]", ""));
            }
            if (headers != null) {
                Iterator<String> keyIterator = headers.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    // Caller headers get the same diacritic and non-ASCII cleanup as in execute.
                    // Unlike there, they are added after Authorization and so can replace it.
                    headersMap.put(key, (headers.get(key) != null) ? stripDiacritics(headers.get(key)).replaceAll("[^\\p{ASCII}]", "") : "");
                }
            }
            headersMap.put("Connection", "Keep-Alive");
            Headers mHeaders = Headers.of(headersMap);
            requestBuilder.headers(mHeaders);
            Request request = requestBuilder.build();

            Response response = httpClient.newCall(request).execute();
            Log.d("DataEngine", "ResposeCode:" + response.code());

            if (response.isSuccessful() && response.body() != null) {
                String responseData = response.body().string();
                return responseData;
            }
            // Reached only for an unsuccessful response or a missing body. The response is closed
            // and the method falls through to null.
            response.close();
        } catch (Exception ex) {
            Log.e("DataEngine", ex.toString());
        }

        return null;
    }
}
