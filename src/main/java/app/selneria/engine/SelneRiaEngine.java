/*
 * Static client for the rental service's web API: each public method turns its arguments into a
 * request path and body, hands them to a RequestTask, execute2, FileRequestTask or uploadFile
 * together with the shared headers and errorCodeMap, and reports the typed result through a
 * Callback. Every request resolves against the static baseUrl, which login and the two config-data
 * fetches set and clear() resets. Methods usable before sign-in check baseUrl and, when it is
 * missing, first fetch config data, whose success stores the returned client API address back into
 * baseUrl. Every user object returned by the server goes through applyCurrentUser, which makes it
 * current, prefixes its relative document links with baseUrl and runs work deferred until a user
 * exists, such as a pending log send or an application-state broadcast. login must run before the
 * calls that rely on baseUrl and currentUser; whenUserReady polls until that state exists.
 */
package app.selneria.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import app.selneria.application.SelneRiaApplication;
import app.soldarel.commands.InfoLogger;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.DataEngine;
import app.history.tasks.RequestEngine;
import app.log.Logger2;
import app.prefs.AppPreferences;
import app.settings.UserSettings;
import app.util.DelayedCalls;

import pl.cysavo.pda.android.alttaxishared.apiresponse.GetClientShipmentAdditionalServicesResponse;
import pl.cysavo.pda.android.alttaxishared.apiresponse.GetErrorCodeDetailsResponse;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsData;
import pl.cysavo.pda.android.alttaxishared.data.AgreementsDataList;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUsageData;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ApplicationState;
import pl.cysavo.pda.android.alttaxishared.data.BuyerDataTypes;
import pl.cysavo.pda.android.alttaxishared.data.ChargingStationDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientBonusDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientDrivingStyleSummary;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.ClientMoneyBoxDepositTransactionList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovData;
import pl.cysavo.pda.android.alttaxishared.data.CompanyGovDataList;
import pl.cysavo.pda.android.alttaxishared.data.ContactRequestResponse;
import pl.cysavo.pda.android.alttaxishared.data.CostData;
import pl.cysavo.pda.android.alttaxishared.data.DynamicParkingIconResult;
import pl.cysavo.pda.android.alttaxishared.data.FutureReservationActivateCodeResponse;
import pl.cysavo.pda.android.alttaxishared.data.GetCodeDetailsResponse;
import pl.cysavo.pda.android.alttaxishared.data.GetInvoicePayersResponse;
import pl.cysavo.pda.android.alttaxishared.data.GetRequiredDataResponse;
import pl.cysavo.pda.android.alttaxishared.data.GetReservableObjsResponse;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.NotificationData;
import pl.cysavo.pda.android.alttaxishared.data.ObjOptionData;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.ObjsReservabilityData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDetailData;
import pl.cysavo.pda.android.alttaxishared.data.PromoData;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentHistory;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ReportProblemResponse;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;
import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;
import pl.cysavo.pda.android.alttaxishared.data.UserRentsStatistics;
import pl.cysavo.pda.android.alttaxishared.params.ActivateCodeParams;
import pl.cysavo.pda.android.alttaxishared.params.AddInvoicePayerParams;
import pl.cysavo.pda.android.alttaxishared.params.AskForReservationApprovalParams;
import pl.cysavo.pda.android.alttaxishared.params.CancelReservationParams;
import pl.cysavo.pda.android.alttaxishared.params.ConsumeReservationParams;
import pl.cysavo.pda.android.alttaxishared.params.ContactRequestParams;
import pl.cysavo.pda.android.alttaxishared.params.ExtendReservationParams;
import pl.cysavo.pda.android.alttaxishared.params.GetBonusParams;
import pl.cysavo.pda.android.alttaxishared.params.GetClientShipmentAdditionalServicesParams;
import pl.cysavo.pda.android.alttaxishared.params.GetCloseObjGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetCodeDetailsParams;
import pl.cysavo.pda.android.alttaxishared.params.GetCurrentParkingParams;
import pl.cysavo.pda.android.alttaxishared.params.GetDrivingStyleSummaryParams;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDataParams;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDetailDataParams;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingIconParams;
import pl.cysavo.pda.android.alttaxishared.params.GetInvoicePayersParams;
import pl.cysavo.pda.android.alttaxishared.params.GetKeyParams;
import pl.cysavo.pda.android.alttaxishared.params.GetMyCurrentRentsParams;
import pl.cysavo.pda.android.alttaxishared.params.GetMyObjInputStateParams;
import pl.cysavo.pda.android.alttaxishared.params.GetObjCommandGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetOpenLocksAndStarterLockOffObjGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetOpenObjGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetPromoDepositDefinitionParams;
import pl.cysavo.pda.android.alttaxishared.params.GetQuestionnaireParams;
import pl.cysavo.pda.android.alttaxishared.params.GetRegisterCreditCardFormUrlParams;
import pl.cysavo.pda.android.alttaxishared.params.GetRequiredDataParams;
import pl.cysavo.pda.android.alttaxishared.params.GetStarterLockOffGuidParams;
import pl.cysavo.pda.android.alttaxishared.params.GetUserRentsStatisticsParams;
import pl.cysavo.pda.android.alttaxishared.params.MakeDepositParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjReachedByBeaconParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjReachedByGpsParams;
import pl.cysavo.pda.android.alttaxishared.params.PredictedRentCostParams;
import pl.cysavo.pda.android.alttaxishared.params.ReportProblemParams;
import pl.cysavo.pda.android.alttaxishared.params.ResetPasswordParams;
import pl.cysavo.pda.android.alttaxishared.params.SendRentInfoLogParams;
import pl.cysavo.pda.android.alttaxishared.params.StartUsageParams;
import pl.cysavo.pda.android.alttaxishared.params.StopStartUsageParams;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageAttemptParams;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;
import pl.cysavo.pda.android.alttaxishared.params.UseBonusParams;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.data.ClientObjMediaDataList;
import pl.cysavo.pda.android.shared.data.KeyData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.cysavo.pda.android.shared.data.ObjMediaDataParams;
import pl.cysavo.pda.android.shared.data.ObjRelationData;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.ConfigData;
import pl.garbevio.m.comboclientmobile.model.DateRange;
import pl.garbevio.m.comboclientmobile.model.DateRangeList;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.model.StringArrayList;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;
import pl.garbevio.m.comboclientmobile.tools.DateTools;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

public class SelneRiaEngine extends RequestEngine {
    /**
     * Root address that every request path is appended to. login and
     * fetchConfigData/fetchConfigDataSync set it (the fetches on every success) and clear() nulls
     * it; the pre-login methods test it for null, or empty in the log senders, to decide whether a
     * config lookup must come first.
     */
    static private String baseUrl;
    /**
     * Signed-in user's data. It is replaced only through applyCurrentUser and reset to null at the
     * start of login and in clear(); hasCurrentUser, isUsageReportingEnabled, whenUserReady and
     * the log senders all depend on whether it is null.
     */
    static private SelneRiaUserData currentUser;
    /**
     * Built in login from the startup ExtendedData, and only when the user JSON parsed;
     * getReservableObjs refreshes returned objects only while this is non-null.
     */
    static private SelneRiaExtendedData extendedData;
    /**
     * Set by setLogSendPending and cleared only after a log send or upload reports success, so a
     * failed attempt leaves it set and the next applyCurrentUser call starts sendLogs again.
     */
    static private boolean logSendPending;
    /**
     * When true, the next applyCurrentUser broadcasts APPLICATION_STATE_REQUEST, but only if the
     * application's state monitor is active; the flag is cleared only after that broadcast, so
     * with the monitor inactive it waits for a later user.
     */
    static private boolean applicationStateRequested = false;
    /**
     * Copied from login's argument, forwarded in the data-ready broadcast and exposed by
     * isFromCache; fetchCurrentRents and getCurrentParking take their own fromCache parameter and
     * do not touch this field.
     */
    static private boolean fromCache;
    /**
     * One map shared by every request built in this class. It is filled once during static
     * initialization, so the device GUID is read when the class first loads, and
     * setInstallerHeader mutates this same instance for all later requests.
     */
    static private HashMap<String, String> headers = createDefaultHeaders();

    // @formatter:off
    static private HashMap<Integer, String> errorCodeMap = new HashMap<Integer, String>()
    {{
        // HTTP statuses mapped to the string codes handed to every RequestTask and execute2 call:
        // 401 becomes "-21" and 408 becomes "-4". FileRequestTask and uploadFile calls do not
        // receive this table.
        put(HttpURLConnection.HTTP_UNAUTHORIZED, "-21");
        put(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "-4");
    }};
    // @formatter:on

    public static void resetCurrentPassword(final Callback<Boolean> callback)
    {
        // Uses the trimmed company and user strings of the stored loginModel, so a login must
        // already have set it; the request goes straight to the current baseUrl with no config
        // lookup and no password in the params.
        resetPassword(baseUrl, false,
                new ResetPasswordParams(loginModel.CompanyString.trim(), loginModel.UserString.trim(), null), callback);
    }

    /**
     * With servicesAddress true the given address is treated as the services domain: config data
     * for the company and user is fetched first and the reset is posted to the client API address
     * it returns, which also overwrites the static baseUrl. With false the reset is posted
     * directly to the given address. The flag right before the callback is true after the lookup
     * and false on the direct path, matching what fetchConfigData itself passes.
     */
    public static void resetPassword(final String baseUrl, boolean servicesAddress, final ResetPasswordParams params,
            final Callback<Boolean> callback)
    {
        if (servicesAddress)
        {
            fetchConfigData(baseUrl, params.CompanyName, params.UserName, new Callback<ConfigData>()
            {
                @Override
                public void onSuccess(ConfigData configData)
                {
                    new RequestTask<Boolean>(configData.getClientWebApiAddress(), "/user/resetPassword", params,
                            Boolean.class, false, DataEngine.HttpMethod.POST, headers, errorCodeMap, true,
                            callback).execute();
                }

                @Override
                public void onError(int cause)
                {
                    // The config wrapper's own onFinished is empty, so on a failed lookup the
                    // caller gets onFinished here, right after onError; on success it comes from
                    // the reset request, which receives the caller's callback directly. Each
                    // config-lookup wrapper below follows the same split.
                    if (callback != null)
                    {
                        callback.onError(cause);
                        callback.onFinished();
                    }
                }

                @Override
                public void onFinished()
                {
                    // empty
                }
            });
        }
        else
        {
            new RequestTask<Boolean>(baseUrl, "/user/resetPassword", params, Boolean.class, false,
                    DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
        }
    }

    public static void activateCode(String companyName, String code,
            final Callback<FutureReservationActivateCodeResponse> callback)
    {
        // Company name and code travel in the body; the current baseUrl must be set, since there
        // is no config fallback here.
        new RequestTask<FutureReservationActivateCodeResponse>(baseUrl, "/payment/activateCode",
                new ActivateCodeParams(companyName, code), FutureReservationActivateCodeResponse.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * Everything goes in the query string and the POST body is null. Both times pass through
     * DateTools.formatDateTime, and paymentId is appended only for a non-null groupId, e.g. objId
     * 7 with groupId null ends the query in &objId=7 with no paymentId, while groupId 3 adds
     * &paymentId=3.
     */
    public static void checkObjsReservability(int objId, DateTime startTime, DateTime stopTime, Integer groupId,
            final Callback<ObjsReservabilityData> callback)
    {
        // @formatter:off
        new RequestTask<ObjsReservabilityData>(
                baseUrl,
                "/rent/checkObjsReservability?startDate=" + DateTools.formatDateTime(startTime)
                        + "&stopDate=" + DateTools.formatDateTime(stopTime)
                        + "&objId=" + objId
                        + (groupId != null ? "&paymentId=" + groupId : ""),
                null, ObjsReservabilityData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
        // @formatter:on
    }

    public static void reportProblem(Integer rentId, Integer serviceReasonId, Integer triggerPointId,
            ObjStateData objStateData, Callback<ReportProblemResponse> callback)
    {
        // All four values, including the optional ids, are packed into one ReportProblemParams
        // body; nulls are passed on as they are.
        new RequestTask<ReportProblemResponse>(baseUrl, "/rent/reportProblem",
                new ReportProblemParams(rentId, serviceReasonId, triggerPointId, objStateData),
                ReportProblemResponse.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
    }

    /**
     * The params constructor takes objId before shipmentId, the reverse of this method's parameter
     * order, and the device's current language code is sent with them.
     */
    public static void getShipmentAdditionalServices(final int shipmentId, int objId,
            final Callback<GetClientShipmentAdditionalServicesResponse> callback)
    {
        new RequestTask<GetClientShipmentAdditionalServicesResponse>(baseUrl, "/rent/getClientShipmentAdditionalServices",
                new GetClientShipmentAdditionalServicesParams(objId, shipmentId, Locale.getDefault().getLanguage()),
                GetClientShipmentAdditionalServicesResponse.class, true, DataEngine.HttpMethod.POST, headers,
                errorCodeMap, false, callback).execute();
    }

    /**
     * Same endpoint and body as getObjInputStates, but dispatched as a new RequestTask instead of
     * through execute2.
     */
    public static void fetchObjInputStates(ArrayList<Integer> objIds, final Callback<ObjInputStateDataList> callback)
    {
        new RequestTask<ObjInputStateDataList>(baseUrl, "/client/getMyObjInputState",
                new GetMyObjInputStateParams(objIds), ObjInputStateDataList.class, true, DataEngine.HttpMethod.POST,
                headers, errorCodeMap, false, callback).execute();
    }

    /**
     * Same request as fetchObjInputStates, dispatched through execute2 instead of a new
     * RequestTask.
     */
    public static void getObjInputStates(final ArrayList<Integer> objIds, final Callback<ObjInputStateDataList> callback)
    {
        execute2(baseUrl, "/client/getMyObjInputState", new GetMyObjInputStateParams(objIds),
                ObjInputStateDataList.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback);
    }

    /**
     * Same endpoint as fetchMoneyBox with a null body, dispatched through execute2 rather than a
     * new RequestTask.
     */
    public static void getMoneyBox(final Callback<MultiMoneyBox> callback)
    {
        execute2(baseUrl, "/payment/getMoneyBox", null, MultiMoneyBox.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback);
    }

    /**
     * Same request as getMoneyBox, dispatched as a new RequestTask.
     */
    public static void fetchMoneyBox(final Callback<MultiMoneyBox> callback)
    {
        new RequestTask<MultiMoneyBox>(baseUrl, "/payment/getMoneyBox", null, MultiMoneyBox.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * Looks up config data for the user's company, keyed by the user's email, then registers at
     * the client API address it returns. Because the lookup stores that address in baseUrl before
     * onSuccess, the URL prefixing that applyCurrentUser does after registration uses the same
     * base the user was registered against.
     */
    public static void registerUserWithConfig(String baseUrl, final SelneRiaUserData user, final Callback<SelneRiaUserData> callback)
    {
        fetchConfigData(baseUrl, user.CompanyName, user.Email, new Callback<ConfigData>()
        {
            @Override
            public void onSuccess(ConfigData configData)
            {
                registerUser(configData.getClientWebApiAddress(), user, callback);
            }

            @Override
            public void onError(int cause)
            {
                if (callback != null)
                {
                    callback.onError(cause);
                    callback.onFinished();
                }
            }

            @Override
            public void onFinished()
            {
                // empty
            }
        });
    }

    /**
     * On success the order matters: the returned user becomes current before the local licence
     * photos are deleted and before the caller hears of it, so the caller's onSuccess already sees
     * getCurrentUser() set. On error the photo files stay on disk and nothing is applied.
     */
    private static void registerUser(String baseUrl, final SelneRiaUserData user, final Callback<SelneRiaUserData> callback)
    {
        new RequestTask<SelneRiaUserData>(baseUrl, "/user/register", user, SelneRiaUserData.class, false,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, new Callback<SelneRiaUserData>()
                {
                    @Override
                    public void onSuccess(SelneRiaUserData userData)
                    {
                        applyCurrentUser(userData);
                        deleteDrivingLicensePhotos(user);
                        if (callback != null)
                        {
                            callback.onSuccess(userData);
                        }
                    }

                    @Override
                    public void onError(int cause)
                    {
                        if (callback != null)
                        {
                            callback.onError(cause);
                        }
                    }

                    @Override
                    public void onFinished()
                    {
                        if (callback != null)
                        {
                            callback.onFinished();
                        }
                    }
                }).execute();
    }

    /**
     * Removes up to two local photo files whose paths the registration or update data names. Null
     * paths are skipped, and the boolean result of File.delete is ignored, so a file that cannot
     * be removed stays without any report.
     */
    private static void deleteDrivingLicensePhotos(RegisterData user)
    {
        if (user.DrivingLicencePhotoPath1 != null)
        {
            new File(user.DrivingLicencePhotoPath1).delete();
        }

        if (user.DrivingLicencePhotoPath2 != null)
        {
            new File(user.DrivingLicencePhotoPath2).delete();
        }
    }

    public static void getCostOfCancelingReservation(int shipmentId, final Callback<CostData> callback)
    {
        // The shipment id travels in the query string and the body is null, like the other cost
        // and reservation lookups keyed only by shipment.
        new RequestTask<CostData>(baseUrl, "/rent/getCostOfCancelingReservation?shipmentId=" + shipmentId, null,
                CostData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getCloseObjGuid(final int objId, final Callback<String> callback)
    {
        new RequestTask<String>(baseUrl, "/client/getCloseObjGuid", new GetCloseObjGuidParams(objId),
                String.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getCurrentAreas(int shipmentId, int areaType, final Callback<String> callback)
    {
        // Both values go in the query string in the order areaType, shipmentId; the areas come
        // back as one raw String.
        new RequestTask<String>(baseUrl, "/rent/getCurrentAreas?areaType=" + areaType + "&shipmentId=" + shipmentId,
                null, String.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getOpenLocksGuid(int objId, final Callback<String> callback)
    {
        // Only the object id is sent, wrapped in its params object; the answer is a single String.
        new RequestTask<String>(baseUrl, "/client/getOpenLocksAndStarterLockOffObjGuid",
                new GetOpenLocksAndStarterLockOffObjGuidParams(objId), String.class, true, DataEngine.HttpMethod.POST,
                headers, errorCodeMap, false, callback).execute();
    }

    public static void removeReservation(final int shipmentId, final Callback<Boolean> callback)
    {
        // Query-only POST; the Boolean answer is forwarded to the caller unchanged.
        new RequestTask<Boolean>(baseUrl, "/rent/removeReservation?shipmentId=" + shipmentId, null, Boolean.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getObjCommandGuid(int objId, String command, final Callback<String> callback)
    {
        // The command string is sent inside the params object, so it needs no escaping here,
        // unlike the GUID queries below.
        new RequestTask<String>(baseUrl, "/client/getObjCommandGuid", new GetObjCommandGuidParams(objId, command),
                String.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void isObjClosed(final int shipmentId, String guid, Callback<Boolean> callback)
    {
        // The guid is concatenated into the query without encoding, so it must not contain
        // characters that need escaping; the shipment id follows it.
        new RequestTask<Boolean>(baseUrl, "/client/isObjClosed?guid=" + guid + "&shipmentId=" + shipmentId, null,
                Boolean.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void isObjOpened(int shipmentId, String guid, Callback<Boolean> callback)
    {
        // Same query shape as isObjClosed, on the opened-state endpoint.
        new RequestTask<Boolean>(baseUrl, "/client/isObjOpened?guid=" + guid + "&shipmentId=" + shipmentId, null,
                Boolean.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getStarterLockOffGuid(int shipmentId, final Callback<String> callback)
    {
        // The shipment id is sent in the body, unlike the isStarterLockOff check, which puts it in
        // the query.
        new RequestTask<String>(baseUrl, "/client/getStarterLockOffGuid",
                new GetStarterLockOffGuidParams(shipmentId), String.class, true, DataEngine.HttpMethod.POST, headers,
                errorCodeMap, false, callback).execute();
    }

    public static void getTtLockKey(GetKeyParams getKeyParams, final Callback<KeyData> callback)
    {
        // A marker line goes to the shared logger before the request is built.
        logger.info("getTTLock");

        new RequestTask<KeyData>(baseUrl, "/ttlock/getKey", getKeyParams, KeyData.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void isStarterLockOff(int shipmentId, String guid, Callback<Boolean> callback)
    {
        // Same guid-and-shipment query shape as isObjClosed; the guid is not encoded.
        new RequestTask<Boolean>(baseUrl, "/client/isStarterLockOff?guid=" + guid + "&shipmentId=" + shipmentId, null,
                Boolean.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getInvoicePayers(Integer companyId, Integer userId,
            final Callback<GetInvoicePayersResponse> callback)
    {
        // Both ids may be null and are passed on inside the params object as they are.
        new RequestTask<GetInvoicePayersResponse>(baseUrl, "/payment/getInvoicePayers",
                new GetInvoicePayersParams(companyId, userId), GetInvoicePayersResponse.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void consumeReservation(final int shipmentId, final Callback<Void> callback)
    {
        // Void result: success carries no data, only the callback order of onSuccess and
        // onFinished matters to callers.
        new RequestTask<Void>(baseUrl, "/rent/consumeReservation", new ConsumeReservationParams(shipmentId),
                Void.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void sendLinkPayment(int groupId, final Callback<ClientPaymentStatusData> callback)
    {
        // The group id is a path segment and the body is null; forceCardPayment has the same shape
        // on another endpoint.
        new RequestTask<ClientPaymentStatusData>(baseUrl, "/payment/sendLinkPayment/" + groupId, null,
                ClientPaymentStatusData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
    }

    public static void forceCardPayment(int groupId, final Callback<ClientPaymentStatusData> callback)
    {
        // Same shape as sendLinkPayment: group id in the path, null body, a
        // ClientPaymentStatusData result.
        new RequestTask<ClientPaymentStatusData>(baseUrl, "/payment/forceCardPayment/" + groupId, null,
                ClientPaymentStatusData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
    }

    public static void sendContactRequest(int shipmentId, String questionId, String answerId, String comment,
            Integer groupId, final Callback<ContactRequestResponse> callback)
    {
        // All answer fields and the optional groupId are packed into one body object; comment and
        // ids may be null.
        new RequestTask<ContactRequestResponse>(baseUrl, "/rent/contactRequest",
                new ContactRequestParams(shipmentId, questionId, answerId, comment, groupId),
                ContactRequestResponse.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
    }

    public static void getObjByNfc(String nfc, final Callback<ObjRelationData> callback)
    {
        // The scanned tag value is placed in the uuid query parameter without encoding.
        new RequestTask<ObjRelationData>(baseUrl, "/client/getObjByNFC?uuid=" + nfc, null, ObjRelationData.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * Uses the current baseUrl when one is set; otherwise it looks up config data with the
     * application's domain and company name and no user. The nested request reads the static
     * baseUrl, which fetchConfigData has already replaced with the returned client API address
     * before calling onSuccess, so it is never null there.
     */
    public static void getCodeDetails(String activationCode, final Callback<GetCodeDetailsResponse> callback)
    {
        if (baseUrl != null)
        {
            new RequestTask<GetCodeDetailsResponse>(baseUrl, "/payment/getCodeDetails",
                    new GetCodeDetailsParams(activationCode), GetCodeDetailsResponse.class, false,
                    DataEngine.HttpMethod.POST, headers, errorCodeMap, true, callback).execute();
        }
        else
        {
            final String domain = SelneRiaApplication.getInstance().getDomain();
            final String companyName = SelneRiaApplication.getInstance().getCompanyName();
            fetchConfigData(domain, companyName, null, new Callback<ConfigData>()
            {
                @Override
                public void onSuccess(ConfigData configData)
                {
                    new RequestTask<GetCodeDetailsResponse>(baseUrl, "/payment/getCodeDetails",
                            new GetCodeDetailsParams(activationCode), GetCodeDetailsResponse.class, false,
                            DataEngine.HttpMethod.POST, headers, errorCodeMap, true, callback).execute();
                }

                @Override
                public void onError(int cause)
                {
                    if (callback != null)
                    {
                        callback.onError(cause);
                        callback.onFinished();
                    }
                }

                @Override
                public void onFinished()
                {
                    // empty
                }
            });
        }
    }

    public static void getPaymentData(final Callback<ClientPaymentDataList> callback)
    {
        // Same endpoint as fetchPaymentData, dispatched as a new RequestTask instead of through
        // execute2.
        new RequestTask<ClientPaymentDataList>(baseUrl, "/payment/getPaymentData", null, ClientPaymentDataList.class,
                true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void fetchPaymentData(final Callback<ClientPaymentDataList> callback)
    {
        // Same request as getPaymentData, dispatched through execute2.
        execute2(baseUrl, "/payment/getPaymentData", null, ClientPaymentDataList.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback);
    }

    public static void cancelReservation(final int shipmentId, ObjStateData objStateData,
                                         Boolean externalRequest,
            final Callback<RentData> callback)
    {
        // The shipment id is logged through InfoLogger before the request, as with the other rent
        // state changes below.
        InfoLogger.logInfo("cancelReservation, shipmentId: " + shipmentId);

        new RequestTask<RentData>(baseUrl, "/rent/cancelReservation",
                new CancelReservationParams(shipmentId, objStateData, externalRequest), RentData.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * comment and allowContact are sent together with the object state in one body; the RentData
     * answer is forwarded unchanged.
     */
    public static void stopUsage(int shipmentId, ObjStateData objStateData, String comment, boolean allowContact,
                                 Boolean externalRequest, final Callback<RentData> callback)
    {
        InfoLogger.logInfo("stopUsage, shipmentId: " + shipmentId);

        new RequestTask<RentData>(baseUrl, "/rent/stopUsage",
                new StopUsageParams(shipmentId, objStateData, comment, allowContact, externalRequest), RentData.class,
                true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * localServerTime is moved to UTC with withZone, which keeps the same instant, e.g. 12:00 at
     * +02:00 is sent as 10:00 UTC; a null time is passed as null. The shipment id is logged first.
     */
    public static void startUsage(int shipmentId, ObjStateData objStateData, boolean externalRequest,
            DateTime localServerTime, final Callback<RentData> callback)
    {
        InfoLogger.logInfo("startUsage, shipmentId: " + shipmentId);

        new RequestTask<RentData>(baseUrl, "/rent/startUsage",
                new StartUsageParams(shipmentId, objStateData, externalRequest,
                        localServerTime != null ? localServerTime.withZone(DateTimeZone.UTC) : null), RentData.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * Stops one usage and starts the next in one call, which is why the answer is a RentDataList
     * rather than a single RentData.
     */
    public static void stopStartUsage(int shipmentId, ObjStateData objStateData, final Callback<RentDataList> callback)
    {
        InfoLogger.logInfo("stopStartUsage, shipmentId: " + shipmentId);

        new RequestTask<RentDataList>(baseUrl, "/rent/stopStartUsage", new StopStartUsageParams(shipmentId, objStateData),
                RentDataList.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getPredictedRent(PredictedRentCostParams params, final Callback<RentData> callback)
    {
        // The caller builds the whole params object; this only picks the endpoint and the RentData
        // result type.
        new RequestTask<RentData>(baseUrl, "/rent/getPredictedRent", params, RentData.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getPriceListForGroup(ReservationData reservation, int groupId, final Callback<String> callback)
    {
        // groupId and the device language code are path segments, e.g. group 5 on an English
        // device posts to /user/getPriceListForGroup/5/en with the reservation as the body.
        new RequestTask<String>(baseUrl, "/user/getPriceListForGroup/" + groupId + "/" + Locale.getDefault().getLanguage(),
                reservation, String.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
    }

    public static void getRegisterCreditCardFormUrl(int paymentId, String returnUrl, String culture,
            final Callback<String> callback)
    {
        // paymentId and culture are path segments, while returnUrl goes in the body, so it needs
        // no URL encoding.
        new RequestTask<String>(baseUrl, "/payment/getRegisterCreditCardFormUrl/" + paymentId + "/" + culture,
                new GetRegisterCreditCardFormUrlParams(returnUrl), String.class, true, DataEngine.HttpMethod.POST,
                headers, errorCodeMap, false, callback).execute();
    }

    public static void addServiceProblem(long serviceOrderId, ServiceProblem serviceProblem,
            Callback<ServiceProblem> callback)
    {
        // Goes through the service proxy path with the order id in the path and the problem as the
        // body.
        new RequestTask<ServiceProblem>(baseUrl,
                "/proxy/service/v1/serviceOrders/" + serviceOrderId + "/serviceProblems", serviceProblem,
                ServiceProblem.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false,
                callback).execute();
    }

    public static void getServiceOrders(Callback<ServiceOrderList> callback)
    {
        // A GET through execute2 with a null body.
        execute2(baseUrl, "/proxy/service/v1/serviceOrders", null, ServiceOrderList.class, true,
                DataEngine.HttpMethod.GET, headers, errorCodeMap, false, callback);
    }

    /**
     * Sends the same Started status as startServiceOrder; the two methods differ only in name.
     */
    public static void restartServiceOrder(long serviceOrderId, Callback<ServiceOrder> callback)
    {
        patchServiceOrderStatus(serviceOrderId, ServiceOrder.ServiceOrderStatus.Started, callback);
    }

    /**
     * Builds a fresh ServiceOrder with only id and status set and sends it through
     * patchServiceOrder as a PATCH.
     */
    private static void patchServiceOrderStatus(long serviceOrderId, ServiceOrder.ServiceOrderStatus status,
            Callback<ServiceOrder> callback)
    {
        ServiceOrder serviceOrder = new ServiceOrder();
        serviceOrder.id = serviceOrderId;
        serviceOrder.status = status.getValue();

        patchServiceOrder(serviceOrder, callback);
    }

    public static void startServiceOrder(long serviceOrderId, Callback<ServiceOrder> callback)
    {
        // Same body as restartServiceOrder.
        patchServiceOrderStatus(serviceOrderId, ServiceOrder.ServiceOrderStatus.Started, callback);
    }

    public static void reopenServiceOrder(long serviceOrderId, Callback<ServiceOrder> callback)
    {
        // Resets the order to the New status through the same PATCH.
        patchServiceOrderStatus(serviceOrderId, ServiceOrder.ServiceOrderStatus.New, callback);
    }

    /**
     * Builds its own body instead of using patchServiceOrderStatus because the Ended status
     * travels with the extra activate flag.
     */
    public static void endServiceOrder(long serviceOrderId, boolean activate, Callback<ServiceOrder> callback)
    {
        ServiceOrder serviceOrder = new ServiceOrder();
        serviceOrder.id = serviceOrderId;
        serviceOrder.status = ServiceOrder.ServiceOrderStatus.Ended.getValue();
        serviceOrder.activate = activate;

        patchServiceOrder(serviceOrder, callback);
    }

    private static void patchServiceOrder(ServiceOrder serviceOrder, Callback<ServiceOrder> callback)
    {
        // The object's id picks the URL as well as being in the body, so serviceOrder.id must be
        // set before calling; the server's updated ServiceOrder is forwarded.
        new RequestTask<>(baseUrl, "/proxy/service/v1/serviceOrders/" + serviceOrder.id, serviceOrder,
                ServiceOrder.class, true, DataEngine.HttpMethod.PATCH, headers, errorCodeMap, false, callback).execute();
    }

    public static void updateServiceProblem(long serviceOrderId, ServiceProblem serviceProblem,
            Callback<ServiceProblem> callback)
    {
        // serviceProblem.id is read for the path, so the problem must already carry its id.
        new RequestTask<>(baseUrl,
                "/proxy/service/v1/serviceOrders/" + serviceOrderId + "/serviceProblems/" + serviceProblem.id,
                serviceProblem, ServiceProblem.class, true, DataEngine.HttpMethod.PATCH, headers, errorCodeMap, false,
                callback).execute();
    }

    public static void reportKnownDamage(final KnownDamage knownDamage, Callback<KnownDamage> callback)
    {
        // The damage object is posted as given; the KnownDamage the server returns is forwarded.
        new RequestTask<KnownDamage>(baseUrl, "/proxy/service/v1/knownDamages", knownDamage, KnownDamage.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * The obj_id filter joins the current server's ServerId and the object id with an underscore,
     * e.g. server 3 and object 42 give obj_id=3_42, and only damages visible to users are
     * requested. Before forwarding, the damages are numbered from 1 in list order, so three
     * results get index 1, 2 and 3.
     */
    public static void getKnownDamages(final int objId, final Callback<KnownDamageList> callback)
    {
        new RequestTask<KnownDamageList>(baseUrl,
                "/proxy/service/v1/knownDamages?visible_for_users=true&obj_id=" + AppContext.getInstance().getServer().ServerId + "_"
                        + objId, null, KnownDamageList.class, true, DataEngine.HttpMethod.GET, headers, errorCodeMap, false, new Callback<KnownDamageList>()
                {
                    @Override
                    public void onSuccess(KnownDamageList knownDamageList)
                    {
                        int i = 0;
                        for (KnownDamage damage : knownDamageList)
                        {
                            damage.index = ++i;
                        }

                        if (callback != null)
                        {
                            callback.onSuccess(knownDamageList);
                        }
                    }

                    @Override
                    public void onError(int cause)
                    {
                        if (callback != null)
                        {
                            callback.onError(cause);
                        }
                    }

                    @Override
                    public void onFinished()
                    {
                        if (callback != null)
                        {
                            callback.onFinished();
                        }
                    }
                }).execute();
    }

    public static void sendRentInfoLog(int shipmentId, int objId, SendRentInfoLogParams.Events event, final String logText,
                                       final Callback<Void> callback)
    {
        // The event enum and log text go in the body with both ids; the result is Void.
        new RequestTask<Void>(baseUrl, "/rent/sendRentInfoLog",
                    new SendRentInfoLogParams(shipmentId, objId, event, logText), Void.class, true,
                    DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                    .execute();
    }

    public static void addReservation(ReservationData reservation, final Callback<Boolean> callback)
    {
        // Works on a new ReservationData built from the caller's one, so the caller's object keeps
        // its own time zone; only the copy's StartTime and StopTime are moved to UTC, which keeps
        // the same instants. Both times must be non-null. The log line below reports the caller's
        // original times, while the request sends the copy.
        final ReservationData reservation2 = new ReservationData(reservation);
        reservation2.StartTime = reservation2.StartTime.withZone(DateTimeZone.UTC);
        reservation2.StopTime = reservation2.StopTime.withZone(DateTimeZone.UTC);

        InfoLogger.logInfo("addReservation, objId: " + reservation.ObjId + ", startTime: " + reservation.StartTime +
                ", stopTime: " + reservation.StopTime);

        new RequestTask<Boolean>(baseUrl, "/rent/addReservation", reservation2, Boolean.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getReservationCost(ReservationData reservation, final Callback<ReservationData> callback)
    {
        // Same UTC conversion on a separate object as addReservation; the server answers with a
        // ReservationData.
        final ReservationData reservation2 = new ReservationData(reservation);
        reservation2.StartTime = reservation2.StartTime.withZone(DateTimeZone.UTC);
        reservation2.StopTime = reservation2.StopTime.withZone(DateTimeZone.UTC);

        new RequestTask<ReservationData>(baseUrl, "/rent/getReservationCost", reservation2, ReservationData.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * With a non-empty baseUrl the file is posted at once; otherwise config data for the
     * application's domain and the given company is fetched first and the file goes to the
     * returned client API address. reason is escaped with Uri.encode so spaces and ampersands stay
     * inside its query value, while companyName enters the path as given. The flag before headers
     * is whether a user is signed in when the request is built.
     */
    public static void sendLogFile(String companyName, File logFile, boolean sendEmail, String reason, final Callback<Void> callback)
    {
        if (!TextUtils.isEmpty(baseUrl))
        {
            new FileRequestTask<>(baseUrl, "/report/saveLog/" + companyName + "?sendEmail=" + sendEmail + "&reason=" + Uri.encode(reason),
                    logFile, Void.class, getCurrentUser() != null, headers, callback).execute();
        }
        else
        {
            fetchConfigData(SelneRiaApplication.getInstance().getDomain(), companyName, null,
                    new Callback<ConfigData>()
                    {
                        @Override
                        public void onError(int cause)
                        {
                            if (callback != null)
                            {
                                callback.onError(cause);
                                callback.onFinished();
                            }
                        }

                        @Override
                        public void onSuccess(ConfigData configData)
                        {
                            new FileRequestTask<>(configData.getClientWebApiAddress(), "/report/saveLog/" + companyName
                                    + "?sendEmail=" + sendEmail + "&reason=" + Uri.encode(reason), logFile, Void.class,
                                    getCurrentUser() != null, headers, callback).execute();
                        }

                        @Override
                        public void onFinished()
                        {
                            // empty
                        }
                    });
        }
    }

    /**
     * Same routing as sendLogFile, but with a base address the file goes through uploadFile, and
     * without one the lookup uses fetchConfigDataSync; after that lookup the file is still sent
     * with a new FileRequestTask.
     */
    public static void uploadLogFile(String companyName, File logFile, boolean sendEmail, String reason, final Callback<Void> callback)
    {
        if (!TextUtils.isEmpty(baseUrl))
        {
            uploadFile(baseUrl, "/report/saveLog/" + companyName + "?sendEmail=" + sendEmail + "&reason=" + Uri.encode(reason),
                    logFile, Void.class, getCurrentUser() != null, headers, callback);
        }
        else
        {
            fetchConfigDataSync(SelneRiaApplication.getInstance().getDomain(), companyName, null,
                new Callback<ConfigData>()
                {
                    @Override
                    public void onError(int cause)
                    {
                        if (callback != null)
                        {
                            callback.onError(cause);
                            callback.onFinished();
                        }
                    }

                    @Override
                    public void onSuccess(ConfigData configData)
                    {
                        new FileRequestTask<>(configData.getClientWebApiAddress(), "/report/saveLog/" + companyName
                                + "?sendEmail=" + sendEmail + "&reason=" + Uri.encode(reason), logFile, Void.class,
                                getCurrentUser() != null, headers, callback).execute();
                    }

                    @Override
                    public void onFinished()
                    {
                        // empty
                    }
                });
        }
    }

    public static void addUsageData(SelneRiaUsageData usageData, final Callback<Void> callback)
    {
        // Usage data is posted as the body with a Void result.
        new RequestTask<Void>(baseUrl, "/report/addUsageData", usageData, Void.class, true, DataEngine.HttpMethod.POST,
                headers, errorCodeMap, false, callback).execute();
    }

    public static void saveApplicationState(String companyName, ApplicationState applicationState,
            final Callback<Void> callback)
    {
        // The company name is a path segment and the application state is the body.
        new RequestTask<Void>(baseUrl, "/report/saveApplicationState/" + companyName, applicationState, Void.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void acceptAgreementsForGroup(int version, int agreementType, int[] agreementIds,
                                                Callback<Void> callback)
    {
        // Same as acceptAgreements with the agreement type as an extra path segment, e.g. version
        // 3 and type 2 post to /user/acceptAgreements/3/2; the array of accepted agreement ids is
        // the body.
        new RequestTask<>(baseUrl, "/user/acceptAgreements/" + version + "/" + agreementType, agreementIds,
                AgreementsData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false,
                new AgreementsCallback(callback)).execute();
    }

    public static void acceptAgreements(int agreementsVersion, int[] agreementIds, Callback<Void> callback)
    {
        // The version is the only path segment; the result is merged into the current user by
        // AgreementsCallback.
        new RequestTask<>(baseUrl, "/user/acceptAgreements/" + agreementsVersion, agreementIds,
                AgreementsData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false,
                new AgreementsCallback(callback)).execute();
    }

    /**
     * Adapts a request typed AgreementsData to a caller expecting Callback<Void>: the server's
     * agreement data is merged into the current user's AgreementsDataList and the caller gets
     * onSuccess(null). onSuccess writes into currentUser, so it is meant only for calls made while
     * a user is signed in.
     */
    private static class AgreementsCallback implements Callback<AgreementsData>
    {
        private Callback<Void> callback = null;

        public AgreementsCallback(Callback<Void> callback)
        {
            this.callback = callback;
        }

        @Override
        public void onError(int cause)
        {
            if (callback != null)
            {
                callback.onError(cause);
            }
        }

        @Override
        public void onSuccess(AgreementsData agreementsData)
        {
            // The list is created on first use so update always has a target; a null response
            // leaves the list unchanged, possibly new and empty.
            if (currentUser.AgreementsDataList == null)
            {
                currentUser.AgreementsDataList = new AgreementsDataList();
            }

            if (agreementsData != null)
            {
                currentUser.AgreementsDataList.update(agreementsData);
            }

            if (callback != null)
            {
                callback.onSuccess(null);
            }
        }

        @Override
        public void onFinished()
        {
            if (callback != null)
            {
                callback.onFinished();
            }
        }
    }

    /**
     * On success the local user is brought in line without a refetch: its TermsOfUseData is marked
     * accepted and the accepted version becomes the one sent. This needs currentUser and its
     * TermsOfUseData to be present when the answer arrives.
     */
    public static void acceptTermsOfUse(final int termsOfUseVersion, final Callback<Void> callback)
    {
        new RequestTask<Void>(baseUrl, "/user/acceptTermsOfUse/" + termsOfUseVersion, null, Void.class, true, DataEngine.HttpMethod.POST,
                headers, errorCodeMap, false, new Callback<Void>()
        {
            @Override
            public void onError(int cause)
            {
                if (callback != null)
                {
                    callback.onError(cause);
                }
            }

            @Override
            public void onSuccess(Void aVoid)
            {
                currentUser.TermsOfUseData.IsAccepted = true;
                currentUser.AcceptedTermsOfUseVersion = termsOfUseVersion;

                if (callback != null)
                {
                    callback.onSuccess(aVoid);
                }
            }

            @Override
            public void onFinished()
            {
                if (callback != null)
                {
                    callback.onFinished();
                }
            }
        }).execute();
    }

    /**
     * Uses the current baseUrl if set; otherwise looks up config for the application's domain and
     * the given company, then queries at the returned client API address.
     */
    public static void getCompanyGovData(String companyName, final String nipOrRegon, final Callback<CompanyGovDataList> callback)
    {
        if (baseUrl != null)
        {
            fetchCompanyGovData(baseUrl, nipOrRegon, callback);
        }
        else
        {
            fetchConfigData(SelneRiaApplication.getInstance().getDomain(), companyName, null, new Callback<ConfigData>()
            {
                @Override
                public void onSuccess(ConfigData configData)
                {
                    fetchCompanyGovData(configData.getClientWebApiAddress(), nipOrRegon, callback);
                }

                @Override
                public void onError(int cause)
                {
                    if (callback != null)
                    {
                        callback.onError(cause);
                        callback.onFinished();
                    }
                }

                @Override
                public void onFinished()
                {
                    // empty
                }
            });
        }
    }

    /**
     * First asks the multi-result variant; on any error it falls back to the single-result
     * endpoint and wraps that answer in a one-element list, so callers see a CompanyGovDataList
     * whichever endpoint answered. callback is called without null checks here, so callers must
     * pass one.
     */
    private static void fetchCompanyGovData(final String baseUrl, final String nipOrRegon, final Callback<CompanyGovDataList> callback)
    {
        new RequestTask<CompanyGovDataList>(baseUrl, "/gov/findByNip/" + nipOrRegon + "?supportsMultiResult=true", null,
                CompanyGovDataList.class, false, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, new Callback<CompanyGovDataList>()
        {
            @Override
            public void onSuccess(CompanyGovDataList companyGovDataList)
            {
                callback.onSuccess(companyGovDataList);
                callback.onFinished();
            }

            @Override
            public void onError(int cause)
            {
                // fall back to the single-result request
                new RequestTask<CompanyGovData>(baseUrl, "/gov/findByNip/" + nipOrRegon, null, CompanyGovData.class, false,
                        DataEngine.HttpMethod.POST, headers, errorCodeMap, false, new Callback<CompanyGovData>()
                        {
                            @Override
                            public void onSuccess(CompanyGovData companyGovData)
                            {
                                final CompanyGovDataList results = new CompanyGovDataList();
                                results.add(companyGovData);
                                callback.onSuccess(results);
                            }

                            @Override
                            public void onError(int cause)
                            {
                                callback.onError(cause);
                            }

                            @Override
                            public void onFinished()
                            {
                                callback.onFinished();
                            }
                        }).execute();
            }

            // Left empty on purpose: the caller's onFinished comes from onSuccess above or from
            // the fallback request's own onFinished, so this request must not send a second one.
            @Override
            public void onFinished()
            {

            }
        }).execute();
    }

    /**
     * Downloads on AsyncTask's thread pool, so several images can load in parallel instead of
     * queuing on the default serial executor, and delivers on the main thread in onPostExecute. A
     * null bitmap from BitmapUtils.fromBytes is reported as -4, the same code errorCodeMap uses
     * for HTTP 408; onFinished follows either way. callback must not be null.
     */
    public static void getImage(String url, final Callback<Bitmap> callback)
    {
        new AsyncTask<String, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(String... urls)
            {
                return BitmapUtils.fromBytes(downloadBytes(urls[0]));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                if (bitmap != null)
                {
                    callback.onSuccess(bitmap);
                }
                else
                {
                    callback.onError(-4);
                }
                callback.onFinished();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    // reads the whole response body into an array
    private static byte[] downloadBytes(String url)
    {
        URLConnection connection = null;
        InputStream inputStream = null;
        try
        {
            // The Authorization header carries getAuthToken() and is set before getInputStream(),
            // since request properties cannot be changed once the connection is made.
            connection = new URL(url).openConnection();
            connection.setRequestProperty("Authorization", getAuthToken());
            inputStream = connection.getInputStream();
            BufferedInputStream stream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes per read until read returns -1 at end of stream; e.g. a
            // 20000-byte body can arrive as 8192, 8192 and 3616 bytes, then -1 returns the joined
            // array.
            while (true)
            {
                int read = stream.read(buffer);
                if (read == -1)
                {
                    return bytes.toByteArray();
                }
                bytes.write(buffer, 0, read);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a bad URL, an I/O error or an HTTP error status that makes
            // getInputStream throw, is logged and turned into null for the caller.
            Logger2.debug("ImageManager", "Error: " + e.toString());
            return null;
        }
        finally
        {
            // The finally block also runs after the return inside the loop, so the stream is
            // closed and an HTTP connection disconnected on success and on failure alike; close
            // errors are ignored.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException ignored)
                {
                    // nothing to do
                }
            }
            if (connection instanceof HttpURLConnection)
            {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /**
     * A GET with companyName in the query, not encoded. Without a baseUrl the config lookup runs
     * first, and the nested request reads the static baseUrl that the lookup has just set.
     */
    public static void getAllowedDomains(final String companyName, Callback<StringArrayList> callback)
    {
        if (baseUrl != null)
        {
            new RequestTask<StringArrayList>(baseUrl, "/user/getAllowedDomains" + "?companyName=" + companyName, null,
                    StringArrayList.class, false, DataEngine.HttpMethod.GET, headers, errorCodeMap, false, callback)
                    .execute();
        }
        else
        {
            fetchConfigData(SelneRiaApplication.getInstance().getDomain(), companyName, null, new Callback<ConfigData>()
            {
                @Override
                public void onError(int cause)
                {
                    if (callback != null)
                    {
                        callback.onError(cause);
                        callback.onFinished();
                    }
                }

                @Override
                public void onSuccess(ConfigData configData)
                {
                    new RequestTask<StringArrayList>(baseUrl, "/user/getAllowedDomains"
                            + "?companyName=" + companyName, null,
                            StringArrayList.class, false, DataEngine.HttpMethod.GET, headers, errorCodeMap, false, callback).execute();
                }

                @Override
                public void onFinished()
                {
                    // empty
                }
            });
        }
    }

    /**
     * Relative document links are prefixed with the address this request went to, which is the
     * baseUrl parameter and may differ from the static field when a config lookup supplied it.
     */
    private static void fetchTermsOfUse(final String baseUrl, final String companyName, final String culture,
            final Callback<TermsOfUseData> callback)
    {
        new RequestTask<TermsOfUseData>(baseUrl, "/user/getTermsOfUse/" + companyName + "/" + culture, null,
                TermsOfUseData.class, false, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, new Callback<TermsOfUseData>()
        {
            @Override
            public void onSuccess(TermsOfUseData termsOfUseData)
            {
                if (termsOfUseData != null)
                {
                    prefixTermsUrls(termsOfUseData, baseUrl);
                }

                if (callback != null)
                {
                    callback.onSuccess(termsOfUseData);
                }
            }

            @Override
            public void onError(int cause)
            {
                if (callback != null)
                {
                    callback.onError(cause);
                }
            }

            @Override
            public void onFinished()
            {
                if (callback != null)
                {
                    callback.onFinished();
                }
            }
        }).execute();
    }

    /**
     * Uses the current baseUrl when set; otherwise fetches config for the application's domain and
     * company and loads the terms from the returned client API address.
     */
    public static void getTermsOfUse(final String companyName, final String culture, final Callback<TermsOfUseData> callback)
    {
        if (baseUrl != null)
        {
            fetchTermsOfUse(baseUrl, companyName, culture, callback);
        }
        else
        {
            fetchConfigData(SelneRiaApplication.getInstance().getDomain(), companyName, null, new Callback<ConfigData>()
            {
                @Override
                public void onSuccess(ConfigData configData)
                {
                    fetchTermsOfUse(configData.getClientWebApiAddress(), companyName, culture, callback);
                }

                @Override
                public void onError(int cause)
                {
                    if (callback != null)
                    {
                        callback.onError(cause);
                        callback.onFinished();
                    }
                }

                @Override
                public void onFinished()
                {
                    // empty
                }
            });
        }
    }

    /**
     * Agreement types are sent as their integer values in list order, e.g. two types whose
     * getValue() return 1 and 4 give the body [1, 4]. When a user is signed in, the returned data
     * is merged into that user's AgreementsDataList, which is created if missing; with no user the
     * data is only passed on.
     */
    private static void fetchAgreements(final String baseUrl, final String companyName, final String culture,
            final ArrayList<Agreement.AgreementType> agreementTypes, final Callback<AgreementsData> callback)
    {
        final ArrayList<Integer> agreementTypesInt = new ArrayList<>();
        for (int i = 0; i < agreementTypes.size(); i++)
        {
            agreementTypesInt.add(agreementTypes.get(i).getValue());
        }

        new RequestTask<AgreementsData>(baseUrl, "/user/getAgreementsData/" + companyName + "/" + culture, agreementTypesInt,
                AgreementsData.class, false, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, new Callback<AgreementsData>()
        {
            @Override
            public void onSuccess(AgreementsData agreementsData)
            {
                if (currentUser != null)
                {
                    if (currentUser.AgreementsDataList == null)
                    {
                        currentUser.AgreementsDataList = new AgreementsDataList();
                    }

                    currentUser.AgreementsDataList.update(agreementsData);
                }

                if (callback != null)
                {
                    callback.onSuccess(agreementsData);
                }
            }

            @Override
            public void onError(int cause)
            {
                if (callback != null)
                {
                    callback.onError(cause);
                }
            }

            @Override
            public void onFinished()
            {
                if (callback != null)
                {
                    callback.onFinished();
                }
            }
        }).execute();
    }

    /**
     * Same base-address choice as getTermsOfUse, routed to fetchAgreements.
     */
    public static void getAgreements(final String companyName, final String culture, final ArrayList<Agreement.AgreementType> agreementTypes,
                                     final Callback<AgreementsData> callback)
    {
        if (baseUrl != null)
        {
            fetchAgreements(baseUrl, companyName, culture, agreementTypes, callback);
        }
        else
        {
            fetchConfigData(SelneRiaApplication.getInstance().getDomain(), companyName, null, new Callback<ConfigData>()
            {
                @Override
                public void onSuccess(ConfigData configData)
                {
                    fetchAgreements(configData.getClientWebApiAddress(), companyName, culture, agreementTypes, callback);
                }

                @Override
                public void onError(int cause)
                {
                    if (callback != null)
                    {
                        callback.onError(cause);
                        callback.onFinished();
                    }
                }

                @Override
                public void onFinished()
                {
                    // empty
                }
            });
        }
    }

    /**
     * Unlike fetchAgreements, the result is only forwarded and never merged into the current user;
     * the object id and culture are path segments.
     */
    public static void getAgreementsForObj(final int objId, String culture, final Callback<AgreementsData> callback)
    {
        new RequestTask<AgreementsData>(baseUrl, "/user/getAgreementsDataForObj/" + objId + "/" + culture, null,
                AgreementsData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false,
                new Callback<AgreementsData>()
        {
            @Override
            public void onSuccess(AgreementsData agreementsData)
            {
                if (callback != null)
                {
                    callback.onSuccess(agreementsData);
                }
            }

            @Override
            public void onError(int cause)
            {
                if (callback != null)
                {
                    callback.onError(cause);
                }
            }

            @Override
            public void onFinished()
            {
                if (callback != null)
                {
                    callback.onFinished();
                }
            }
        }).execute();
    }

    public static void unregisterNotification(String pushToken, final Callback<Boolean> callback)
    {
        // The push token is wrapped in NotificationData, the same body that
        // registerForNotifications sends.
        new RequestTask<Boolean>(baseUrl, "/notification/unregister", new NotificationData(pushToken), Boolean.class,
                true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getMoneyBoxDepositHistory(Date startTime, Date stopTime, Callback<ClientMoneyBoxDepositTransactionList> callback)
    {
        // Uses DateTools.formatDate, the date-only formatter, unlike the reservation queries,
        // which use formatDateTime.
        new RequestTask<ClientMoneyBoxDepositTransactionList>(baseUrl, "/payment/getMoneyBoxTransactionDepositHistory"
                + "?startDate=" + DateTools.formatDate(startTime)
                + "&stopDate=" + DateTools.formatDate(stopTime),
                null, ClientMoneyBoxDepositTransactionList.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
    }

    public static void getRentHistory(Date startTime, Date stopTime, Callback<RentHistory> callback)
    {
        // Same date-only query shape as getMoneyBoxDepositHistory on the history endpoint.
        new RequestTask<RentHistory>(baseUrl, "/history/getRentHistory"
                + "?startDate=" + DateTools.formatDate(startTime)
                + "&stopDate=" + DateTools.formatDate(stopTime),
                null, RentHistory.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
    }

    public static void addInvoicePayer(ClientInvoicePayer invoicePayer, Callback<Boolean> callback)
    {
        // The payer is wrapped in AddInvoicePayerParams before posting.
        new RequestTask<Boolean>(baseUrl, "/payment/addInvoicePayer",
                new AddInvoicePayerParams(invoicePayer), Boolean.class, true, DataEngine.HttpMethod.POST, headers,
                errorCodeMap, false, callback).execute();
    }

    public static SelneRiaUserData getCurrentUser()
    {
        return currentUser;
    }

    /**
     * Usage reports are sent with the user's authorization, so they go out only once a user is
     * signed in.
     */
    public static boolean isUsageReportingEnabled()
    {
        return currentUser != null;
    }

    /**
     * Same test as isUsageReportingEnabled.
     */
    public static boolean hasCurrentUser()
    {
        return currentUser != null;
    }

    public static LoginModel getLoginModel()
    {
        return loginModel;
    }

    public static SelneRiaExtendedData getExtendedData()
    {
        return extendedData;
    }

    public static String getBaseUrl()
    {
        return baseUrl;
    }

    /**
     * Drops only the base address and the user; loginModel, extendedData, headers and the pending
     * flags keep their values. logout calls this only after the server has confirmed.
     */
    public static void clear()
    {
        baseUrl = null;
        currentUser = null;
        RequestEngine.onFinished();
    }

    /**
     * Reads the JVM's http.agent property and looks for the text ALE-L21 anywhere in it, ignoring
     * case; a missing property gives false.
     */
    public static boolean isAleL21Device()
    {
        final String userAgent = System.getProperty("http.agent");
        return userAgent != null && userAgent.toUpperCase().contains("ALE-L21");
    }

    /**
     * Same request and same side effect as fetchConfigData, where the returned client API address
     * becomes baseUrl before the callback runs, but dispatched through execute2 instead of a new
     * RequestTask. The LoginModel carries only company, user and device language, and the user may
     * be null.
     */
    public static void fetchConfigDataSync(String domain, final String companyName, String user,
            final Callback<ConfigData> callback)
    {
        execute2(domain, "/client/getConfigData",
                new LoginModel(companyName, user, null, null, null, 0, Locale.getDefault().getLanguage()), ConfigData.class,
                false, DataEngine.HttpMethod.POST, headers, errorCodeMap, true, new Callback<ConfigData>()
        {
            @Override
            public void onSuccess(ConfigData configData)
            {
                baseUrl = configData.getClientWebApiAddress();

                if (callback != null)
                {
                    callback.onSuccess(configData);
                }
            }

            @Override
            public void onError(int cause)
            {
                if (callback != null)
                {
                    callback.onError(cause);
                }
            }

            @Override
            public void onFinished()
            {
                if (callback != null)
                {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Every pre-login fallback in this class that does not use fetchConfigDataSync goes through
     * here. Any success overwrites the static baseUrl, even while a user is signed in, so a lookup
     * for another company sends all later requests to that company's address.
     */
    public static void fetchConfigData(String domain, final String companyName, String user,
                                       final Callback<ConfigData> callback)
    {
        new RequestTask<ConfigData>(domain, "/client/getConfigData",
                new LoginModel(companyName, user, null, null, null, 0, Locale.getDefault().getLanguage()), ConfigData.class,
                false, DataEngine.HttpMethod.POST, headers, errorCodeMap, true, new Callback<ConfigData>()
        {
            @Override
            public void onSuccess(ConfigData configData)
            {
                baseUrl = configData.getClientWebApiAddress();

                if (callback != null)
                {
                    callback.onSuccess(configData);
                }
            }

            @Override
            public void onError(int cause)
            {
                if (callback != null)
                {
                    callback.onError(cause);
                }
            }

            @Override
            public void onFinished()
            {
                if (callback != null)
                {
                    callback.onFinished();
                }
            }
        }).execute();
    }

    /**
     * Nothing is reported to any caller: local state is cleared only when the server accepts the
     * logout, and on failure baseUrl and currentUser stay as they were.
     */
    public static void logout()
    {
        new RequestTask<Void>(baseUrl, "/user/logout", null, Void.class, true, DataEngine.HttpMethod.POST, headers,
                errorCodeMap, true, new Callback<Void>()
                {
                    @Override
                    public void onSuccess(Void value)
                    {
                        SelneRiaEngine.clear();
                    }

                    @Override
                    public void onError(int cause)
                    {
                        // empty
                    }

                    @Override
                    public void onFinished()
                    {
                        // empty
                    }
                }).execute();
    }

    /**
     * Installs a session from startup data without a network call: loginModel, fromCache and
     * baseUrl are stored and currentUser reset before AdditionalData is parsed as user JSON.
     * Returns 1 for an accepted user, -12 or -3 for the blocked states below, the integer carried
     * in AdditionalData when it held no user data, and -10 otherwise.
     */
    public static int login(final Context context, LoginModel model, final String baseUrl, ComboStartupParams clientStartupData,
            boolean fromCache, boolean shouldNotify)
    {
        loginModel = model;
        SelneRiaEngine.fromCache = fromCache;
        // baseUrl must be in place before applyCurrentUser, which prefixes the user's relative
        // links with it.
        SelneRiaEngine.baseUrl = baseUrl;
        // Cleared first so that a failed parse cannot leave the previous session's user as
        // current.
        currentUser = null;

        try
        {
            final SelneRiaUserData userData = JsonUtils.fromJson(clientStartupData.AdditionalData,
                    SelneRiaUserData.class);
            if (userData == null)
            {
                // Raised deliberately so that a null parse result takes the same catch path as
                // malformed JSON.
                throw new JsonSyntaxException("No user data in startup data");
            }

            // When the response carries no password, the one typed into the login model is copied
            // into the user data; otherwise the server's value is taken and also stored encrypted
            // in UserSettings, which is saved at once.
            if (TextUtils.isEmpty(userData.Password))
            {
                userData.Password = model.Password;
            }
            else
            {
                // password returned by the server replaces the stored one
                model.Password = userData.Password;
                UserSettings.Companion.getInstance().setEncryptedPassword(userData.Password);
                UserSettings.Companion.getInstance().save();
            }
            // The email always comes from the login model's user string, overriding whatever the
            // JSON held.
            userData.Email = model.UserString;
            // applyCurrentUser runs before extendedData is rebuilt, so a pending log send or state
            // broadcast it starts still sees the previous extendedData.
            applyCurrentUser(userData);
            extendedData = new SelneRiaExtendedData(clientStartupData.ExtendedData);
        }
        catch (JsonSyntaxException e)
        {
            // Parse failures are only logged; currentUser stays null and the code below falls
            // through to reading an error code.
            Logger2.error("SelneRiaEngine", e.toString());
        }

        if (currentUser != null)
        {
            if (!currentUser.UserEmailVerified && !SelneRiaApplication.getInstance().isUnverifiedEmailAllowed())
            {
                // email not verified by user - disable app
                return -12;
            }

            if (currentUser.IsInactive)
            {
                // user is inactive - disable app
                return -3;
            }

            // Tells local listeners that the user data is ready and whether it came from cache; it
            // is sent only for an accepted user, never for the blocked cases above.
            if (shouldNotify)
            {
                Intent intent = new Intent("pl.cysavo.pda.android.alttaxishared.engine.selneRiaDataReady");
                intent.putExtra("ALT_TAXI_DATA_READY_FROM_CACHE_KEY", SelneRiaEngine.fromCache);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            return 1;
        }

        // without user data the additional data may carry an error code
        if (clientStartupData.AdditionalData != null)
        {
            try
            {
                // For example AdditionalData "-5" returns -5, while any text that is neither user
                // JSON nor an integer returns -10.
                return Integer.parseInt(clientStartupData.AdditionalData);
            }
            catch (NumberFormatException e)
            {
                Logger2.warn("SelneRiaEngine", "Login failed, but in clientStartupData.AdditionalData was not an error code");
                return -10;
            }
        }

        // A null AdditionalData also ends here with -10.
        return -10;
    }

    /**
     * The single point through which a user object becomes current: login, registration,
     * getMyUser, updateUser and getRequiredData all pass through here. The argument is
     * dereferenced directly, so callers must pass a non-null user; the link prefixing uses the
     * static baseUrl, not the address the user came from.
     */
    private static void applyCurrentUser(SelneRiaUserData selneRiaUserData)
    {
        currentUser = selneRiaUserData;
        if (selneRiaUserData.TermsOfUseData != null)
        {
            prefixTermsUrls(selneRiaUserData.TermsOfUseData, baseUrl);
        }

        if (currentUser.PromoData != null)
        {
            prefixPromoUrl(currentUser.PromoData, baseUrl);
        }

        // A log send requested before any user existed starts now, after currentUser is set, so
        // sendLogs can read the user's company name.
        if (logSendPending)
        {
            sendLogs(false, "setCurrentUser", null);
        }

        if (applicationStateRequested && SelneRiaApplication.getInstance().isStateMonitorActive())
        {
            // The broadcast goes through the application context because this method has no
            // Context of its own.
            final Intent intent = new Intent("APPLICATION_STATE_REQUEST");
            LocalBroadcastManager.getInstance(SelneRiaApplication.getInstance()).sendBroadcast(intent);
            applicationStateRequested = false;
        }
    }

    /**
     * Turns each non-empty relative link into baseUrl + "/" + link, e.g. base B and FaqUrl "faq"
     * give "B/faq"; null or empty fields stay as they are. The object is changed in place, so
     * passing the same TermsOfUseData twice would prefix it twice.
     */
    private static void prefixTermsUrls(TermsOfUseData termsOfUseData, String baseUrl)
    {
        if (!TextUtils.isEmpty(termsOfUseData.SummaryUrl))
        {
            termsOfUseData.SummaryUrl = baseUrl + "/" + termsOfUseData.SummaryUrl;
        }

        if (!TextUtils.isEmpty(termsOfUseData.RulesPdf))
        {
            termsOfUseData.RulesPdf = baseUrl + "/" + termsOfUseData.RulesPdf;
        }

        if (!TextUtils.isEmpty(termsOfUseData.PriceListUrl))
        {
            termsOfUseData.PriceListUrl = baseUrl + "/" + termsOfUseData.PriceListUrl;
        }

        if (!TextUtils.isEmpty(termsOfUseData.FaqUrl))
        {
            termsOfUseData.FaqUrl = baseUrl + "/" + termsOfUseData.FaqUrl;
        }

        if (!TextUtils.isEmpty(termsOfUseData.ParkingInfoUrl))
        {
            termsOfUseData.ParkingInfoUrl = baseUrl + "/" + termsOfUseData.ParkingInfoUrl;
        }
    }

    /**
     * Unlike the terms links, the promo Url is prefixed without an emptiness check.
     */
    private static void prefixPromoUrl(PromoData promoData, String baseUrl)
    {
        promoData.Url = baseUrl + "/" + promoData.Url;
    }

    /**
     * Refreshes the current user from the server with the device language as culture; the response
     * goes through applyCurrentUser, so link prefixing and any deferred work happen before the
     * caller's onSuccess.
     */
    public static void getMyUser(final Callback<SelneRiaUserData> callback)
    {
        final String culture = Locale.getDefault().getLanguage();
        new RequestTask<SelneRiaUserData>(baseUrl, "/user/getMyUser?culture=" + culture, null,
                SelneRiaUserData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false,
                new Callback<SelneRiaUserData>()
                {
                    @Override
                    public void onSuccess(SelneRiaUserData userData)
                    {
                        applyCurrentUser(userData);
                        if (callback != null)
                        {
                            callback.onSuccess(userData);
                        }
                    }

                    @Override
                    public void onError(int cause)
                    {
                        if (callback != null)
                        {
                            callback.onError(cause);
                        }
                    }

                    @Override
                    public void onFinished()
                    {
                        if (callback != null)
                        {
                            callback.onFinished();
                        }
                    }
                }).execute();
    }

    public static void getDrivingStyleSummary(Callback<ClientDrivingStyleSummary> callback)
    {
        // The params object is created empty here; the caller supplies nothing.
        new RequestTask<ClientDrivingStyleSummary>(baseUrl, "/history/getDrivingStyleSummary/", new GetDrivingStyleSummaryParams(),
                ClientDrivingStyleSummary.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getDynamicParkingIcon(GetDynamicParkingIconParams params,
            Callback<DynamicParkingIconResult> callback)
    {
        // The caller builds the params; the result is forwarded unchanged.
        new RequestTask<DynamicParkingIconResult>(baseUrl, "/client/getDynamicParkingIcon/",
                params, DynamicParkingIconResult.class,
                true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getDynamicParkingData(GetDynamicParkingDataParams params,
            Callback<ParkingDataList> callback)
    {
        // Dispatched through execute2, while the icon and detail requests beside it use a new
        // RequestTask.
        execute2(baseUrl, "/client/getDynamicParkingData/",
                params, ParkingDataList.class,
                true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback);
    }

    public static void getDynamicParkingDetail(GetDynamicParkingDetailDataParams params,
            Callback<ParkingDetailData> callback)
    {
        // Same shape as getDynamicParkingIcon with the detail result type.
        new RequestTask<ParkingDetailData>(baseUrl, "/client/getDynamicParkingDetailData/",
                params, ParkingDetailData.class,
                true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getChargingStations(Callback<ChargingStationDataList> callback)
    {
        // Null body; the whole station list comes back in one response.
        new RequestTask<ChargingStationDataList>(baseUrl, "/client/getChargingStationData", null,
                ChargingStationDataList.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getCurrentRents(Callback<RentDataList> callback)
    {
        // Same endpoint as fetchCurrentRents, sent as a new RequestTask with false in the flag
        // slot where fetchCurrentRents passes its fromCache.
        new RequestTask<RentDataList>(baseUrl, "/rent/getMyCurrentRents",
                new GetMyCurrentRentsParams(), RentDataList.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void fetchCurrentRents(boolean fromCache, Callback<RentDataList> callback)
    {
        // The parameter shadows the static fromCache field, which stays untouched; its value goes
        // in the slot where getCurrentRents passes false, and the call runs through execute2.
        execute2(baseUrl, "/rent/getMyCurrentRents",
                new GetMyCurrentRentsParams(), RentDataList.class, true, DataEngine.HttpMethod.POST, headers,
                errorCodeMap, fromCache, callback);
    }

    public static boolean isFromCache()
    {
        return fromCache;
    }

    public static void getKeyServerCommand(final int objId, final Callback<String> callback)
    {
        // A marker line is logged before the request; the object id travels in the query.
        logger.info("getKeyServerCommand");

        new RequestTask<String>(baseUrl, "/client/getKeyServerCommand?objId=" + objId, null, String.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void registerForNotifications(String pushToken, final Callback<Boolean> callback)
    {
        logger.info("Registering for notification");

        // The push token is wrapped in NotificationData; unregisterNotification sends the same
        // body to its own endpoint.
        new RequestTask<Boolean>(baseUrl, "/notification/register", new NotificationData(pushToken), Boolean.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * fieldsMask is sent as a path segment, with the device language as culture. After success the
     * server's user becomes current, then each bit is checked: with the Password bit, the password
     * from the sent userData, not the response, goes into loginModel; with the DriverLicensePhoto
     * bit, the local photo files named in the sent userData are deleted. A mask holding only the
     * Password bit updates loginModel and keeps the photos.
     */
    public static void updateUser(final SelneRiaUserData userData, final long fieldsMask, final Callback<SelneRiaUserData> callback)
    {
        new RequestTask<SelneRiaUserData>(baseUrl, "/user/update/" + fieldsMask + "?culture=" + Locale.getDefault().getLanguage(),
                userData, SelneRiaUserData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false,
                new Callback<SelneRiaUserData>()
                {
                    @Override
                    public void onSuccess(SelneRiaUserData user)
                    {
                        applyCurrentUser(user);
                        if ((fieldsMask & SelneRiaUserData.DataType.Password.getValue()) > 0)
                        {
                            loginModel.Password = userData.Password;
                        }

                        if ((fieldsMask & SelneRiaUserData.DataType.DriverLicensePhoto.getValue()) > 0)
                        {
                            deleteDrivingLicensePhotos(userData);
                        }

                        if (callback != null)
                        {
                            callback.onSuccess(user);
                        }
                    }

                    @Override
                    public void onError(int cause)
                    {
                        if (callback != null)
                        {
                            callback.onError(cause);
                        }
                    }

                    @Override
                    public void onFinished()
                    {
                        if (callback != null)
                        {
                            callback.onFinished();
                        }
                    }
                }).execute();
    }

    public static void getReservations(DateRange dateRange, Callback<ReservationList> callback)
    {
        // Full date-times from the range go in the query, and the call runs through execute2 with
        // a null body.
        execute2(baseUrl, "/rent/getReservations"
                + "?startDate=" + DateTools.formatDateTime(dateRange.StartTime)
                + "&stopDate=" + DateTools.formatDateTime(dateRange.StopTime), null, ReservationList.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback);
    }

    /**
     * Null ids are sent as the literal text null rather than left out, e.g. baseId null, objId 9,
     * forMinutes 30 and groupId null give &baseId=null&objId=9&forMinutes=30&paymentId=null.
     */
    public static void getAvailability(DateRange dateRange, Integer baseId, Integer objId, int forMinutes,
                                       Integer groupId, final Callback<DateRangeList> callback)
    {
        new RequestTask<DateRangeList>(baseUrl, "/rent/getAvailability"
                        + "?startDate=" + DateTools.formatDateTime(dateRange.StartTime)
                        + "&stopDate=" + DateTools.formatDateTime(dateRange.StopTime)
                        + "&baseId=" + (baseId != null ? baseId : "null")
                        + "&objId=" + (objId != null ? objId : "null")
                        + "&forMinutes=" + forMinutes
                        + "&paymentId=" + (groupId != null ? groupId : "null"),
                null, DateRangeList.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
    }

    /**
     * Builds every filter into the query string: without a dateRange both dates are empty, a
     * baseId of 0 or less becomes null, a null possiblePassengersCount is written as null by
     * string concatenation, and paymentId and buyerDataType appear only when given. On success
     * each reservable and non-reservable object is refreshed with updateBy from AppContext's
     * current source and options, but only once login has built extendedData; the response is then
     * passed on.
     */
    public static void getReservableObjs(final DateRange dateRange, final int baseId,
                                         final int objSharingTypeId,
                                         final boolean includeNonReservable,
                                         final Integer possiblePassengersCount, Integer groupId,
                                         BuyerDataTypes buyerDataType,
                                         final Callback<GetReservableObjsResponse> callback)
    {
        // @formatter:off
    	new RequestTask<GetReservableObjsResponse>(
                baseUrl,
                    "/rent/getReservableObjs"
                    + "?startDate=" + (dateRange != null ? DateTools.formatDateTime(dateRange.StartTime) : "")
                    + "&stopDate=" + (dateRange != null ? DateTools.formatDateTime(dateRange.StopTime) : "")
                    + "&baseId=" + (baseId > 0 ? baseId : "null")
                    + "&objSharingTypeMask=" + objSharingTypeId
                    + "&addNonReservable=" + includeNonReservable
                    + "&personCount=" + possiblePassengersCount
                    + (groupId != null ? "&paymentId=" + groupId : "")
                    + (buyerDataType != null ? "&buyerDataType=" + buyerDataType.asChar() : ""),
                null, GetReservableObjsResponse.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false,
                new Callback<GetReservableObjsResponse>()
                {
                    @Override
                    public void onSuccess(GetReservableObjsResponse response)
                    {
                        if (extendedData != null)
                        {
	                        ClientObjData objData;
	                        if (response.ReservableObjs != null)
	                        {
	                            for (Iterator<ClientObjData> it = response.ReservableObjs.iterator(); it.hasNext(); )
	                            {
	                                objData = it.next();
	                                objData.updateBy(AppContext.getInstance().getObjUpdateSource(), AppContext.getInstance().getObjUpdateOptions());
	                            }
	                        }
	                        
	                        if (response.NonReservableObjs != null)
	                        {
	                            for (Iterator<ClientObjData> it = response.NonReservableObjs.iterator(); it.hasNext(); )
	                            {
	                                objData = it.next();
	                                objData.updateBy(AppContext.getInstance().getObjUpdateSource(), AppContext.getInstance().getObjUpdateOptions());
	                            }
	                        }
                        }

                        if (callback != null)
                        {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(int cause)
                    {
                        if (callback != null)
                        {
                            callback.onError(cause);
                        }
                        
                    }

                    @Override
                    public void onFinished()
                    {
                        if (callback != null)
                        {
                            callback.onFinished();
                        }
                    }
                }).execute();
    	// @formatter:on
    }

    public static void getArea(int areaId, Callback<String> callback)
    {
        // The area id is sent under the query name pointId.
        new RequestTask<String>(baseUrl, "/rent/getArea?pointId=" + areaId, null,
                String.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getAreas(int objReservationAreaType, int startAreaPointId, Callback<String> callback)
    {
        // startAreaPointId is sent under the query name groupId.
        new RequestTask<String>(baseUrl, "/rent/getAreas?areaType=" + objReservationAreaType + "&groupId=" + startAreaPointId, null,
                String.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getObjMediaData(int objId, ClientObjMediaData.MediaTypes mediaType,
            final Callback<ClientObjMediaDataList> callback)
    {
        // Wraps the single object id in a one-element array and reuses fetchObjMediaData,
        // including its empty-result rule.
        fetchObjMediaData(new Integer[] { objId }, mediaType, callback);
    }

    public static void getCurrentParking(int userId, int companyId, String hash,
                                         RentParkingData.RentParkingModes mode, boolean fromCache,
            final Callback<RentParkingData> callback)
    {
        // The caller's fromCache goes in the flag slot that most requests here fill with false.
        new RequestTask<RentParkingData>(baseUrl, "/rent/getCurrentParking",
                new GetCurrentParkingParams(userId, companyId, hash, mode), RentParkingData.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, fromCache, callback).execute();
    }

    /**
     * Asks for one media type for the given objects. An empty list is turned into onError(-7)
     * instead of a success, so callers only ever receive non-empty results; with a null callback
     * nothing is reported either way.
     */
    public static void fetchObjMediaData(final Integer[] objIds, final ClientObjMediaData.MediaTypes mediaType,
            final Callback<ClientObjMediaDataList> callback)
    {
        ObjMediaDataParams params = new ObjMediaDataParams();
        params.ObjIds = objIds;
        params.MediaTypes = new long[]{mediaType.getValue()};

        new RequestTask<ClientObjMediaDataList>(baseUrl, "/client/getObjMediaData", params,
                ClientObjMediaDataList.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false,
                new Callback<ClientObjMediaDataList>()
                {
                    @Override
                    public void onSuccess(ClientObjMediaDataList result)
                    {
                        if (callback != null)
                        {
                            if (result.size() > 0)
                            {
                                callback.onSuccess(result);
                            }
                            else
                            {
                                callback.onError(-7);
                            }
                        }
                    }

                    @Override
                    public void onError(int cause)
                    {
                        if (callback != null)
                        {
                            callback.onError(cause);
                        }
                    }

                    @Override
                    public void onFinished()
                    {
                        if (callback != null)
                        {
                            callback.onFinished();
                        }
                    }
                }).execute();
    }

    /**
     * Enum arguments are sent as their value fields, and value is narrowed from long to int, so
     * anything outside the int range reaches the server as its low 32 bits, e.g. 4294967297
     * becomes 1.
     */
    public static void reportObjAction(int shipmentId, int objId, ObjActionExecutedParams.Actions action,
            ObjActionExecutedParams.Results result, ObjActionExecutedParams.Mediums medium, long value,
            final Callback<Void> callback)
    {
        new RequestTask<Void>(baseUrl, "/rent/objActionExecuted", new ObjActionExecutedParams(shipmentId, objId,
                action.value, result.value, medium.value, (int) value), Void.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void setObjOptionData(int objId, boolean objOptionValue, String pinUnlockCode,
                                        final Callback<Boolean> callback)
    {
        // The option value and unlock code travel in one ObjOptionData body with the object id.
        new RequestTask<Boolean>(baseUrl, "/user/setObjOptionData",
                new ObjOptionData(objId, objOptionValue, pinUnlockCode), Boolean.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * Sends the language argument and, separately, the device locale tag built as
     * language-country, e.g. en-US; a locale with no country gives a tag ending in a bare hyphen,
     * such as en-.
     */
    public static void getQuestionnaire(int objId, int objObjectState, String language, ObjStateQuestion.QuestionnaireModes questionnaireMode, boolean containsPhoto, final Callback<ObjStateQuestionList> callback)
    {
        new RequestTask<ObjStateQuestionList>(baseUrl, "/rent/getQuestionnaire",
                new GetQuestionnaireParams(objId, objObjectState, language, questionnaireMode, containsPhoto,
                        Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry()),
                ObjStateQuestionList.class,
                true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * Unlike addReservation, the reservation's times are sent as they are, without conversion to
     * UTC.
     */
    public static void startReservation(ReservationData reservation, Callback<RentData> callback)
    {
        InfoLogger.logInfo("startReservation, objId: " + reservation.ObjId +
                        ", shipmentId: " + reservation.ShipmentId);
        
        new RequestTask<RentData>(baseUrl, "/rent/startReservation", reservation, RentData.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getCostOfRemovingReservation(int shipmentId, final Callback<CostData> callback)
    {
        // Same query-only shape as getCostOfCancelingReservation on the removal endpoint.
        new RequestTask<CostData>(baseUrl, "/rent/getCostOfRemovingReservation?shipmentId=" + shipmentId, null,
                CostData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void stopUsageAttempt(StopUsageAttemptParams params, Callback<Void> callback)
    {
        // Logged through InfoLogger before posting, like the other stop-usage reports.
        InfoLogger.logInfo("stopUsageAttempt");

        new RequestTask<Void>(baseUrl, "/rent/stopUsageAttempt/", params, Void.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void stopUsageProblem(StopUsageProblems params, Callback<Void> callback)
    {
        // Same logging and posting pattern as stopUsageAttempt, on the problem endpoint.
        InfoLogger.logInfo("stopUsageProblem");

        new RequestTask<Void>(baseUrl, "/rent/stopUsageProblem/", params, Void.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getUserRentsStatistics(Callback<UserRentsStatistics> callback)
    {
        // The params object is created empty; the statistics come back as one object.
        new RequestTask<UserRentsStatistics>(baseUrl, "/rent/getUserRentsStatistics",
                new GetUserRentsStatisticsParams(), UserRentsStatistics.class, true, DataEngine.HttpMethod.POST,
                headers, errorCodeMap, false, callback).execute();
    }

    public static void getCompanyImage(int companyId, boolean isSmallImage, final Callback<String> callback)
    {
        // companyId and isSmallImage become path segments, e.g. /client/getCompanyImage/12/true;
        // the image comes back as a String.
        new RequestTask<String>(baseUrl, "/client/getCompanyImage/" + companyId + "/" + isSmallImage, null,
                String.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * Calls onReady at once if a user is set; otherwise re-checks every 500 ms through
     * DelayedCalls, with no limit, until some applyCurrentUser caller sets one. Each pass
     * schedules at most one new check, so one call produces at most one onReady.
     */
    public static void whenUserReady(final UserReadyCallback readyCallback)
    {
        if (currentUser == null)
        {
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction()
            {
                @Override
                public void delayedMethodToCall()
                {
                    whenUserReady(readyCallback);
                }

            }, 500L);
        }
        else
        {
            readyCallback.onReady();
        }
    }

    public static void useBonus(UseBonusParams params, Callback<Boolean> callback)
    {
        // The caller's params are posted as they are; the Boolean answer is forwarded.
        new RequestTask<>(baseUrl, "/rent/useBonus", params, Boolean.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getBonus(int paymentId, Callback<ClientBonusDataList> callback)
    {
        // Only the payment id is sent, wrapped in GetBonusParams.
        new RequestTask<ClientBonusDataList>(baseUrl, "/rent/getBonus",
                new GetBonusParams(paymentId), ClientBonusDataList.class, true, DataEngine.HttpMethod.POST,
                headers, errorCodeMap, false, callback).execute();
    }

    public static boolean isApplicationStateRequested()
    {
        return applicationStateRequested;
    }

    /**
     * Setting true defers the state broadcast to the next time a user is applied, and only while
     * the state monitor is active.
     */
    public static void setApplicationStateRequested(boolean state)
    {
        applicationStateRequested = state;
    }

    public static void getErrorCodeDetails(int errorCode, Callback<GetErrorCodeDetailsResponse> callback)
    {
        // A GET with the error code and device language as path segments, e.g. code -21 on an
        // English device asks /user/getErrorCodeDetails/-21/en.
        new RequestTask<>(baseUrl, "/user/getErrorCodeDetails/" + errorCode + "/" +
                Locale.getDefault().getLanguage(), null, GetErrorCodeDetailsResponse.class, false,
                DataEngine.HttpMethod.GET, headers, errorCodeMap, true, callback).execute();
    }

    /**
     * Sends the merged log file only if it exists; when it does not, nothing is sent and the
     * callback is never invoked. The company comes from the current user and is null before
     * sign-in, and mobileApp is passed on as sendLogFile's sendEmail flag. Success clears
     * logSendPending; a failure is logged and leaves it set for the next applyCurrentUser.
     */
    public static void sendLogs(boolean mobileApp, final String reason, final Callback<Void> callback)
    {
        final File logFilePath = new File(SelneRiaApplication.getInstance().getMergedLogPath());

        if (logFilePath.exists())
        {
            String companyName = null;
            if (SelneRiaEngine.hasCurrentUser())
            {
                companyName = SelneRiaEngine.getCurrentUser().CompanyName;
            }
            
            sendLogFile(companyName, logFilePath, mobileApp, reason, new Callback<Void>()
            {
                @Override
                public void onSuccess(Void aVoid)
                {
                    logSendPending = false;
                    RequestEngine.logger.info("Log sent successfully");
                    if (callback != null)
                    {
                        callback.onSuccess(aVoid);
                    }
                }

                @Override
                public void onError(int cause)
                {
                    RequestEngine.logger.error("Log sending error, errorCode: " + cause);
                    if (callback != null)
                    {
                        callback.onError(cause);
                    }
                }

                @Override
                public void onFinished()
                {
                    if (callback != null)
                    {
                        callback.onFinished();
                    }
                }
            });
        }
    }

    /**
     * Same rules as sendLogs, routed through uploadLogFile, so without a base address the config
     * lookup goes through fetchConfigDataSync.
     */
    public static void uploadLogs(boolean mobileApp, final String reason, final Callback<Void> callback)
    {
        final File logFilePath = new File(SelneRiaApplication.getInstance().getMergedLogPath());

        if (logFilePath.exists())
        {
            String companyName = null;
            if (SelneRiaEngine.hasCurrentUser())
            {
                companyName = SelneRiaEngine.getCurrentUser().CompanyName;
            }


            uploadLogFile(companyName, logFilePath, mobileApp, reason, new Callback<Void>()
            {
                @Override
                public void onSuccess(Void aVoid)
                {
                    logSendPending = false;
                    RequestEngine.logger.info("Log sent successfully");
                    if (callback != null)
                    {
                        callback.onSuccess(aVoid);
                    }
                }

                @Override
                public void onError(int cause)
                {
                    RequestEngine.logger.error("Log sending error, errorCode: " + cause);
                    if (callback != null)
                    {
                        callback.onError(cause);
                    }
                }

                @Override
                public void onFinished()
                {
                    if (callback != null)
                    {
                        callback.onFinished();
                    }
                }
            });
        }
    }

    public static void reportObjReachedByBeacon(ObjReachedByBeaconParams params, Callback<Void> callback)
    {
        InfoLogger.logInfo("objReachedByBeacon");

        // Logged through InfoLogger, then the caller's params are posted as they are.
        new RequestTask<Void>(baseUrl, "/rent/objReachedByBeacon/", params, Void.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void reportObjReachedByGps(ObjReachedByGpsParams params, Callback<Void> callback)
    {
        InfoLogger.logInfo("objReachedByGps");

        // Same logging and posting pattern as the beacon report, on the GPS endpoint.
        new RequestTask<Void>(baseUrl, "/rent/objReachedByGps/", params, Void.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void getPromoDepositDefinitions(Callback<PromoDepositDefinitionDataList> callback)
    {
        // Same endpoint and empty params as fetchPromoDepositDefinitions, sent as a new
        // RequestTask.
        new RequestTask<PromoDepositDefinitionDataList>(baseUrl, "/payment/getPromoDepositDefinitions",
                new GetPromoDepositDefinitionParams(), PromoDepositDefinitionDataList.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    public static void fetchPromoDepositDefinitions(Callback<PromoDepositDefinitionDataList> callback)
    {
        // Same request as getPromoDepositDefinitions, dispatched through execute2.
        execute2(baseUrl, "/payment/getPromoDepositDefinitions",
                new GetPromoDepositDefinitionParams(), PromoDepositDefinitionDataList.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback);
    }

    public static void makeDeposit(MakeDepositParams params, Callback<MakeDepositResponse> callback)
    {
        // The caller's params are posted as they are; the MakeDepositResponse is forwarded
        // unchanged.
        new RequestTask<MakeDepositResponse>(baseUrl, "/payment/makeDeposit", params,
                MakeDepositResponse.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback)
                .execute();
    }

    public static void extendReservation(ExtendReservationParams params, Callback<RentData> callback)
    {
        // The shipment id is read from the params for the log line before posting.
        InfoLogger.logInfo("extendReservation, shipmentId: " + params.ShipmentId);

        new RequestTask<RentData>(baseUrl, "/rent/extendReservation", params, RentData.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * The response embeds a full user, which becomes current before the caller sees the response,
     * so getCurrentUser() is already refreshed inside the caller's onSuccess; the device language
     * is sent as culture.
     */
    public static void getRequiredData(ReservationData reservation, final Callback<GetRequiredDataResponse> callback)
    {
        final String culture = Locale.getDefault().getLanguage();

        new RequestTask<GetRequiredDataResponse>(baseUrl, "/user/getRequiredData?culture=" + culture,
                new GetRequiredDataParams(reservation), GetRequiredDataResponse.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, new Callback<GetRequiredDataResponse>()
        {
            @Override
            public void onSuccess(GetRequiredDataResponse userData)
            {
                applyCurrentUser(userData.SelneRiaUserData);
                if (callback != null)
                {
                    callback.onSuccess(userData);
                }
            }

            @Override
            public void onError(int cause)
            {
                if (callback != null)
                {
                    callback.onError(cause);
                }
            }

            @Override
            public void onFinished()
            {
                if (callback != null)
                {
                    callback.onFinished();
                }
            }
        }).execute();
    }

    public static void askForReservationApproval(int shipmentId, Callback<Boolean> callback)
    {
        // The shipment id is wrapped in its params object; the answer is a Boolean.
        new RequestTask<Boolean>(baseUrl, "/rent/askForReservationApproval",
                new AskForReservationApprovalParams(shipmentId), Boolean.class, true, DataEngine.HttpMethod.POST,
                headers, errorCodeMap, false, callback).execute();
    }

    public static void getClientPaymentStatus(final Callback<ClientPaymentStatusData> callback)
    {
        // Null body through execute2; the status object is forwarded unchanged.
        execute2(baseUrl, "/payment/getClientPaymentStatusData", null,
                ClientPaymentStatusData.class, true, DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback);
    }

    public static void deleteCreditCard(int creditCardId, Callback<Boolean> callback)
    {
        // The card id is a path segment and the body is null.
        new RequestTask<>(baseUrl, "/payment/deleteCreditCard/" + creditCardId, null, Boolean.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }

    /**
     * Marks a log send as wanted; the next applyCurrentUser carries it out, and only a successful
     * send clears the mark.
     */
    public static void setLogSendPending()
    {
        logSendPending = true;
    }
    
    public static void getOpenObjGuid(int objId, Callback<String> callback)
    {
        // Only the object id is sent; the answer is a single String.
        new RequestTask<String>(baseUrl, "/client/getOpenObjGuid", new GetOpenObjGuidParams(objId), String.class, true,
                DataEngine.HttpMethod.POST, headers, errorCodeMap, false, callback).execute();
    }
    
    /**
     * Runs during static initialization, so every request starts with just the Device-Guid entry
     * until setInstallerHeader adds another.
     */
    private static HashMap<String, String> createDefaultHeaders()
    {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("Device-Guid", AppPreferences.getInstance().getDeviceGuid());
        
        return headers;
    }
    
    /**
     * Replaces any previous Installer value in the shared map; since that map is passed to every
     * later request, the change applies app-wide from then on.
     */
    public static void setInstallerHeader(String installer)
    {
        headers.remove("Installer");
        headers.put("Installer", installer);
    }

    /**
     * Invoked by whenUserReady once a current user exists, at most once per whenUserReady call.
     */
    public interface UserReadyCallback
    {
        void onReady();
    }
}
