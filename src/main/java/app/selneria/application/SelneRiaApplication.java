/*
 * Central Android application object that the rest of the app reaches through the static getApp
 * accessor. It answers feature questions by looking up company records in AppContext's data model,
 * either for the logged-in user's company or for the company that owns a given object, and answers
 * false whenever SelneRiaEngine has no extended data yet. It also builds terms-of-use links and
 * schedules log uploads through WorkManager, including from the uncaught-exception hook. It lazily
 * creates image caches whose loaders fetch icons through SelneRiaEngine, and exposes many fixed
 * flag and default hooks that subclasses override. Usage is reported at most once per login:
 * reportUsage sets usageData and onLoggedOut clears it.
 */
package app.selneria.application;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.selneria.usage.UsageTracker;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.util.AccountValidator;
import app.util.DateUtils;
import app.util.MapObjImageHelper;
import app.util.ObjIconCache;
import app.util.ResourceUtils;
import app.session.AppSession;
import app.cache.ImageCache;

import pl.cysavo.pda.android.alttaxishared.activities.SelneRiaContactActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelneRiaTutorialActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseDrawerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.InformationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MyAccountActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity.RegistrationTypeMask;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUsageData;
import pl.cysavo.pda.android.alttaxishared.data.DynamicParkingIconResult;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingIconParams;
import pl.cysavo.pda.android.alttaxishared.views.BaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.BaseRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjectBaseView;
import pl.cysavo.pda.android.alttaxishared.views.ParkingDetailView;
import pl.cysavo.pda.android.alttaxishared.workers.SendApplicationLogWorker;
import pl.cysavo.pda.android.shared.activities.BaseLoginActivity;
import pl.cysavo.pda.android.shared.activities.ContactLauncher;
import pl.cysavo.pda.android.shared.activities.PagerActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.data.ClientObjMediaDataList;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.model.ObjAttributeMask;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.StringArrayList;
import pl.garbevio.m.comboclientmobile.model.TermsOfUseData;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;
import pl.garbevio.m.comboclientmobile.tools.i.CacheManager;

import com.sjl.foreground.Foreground;

/**
 * Abstract because subclasses must supply getPatternString, which matchesPattern compiles. Extends
 * AppSession, so the static getApp cast works only when the running application object is a
 * subclass of this class. onCreate registers the instance as a Foreground listener.
 */
public abstract class SelneRiaApplication extends AppSession implements AppContext.Listener,
        Foreground.Listener {

    /**
     * Created on the first getCache call and kept for the life of the process. The creation is not
     * synchronized.
     */
    protected CacheManager cache = null;
    /**
     * Built by the synchronized getParkingIconCache, so concurrent first callers end up sharing
     * one instance.
     */
    private ImageCache<Long, String> parkingIconCache = null;
    /**
     * A non-null value means usage has already been reported for the current login. reportUsage
     * sets it once and onLoggedOut resets it to null.
     */
    private SelneRiaUsageData usageData = null;

    /**
     * This is a cast of the shared session instance. It returns null before the instance is set,
     * and it fails if the instance is not an SelneRiaApplication.
     */
    public static SelneRiaApplication getApp() {
        return (SelneRiaApplication) AppSession.instance;
    }

    /**
     * Alias of getApp and returns the same cast shared instance.
     */
    public static SelneRiaApplication getInstance() {
        return getApp();
    }

    /**
     * Alias of getApp and returns the same cast shared instance.
     */
    public static SelneRiaApplication getApplication() {
        return getApp();
    }

    /**
     * Final, so the launch path cannot be replaced. Subclasses change only the target screen by
     * overriding getContactActivityClass.
     */
    public final void startContact(Activity activity, String prefillUserEmail, String userDescription) {
        ContactLauncher.openContact(activity, getContactActivityClass(), getAppContext(),
            prefillUserEmail, userDescription);
    }

    public void openInformation(Activity activity, String url) {
        InformationActivity.start(activity, url);
    }

    /**
     * Cancelling by tag before enqueueing means repeated calls replace a pending upload instead of
     * queueing several. The tag string here must stay identical to the one added below.
     */
    public void enqueueLogUpload() {
        WorkManager.getInstance(this).cancelAllWorkByTag("SendApplicationLogWorkerTag");

        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        // The work stays queued until a network connection is available, so calling this while
        // offline is fine.
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();

        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> workRequestBuilder = new OneTimeWorkRequest.Builder(SendApplicationLogWorker.class);
        workRequestBuilder.setConstraints(constraints);
        // With linear backoff, each retry waits 10 s times the attempt count: roughly 10 s, then
        // 20 s, then 30 s.
        workRequestBuilder.setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS);
        workRequestBuilder.addTag("SendApplicationLogWorkerTag");

        Data.Builder dataBuilder =  new Data.Builder();
        // The login model is serialized to JSON when the work is enqueued. The worker therefore
        // sees a snapshot, and later login changes do not reach an already queued upload.
        dataBuilder.putString("LOGIN_MODEL", JsonUtils.toJson(SelneRiaEngine.getLoginModel()));
        workRequestBuilder.setInputData(dataBuilder.build());

        WorkRequest workRequest = workRequestBuilder.build();
        WorkManager.getInstance(this).enqueue(workRequest);
    }

    /**
     * Checks the object's own setting first, then falls back to the setting of the object's
     * company. Example: the object says no and its company says yes, so the result is true. An
     * unknown objId gives false.
     */
    public boolean supportsPaymentSelectionBeforeObj(int objId) {
        final ClientObjData objData = AppContext.getInstance().getObjData(objId);
        if (objData != null && objData.supportsPaymentTypeSelectionBeforeObj())
            return true;

        // Each link of the chain is checked before the next is used, because the extended data,
        // the data model and the company record can each be missing. The company lookup then runs
        // a second time to read the value.
        if (objData != null && SelneRiaEngine.getExtendedData() != null && AppContext.getInstance().getDataModel() != null && AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId) != null)
        {
            return AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId).supportsPaymentTypeSelectionBeforeObj();
        }

        return false;
    }

    public void openMyAccount(Activity activity, Integer showPage, Integer highlightGroup) {
        MyAccountActivity.start(activity, showPage, highlightGroup);
    }

    public void openTutorial(Activity activity) {
        PagerActivity.launch(activity, SelneRiaTutorialActivity.class);
    }

    /**
     * Returns false at once when isFlagN0 is false. It returns true here, so only an overriding
     * subclass can switch this off. After that, the answer comes from the current user's company
     * record.
     */
    public boolean canAddCompanyCard2() {
        if(!getApp().isFlagN0())
        	return false;
        
        // getCurrentUser().CompanyId is read without a null check. When extended data and the data
        // model are both present, a current user must therefore be set.
        return
                SelneRiaEngine.getExtendedData() != null
                && AppContext.getInstance().getDataModel() != null
                && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId) != null
                && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId).canAddCompanyCard();
    }

    /**
     * Checks if the current user's company supports private rents
     */
    public boolean supportsPrivateRent2()
    {
        // Same guarded lookup as canAddCompanyCard2, but without the flag gate, reading the
        // private-rent setting of the current user's company.
        return
                SelneRiaEngine.getExtendedData() != null
                        && AppContext.getInstance().getDataModel() != null
                        && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId) != null
                        && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId).supportsPrivateRent();
    }

    /**
     * Needs both the current user's company and the object's company to allow company cards.
     * Example: the user's company allows them and the object's company does not, so the result is
     * false.
     */
    public boolean canAddCompanyCardForObj(int objId) {
        if(!getApp().isFlagN0())
            return false;
        
        if (!canAddCompanyCard2())
            return false;
                
                final ClientObjData objData = AppContext.getInstance().getObjData(objId);
                if (objData != null && SelneRiaEngine.getExtendedData() != null && AppContext.getInstance().getDataModel() != null && AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId) != null)
                {
                    return AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId).canAddCompanyCard();
                }
            
        return false;
    }

    /**
     * Gated on the current user's company. The final answer then comes from the object's own
     * private-rent setting, not from the object's company. A missing object gives false.
     */
    public boolean supportsPrivateRentForObj(int objId) {
        if (!supportsPrivateRent2())
    		return false;
                
                final ClientObjData objData = AppContext.getInstance().getObjData(objId);
                if (objData != null)
                {
                    return objData.supportsPrivateRent();
                }
                
                return false;
    }

    /**
     * Reads the current user's company only. It has the same precondition that a current user
     * exists once extended data and the data model are loaded.
     */
    public boolean canAddPrivateCard2() {
        return
                SelneRiaEngine.getExtendedData() != null
                        && AppContext.getInstance().getDataModel() != null
                        && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId) != null
                        && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId).canAddPrivateCard();
    }

    /**
     * Takes an explicit company id, so no current user is needed. getAgreementTypes relies on this
     * to decide whether to include the private agreement type.
     */
    public boolean supportsPrivateRentForCompany(int companyId) {
        if (SelneRiaEngine.getExtendedData() != null && AppContext.getInstance().getDataModel() != null && AppContext.getInstance().getDataModel().getCompanyData(companyId) != null)
        {
            return AppContext.getInstance().getDataModel().getCompanyData(companyId).supportsPrivateRent();
        }
        return false;
    }

    public boolean canAddPrivateCardForObj(int objId) {
        return canAddPrivateCard2();
    }

    /**
     * The message and the link are joined with one space and parsed as HTML, which makes the link
     * text a clickable span pointing at the rules URL.
     */
    @SuppressWarnings("deprecation")
    public Spanned linkTermsOfUse(TermsOfUseData terms, String message) {
        String url = terms.getRulesUrl();
        String prefixMsg = message + " ";
        String withUrlMsg = prefixMsg + "<a href=\"" + url + "\">" + getString(R.string.termsOfUseLink) + "</a>";

        // On Android N and later the flag-taking overload is used. Older releases only have the
        // deprecated one-argument form, which is why the deprecation warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(withUrlMsg, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(withUrlMsg);
        }
    }

    @SuppressWarnings("deprecation")
    public Spanned buildTermsOfUseText(TermsOfUseData terms, boolean accepted, boolean useRentServiceText) {
        String url = terms.getRulesUrl();
        String propositionLink;

        if (!accepted) {
            int explanationRes = useRentServiceText ? R.string.termsOfUseRentServicePrefix : R.string.termsOfUsePrefix;

            propositionLink = getString(explanationRes) + " ";
        } else
            propositionLink = "";

        // The link is appended in both cases, so the result always contains the anchor to the
        // rules URL.
        propositionLink += "<a href=\"" + url + "\">" + getString(R.string.termsOfUseLink) + "</a>";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(propositionLink, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(propositionLink);
        }
    }

    /**
     * Walks the types in the order getAllTypes gives them. General is added unconditionally,
     * Company and Privte are added only if the company supports them, and any other type is
     * dropped. Example: a company with corporate rent but no private rent yields General and
     * Company.
     */
    public ArrayList<Agreement.AgreementType> getAgreementTypes(int companyId) {
        ArrayList<Agreement.AgreementType> result = new ArrayList<>();

        for (Agreement.AgreementType type : Agreement.AgreementType.getAllTypes()) {
            switch (type) {
                default:
                    break;
                case General:
                    result.add(type);
                    break;
                case Company:
                    // The Company agreement is tied to corporate-rent support, not to
                    // supportsCompanyRent2.
                    if (supportsCorporateRentForCompany(companyId))
                        result.add(type);
                    break;
                case Privte:
                    if (supportsPrivateRentForCompany(companyId))
                        result.add(type);
                    break;
            }
        }

        return result;
    }

    public boolean supportsCompanyRent2()
	{
		// Same guarded chain over the current user's company, reading the company-rent setting.
		final boolean result = 
				SelneRiaEngine.getExtendedData() != null
				&& AppContext.getInstance().getDataModel() != null
				&& AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId) != null
				&& AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId).supportsCompanyRent();
		
		return result;
	}
	
	/**
	 * Both the current user's company and the object's company must support company rent. If the
	 * object or its company record is missing, the answer is false.
	 */
	public boolean supportsCompanyRentForObj(int objId)
	{
		if(!supportsCompanyRent2())
    		return false;
                
                final ClientObjData objData = AppContext.getInstance().getObjData(objId);
                if (objData != null && SelneRiaEngine.getExtendedData() != null && AppContext.getInstance().getDataModel() != null && AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId) != null)
                {
                    return AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId).supportsCompanyRent();
                }
                
                return false;
    }

    /**
     * Passing false demands exactly MainActivity. Passing true also accepts any subclass of it.
     * The check goes through getApp, so a subclass override of getMainActivityClass decides the
     * answer.
     */
    public boolean isMainActivityClass(boolean includeSubclasses) {
        if (!includeSubclasses)
            return MainActivity.class == getApp().getMainActivityClass();
        return MainActivity.class.isAssignableFrom(getApp().getMainActivityClass());
    }

    /**
     * Same guarded chain over the current user's company, reading the corporate-rent setting.
     */
    public boolean supportsCorporateRent2() {
        return
                SelneRiaEngine.getExtendedData() != null
                        && AppContext.getInstance().getDataModel() != null
                        && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId) != null
                        && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId).supportsCorporateRent();
    }

    /**
     * Reports only the first call after login, and only while reporting is enabled. Later calls do
     * nothing until onLoggedOut clears usageData. If reporting was off at the first call,
     * usageData stays null, so a later call can still report.
     */
    public void reportUsage(double latitude, double longitude, double accuracy, DateTime dateTime) {
        if (usageData == null && SelneRiaEngine.isUsageReportingEnabled()) {
            // The assignment inside the argument list stores the new record in usageData before
            // addUsageData runs. Any later reportUsage call already sees it as set.
            SelneRiaEngine.addUsageData(usageData = new SelneRiaUsageData(getAppContext(), UsageTracker.getInstance().getSession(),
                    latitude, longitude, accuracy, dateTime), null);
            // The tracker's start time is set before start() is called, so the tracker begins from
            // the moment of this first report.
            UsageTracker.getInstance().setStartTime(DateUtils.now());
            UsageTracker.getInstance().start();
        }
    }

    /**
     * Gated on the current user's company. The result then comes from the object's own
     * corporate-rent setting.
     */
    public boolean supportsCorporateRentForObj(int objId) {
        if (!supportsCorporateRent2())
            return false;

        final ClientObjData objData = AppContext.getInstance().getObjData(objId);
        if (objData != null)
        {
            return objData.supportsCorporateRent();
        }

        return false;
    }

    /**
     * Takes an explicit company id, so no current user is needed. getAgreementTypes relies on this
     * for the Company agreement type.
     */
    public boolean supportsCorporateRentForCompany(int companyId) {
        if (SelneRiaEngine.getExtendedData() != null && AppContext.getInstance().getDataModel() != null && AppContext.getInstance().getDataModel().getCompanyData(companyId) != null)
        {
            return AppContext.getInstance().getDataModel().getCompanyData(companyId).supportsCorporateRent();
        }
        return false;
    }

    /**
     * Reads only the object's company. Unlike the rent checks, there is no gate on the current
     * user's company.
     */
    public boolean supportsCorporateReservationApprovalForObj(int objId) {
        final ClientObjData objData = AppContext.getInstance().getObjData(objId);
        if (objData != null && SelneRiaEngine.getExtendedData() != null && AppContext.getInstance().getDataModel() != null && AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId) != null)
        {
            return AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId).supportsCorporateReservationApproval();
        }

        return false;
    }

    /**
     * The contact title is reused as the first constructor argument. The mask allows every sharing
     * type, and the language comes from the device's default locale.
     */
    public LoginModel createDemoLoginModel() {
        String demoLogin = "demo", demoPassword = "<DEMO_PASSWORD>";

        return new LoginModel(getContactTitle(), demoLogin, demoPassword, null, null,
                ObjSharingType.getAllMask(), Locale.getDefault().getLanguage());
    }

    public String getTitleText() {
        return getString(R.string.titleText);
    }

    /**
     * When the rotated file application.1.log exists, it is copied first, then a newline, then
     * application.log, all into application.log.merged, and that path is returned. Without the
     * rotated file, the plain log path is returned whether or not that file exists.
     */
    public String getMergedLogPath() {
        final String pathFile = String.valueOf(getExternalFilesDir(null)) + File.separator + "application.log";
        final String pathFile1 = getExternalFilesDir(null) + File.separator + "application.1.log";
        final String pathFileMerged = getExternalFilesDir(null) + File.separator + "application.log.merged";
        if (new File(pathFile1).exists()) {
            try (FileWriter out = new FileWriter(pathFileMerged)) {

                {
                    // Copies in chunks of 1024 chars. read returns -1 at end of file, which ends
                    // the loop.
                    char[] buffer = new char[1024];
                    int count;
                    try (FileReader in = new FileReader(pathFile1)) {
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                    }
                }

                // The newline keeps the last line of the rotated file from running into the first
                // line of the current log.
                out.write("\n");

                // The current log is optional here. When it is missing, the merged file holds only
                // the rotated content and the newline.
                if (new File(pathFile).exists()) {
                    char[] buffer = new char[1024];
                    int count;
                    try (FileReader in = new FileReader(pathFile)) {
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    in.close();
                    }
                }

                // Flushed so that the merged file is complete on disk before its path is handed to
                // the caller.
                out.flush();
                out.close();

                return pathFileMerged;
            } catch (IOException e) {
                logger.error(e.toString());
                return pathFile;
            }
        }

        return pathFile;
    }

    /**
     * Keys are numeric ids and values are strings. The loader asks SelneRiaEngine for the dynamic
     * parking icon of that id and hands back the matching entry of the result.
     */
    public synchronized ImageCache<Long, String> getParkingIconCache() {
        if (parkingIconCache == null) {
            parkingIconCache = new ImageCache<>(getApp(), "parkingImage", String.class,
                    new ImageCache.Loader<Long, String>() {
                @Override
                public void load(final Long key, final ImageCache.Callback<String> callback) {
                    SelneRiaEngine.getDynamicParkingIcon(new GetDynamicParkingIconParams(key), new RequestEngine.Callback<DynamicParkingIconResult>() {
                        @Override
                        public void onSuccess(DynamicParkingIconResult result) {
                            // The result is indexed by key, so only the entry for the requested
                            // key goes into the cache.
                            callback.onSuccess(result.get(key));
                        }

                        @Override
                        public void onError(int error) {
                            // Numeric error codes are wrapped in an Exception that carries the
                            // code in its message, because the cache callback takes an exception.
                            callback.onError(new Exception("Error during getDynamicParkingIcon callForResult, errorCode: " + error));
                        }

                        @Override
                        public void onFinished() {
                            // Nothing to do here
                        }
                    });
                }

                @Override
                public String keyOf(Long key) {
                    return "Klucz_ikony_" + Long.toString(key);
                }
            });
        }

        return parkingIconCache;
    }

    @Override
    protected ObjIconCache createObjIconCache(Context context) {
        return new ObjIconCache(context, new ImageCache.Loader<ClientObjDataExtended, ClientObjMediaDataList>() {
            @Override
            public void load(final ClientObjDataExtended extendedData, final ImageCache.Callback<ClientObjMediaDataList> callback) {
                if (extendedData.hasCustomIcon()) {
                    SelneRiaEngine.getObjMediaData(extendedData.ObjId, ClientObjMediaData.MediaTypes.Icon, new RequestEngine.Callback<ClientObjMediaDataList>() {
                        @Override
                        public void onSuccess(ClientObjMediaDataList result) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(int error) {
                            callback.onError(new Exception("Error during getObjMediaData callForResult, errorCode: " + error));
                        }

                        @Override
                        public void onFinished() {
                            // Nothing to do here
                        }
                    });
                } else if (extendedData.isVehicle()
                        && SelneRiaEngine.getExtendedData() != null
                        && AppContext.getInstance().getDataModel() != null
                        && AppContext.getInstance().getDataModel().getObjIconHash(extendedData.CompanyId) != null) {
                    // The single image string is wrapped in a one-item media list tagged as Icon
                    // for this object. That gives callers the same shape as the custom-icon
                    // branch.
                    SelneRiaEngine.getCompanyImage(extendedData.CompanyId, true, new RequestEngine.Callback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ClientObjMediaDataList dataList = new ClientObjMediaDataList();
                            ClientObjMediaData data = new ClientObjMediaData();

                            data.Content = result;
                            data.ObjId = extendedData.ObjId;
                            data.Type = ClientObjMediaData.MediaTypes.Icon.getValue();
                            dataList.add(data);

                            callback.onSuccess(dataList);
                        }

                        @Override
                        public void onError(int error) {
                            callback.onError(new Exception("Error during getObjMediaData callForResult, errorCode: " + error));
                        }

                        @Override
                        public void onFinished() {
                            // Nothing to do here
                        }
                    });
                } else {
                    // The local fallback is built synchronously, so the callback fires on the
                    // caller's thread before load returns.
                    ClientObjMediaDataList dataList = new ClientObjMediaDataList();
                    ClientObjMediaData data = new ClientObjMediaData();
                    data.Content = BitmapUtils.toBase64(BitmapUtils.fromResource(SelneRiaApplication.this,
                            getObjIconRes(extendedData)));
                    data.ObjId = extendedData.ObjId;
                    data.Type = ClientObjMediaData.MediaTypes.Icon.getValue();
                    dataList.add(data);
                    callback.onSuccess(dataList);
                }
            }

            @Override
            public String keyOf(ClientObjDataExtended extendedData) {
                // Mirrors the branch order of load. A custom icon is keyed by its hash, a company
                // vehicle icon by the company's icon hash, and a local icon by its resource id in
                // decimal. If the source changes, the key changes too.
                if (extendedData.hasCustomIcon())
                    return extendedData.CustomIconBase64Hash;

                if (extendedData.isVehicle()
                        && SelneRiaEngine.getExtendedData() != null
                        && AppContext.getInstance().getDataModel() != null
                        && AppContext.getInstance().getDataModel().getObjIconHash(extendedData.CompanyId) != null) {
                    return AppContext.getInstance().getDataModel().getObjIconHash(extendedData.CompanyId);
                } else {
                    return Integer.toString(getObjIconRes(extendedData));
                }
            }
        });
    }

    public CacheManager getCache() {
        // Lazy creation with no lock. Two threads calling for the first time at once could each
        // construct one.
        if (cache == null) {
            cache = new CacheManager(this);
        }

        return cache;
    }

    @Override
	protected MapObjImageHelper createMapObjImageHelper(Context context) {
		// Map icons are requested only after SelneRiaEngine reports the user as ready. The
		// callback therefore fires later, never during load itself.
		return new MapObjImageHelper(context, new ImageCache.Loader<ClientObjDataExtended, ClientObjMediaDataList>() {
			@Override
			public void load(final ClientObjDataExtended extendedData, final ImageCache.Callback<ClientObjMediaDataList> callback) {
                SelneRiaEngine.whenUserReady(new SelneRiaEngine.UserReadyCallback() {
                    @Override
                    public void onReady() {
                        SelneRiaEngine.getObjMediaData(extendedData.ObjId, ClientObjMediaData.MediaTypes.MapIcon, new RequestEngine.Callback<ClientObjMediaDataList>() {
                            @Override
                            public void onSuccess(ClientObjMediaDataList result) {
                                callback.onSuccess(result);
                            }

                            @Override
                            public void onError(int error) {
                                callback.onError(new Exception("Error during getObjMediaData callForResult, errorCode: " + error));
                            }

                            @Override
                            public void onFinished() {
                                // Nothing to do here
                            }
                        });
                    }
                });
			}

			@Override
			public String keyOf(ClientObjDataExtended extendedData) {
				// Keyed only by the custom map icon hash, with no fallback branch like the one in
				// the object icon cache.
				return extendedData.CustomMapIconBase64Hash;
			}
		});
	}

    public int getActionTextRes(boolean isOpeningNow) {
        return isOpeningNow ? R.string.actionOpeningNow : R.string.actionDefault;
    }

    public ArrayList<Agreement.AgreementType> getAllAgreementTypes() {
        return Agreement.AgreementType.getAllTypes();
    }

    /**
     * Returns null unless the EmailOnly bit is set in the mask, in which case it returns the
     * email-only registration text.
     */
    public String getEmailValidationMessage(int registrationTypeMask) {
        String emailMessage = null;

        if (RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.EmailOnly))
            emailMessage = getString(R.string.emailOnlyRegistration);

        return emailMessage;
    }

    public boolean hasReservationPlanningWithTiles(int objId) {
        final ClientObjData objData = AppContext.getInstance().getObjData(objId);
        // Bit test against the object's attribute mask. Example: mask 6 with flag value 4 gives 4,
        // which is greater than 0, so true. An unknown objId gives false.
        return objData != null && (objData.ObjAttributeMask & ObjAttributeMask.SelneRiaReservationPlanningViewWithTiles.getValue()) > 0;
    }

    /**
     * Car-sharing and base-item objects get the fixed hand marker, and other sharing types use the
     * parent's choice. The object icon cache's fallback branch and keyOf both call this method.
     */
    @Override
    protected int getObjIconRes(ClientObjDataExtended extendedData) {
        if (extendedData.ObjSharingType != ObjSharingType.CarSharing.getValue()
                && extendedData.ObjSharingType != ObjSharingType.BaseItem.getValue()) {
            return super.getObjIconRes(extendedData);
        }
        return R.drawable.markerHand;
    }

    public int getRegistrationStepsMask() {
        // Combines the Basic, Documents, Address and TermsOfUse bits into one mask.
        return RegistrationTypeMask.Basic.getMask() |
                RegistrationTypeMask.Documents.getMask() |
                RegistrationTypeMask.Address.getMask() |
                RegistrationTypeMask.TermsOfUse.getMask();
    }

    public int getSelectedIconRes(ClientObjDataExtended extendedData) {
        return extendedData.isSelected() ? R.drawable.iconSelected : R.drawable.iconUnselected;
    }

    /**
     * Returns null when the lock state or the object data is missing. Otherwise it picks one of
     * four texts from two choices: are the locks open, and is the object a scooter.
     */
    public String getLockStateText(Context context, ClientObjDataExtended extendedData, RentData rentData, ObjInputStateData lastState) {
        if (lastState == null || extendedData == null)
            return null;

        int textId;

        if (lastState.LocksOpen) {
            if (extendedData.isScooter())
                textId = R.string.scooterLocksOpen;
            else
                textId = R.string.locksOpen;
        } else {
            if (extendedData.isScooter())
                textId = R.string.scooterLocksClosed;
            else
                textId = R.string.locksClosed;
        }

        return context.getString(textId);
    }

    /**
     * Fills the description format with two name forms of the object, from index 0 and index 1
     * with different flags, and with the distance as a plain integer string.
     */
    public String getObjDescription(ClientObjDataExtended ob, int distanceMeters) {
        return getString(R.string.closeObjectDescription,
                ResourceUtils.getObjectName(this, ob,0, false, false),
                ResourceUtils.getObjectName(this, ob,1, true, false),
                Integer.toString(distanceMeters));
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first so that the base session is set up before anything else.
        // Foreground is then initialised and this instance registered as a listener.
        // isStateMonitorActive reads Foreground.get(), so it depends on this step.
        super.onCreate();

        Foreground.init(this);
        Foreground.get().addListener(this);
    }

    public int getMarkerIconRes(ClientObjDataExtended extendedData) {
        return extendedData.isSelected() ? R.drawable.markerSelected : R.drawable.markerUnselected;
    }

    public ParkingDetailView createDetailsView(Context context) {
        return new ParkingDetailView(context);
    }

    public Class<? extends BaseDrawerActivity> getMainActivityClass() {
        return MainActivity.class;
    }

    public String getSettingsLabel() {
        return getString(R.string.settingsLabel);
    }

    /**
     * Same guarded chain over the current user's company, reading the money-box-only setting.
     */
    public boolean supportsMoneyBoxOnlyRents2() {
        return
                SelneRiaEngine.getExtendedData() != null
                        && AppContext.getInstance().getDataModel() != null
                        && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId) != null
                        && AppContext.getInstance().getDataModel().getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId).supportsMoneyBoxOnlyRents();
    }

    /**
     * Reads only the object's company. An unknown objId or a missing company record gives false.
     */
    public boolean supportsMoneyBoxOnlyRentsForObj(int objId) {
        final ClientObjData objData = AppContext.getInstance().getObjData(objId);
        if (objData != null && SelneRiaEngine.getExtendedData() != null && AppContext.getInstance().getDataModel() != null && AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId) != null)
        {
            return AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId).supportsMoneyBoxOnlyRents();
        }

        return false;
    }

    @Override
    public int getValidateInputTextRes() {
        // Picks the alternative validation text when the inherited isFlagVAlt is true.
        return isFlagVAlt() ? R.string.validateInputAlt : R.string.validateInput;
    }

    // True when the suffix list is missing or the value ends with one of the suffixes, ignoring case
    public boolean matchesAnySuffix(String value, StringArrayList suffixes) {
        if (suffixes == null)
            return true;

        for (String suffix : suffixes) {
            if (value.toUpperCase().endsWith(suffix.toUpperCase()))
                return true;
        }

        return false;
    }

    /**
     * Takes an explicit company id, so no current user is needed.
     */
    public boolean supportsMoneyBoxOnlyRentsForCompany(int companyId) {
        if (SelneRiaEngine.getExtendedData() != null && AppContext.getInstance().getDataModel() != null && AppContext.getInstance().getDataModel().getCompanyData(companyId) != null)
        {
            return AppContext.getInstance().getDataModel().getCompanyData(companyId).supportsMoneyBoxOnlyRents();
        }
        return false;
    }

    /**
     * True while the app is in the foreground, as tracked by the Foreground helper registered in
     * onCreate.
     */
    public boolean isStateMonitorActive() {
        return Foreground.get().isForeground();
    }

    public boolean matchesPattern(String value) {
        // The pattern is compiled on every call from the subclass's getPatternString. matches()
        // needs the whole value to fit, so "[a-z]+" accepts "ABC" but not "ab1".
        return Pattern.compile(getApp().getPatternString(), Pattern.CASE_INSENSITIVE).matcher(value).matches();
    }

    // Schedules the log upload on the main thread, then reports completion
    @Override
    protected void onUncaughtException(Thread thread, Throwable throwable, final RequestEngine.SuccessCallback onDone) {
        // Enqueues directly when already on the main thread. Otherwise it posts to the main
        // looper, and onDone runs only after the enqueue in both paths.
        if (isMainThread()) {
            enqueueLogUpload();
            onDone.onSuccess(null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SelneRiaApplication.this.enqueueLogUpload();
                    onDone.onSuccess(null);
                }
            });
        }
    }

    public boolean isMainThread() {
        // Compares the main looper's thread with the calling thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public String validateAccount(String value, String otherValue) {
        AccountValidator validator = new AccountValidator(this);
        // Note the argument order: otherValue goes first and value second. Returns null on
        // success, otherwise the validator's error message.
        if (!validator.validate(otherValue, value))
            return validator.errorMessage;

        return null;
    }

    /**
     * Reads only the object's company, with the usual guards. Missing data gives false.
     */
    public boolean supportsNoFeeFuelInfoForObj(int objId) {
        final ClientObjData objData = AppContext.getInstance().getObjData(objId);
        if (objData != null && SelneRiaEngine.getExtendedData() != null && AppContext.getInstance().getDataModel() != null && AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId) != null)
        {
            return AppContext.getInstance().getDataModel().getCompanyData(objData.CompanyId).supportsNoFeeFuelInfo();
        }

        return false;
    }

    /**
     * Fixed flag defaults that subclasses override to change behaviour.
     */
    public boolean isFlagD() { return false; }
    public boolean isFlagD0() { return false; }
    public boolean isFlagD1() { return true; }

    /**
     * Required by matchesPattern, which compiles this string case-insensitively and requires a
     * full match.
     */
    protected abstract String getPatternString();
    /**
     * Ten seconds expressed in milliseconds, 10000.
     */
    public long getTimeoutMillis() { return TimeUnit.SECONDS.toMillis(10); } // 1000L * 10

	/**
	 * Fixed values for flags declared in the parent class. Subclasses override these to change
	 * them.
	 */
	@Override
	public boolean isFlagB(){ return false; } 
	@Override
	public boolean isFlagWAlt(){ return false; }
	@Override
	public boolean isFlagZAlt(){ return true; }
	@Override
	public boolean isFlagYAlt(){ return false; }
	@Override
	public boolean isFlagC(){ return false; }
	@Override
	public boolean isFlagCAlt(){ return true; }
	@Override
	public void onRegistered(){}
	/**
	 * Clearing usageData lets the next reportUsage call after a new login create a fresh usage
	 * record.
	 */
	@Override
    public void onLoggedOut() { usageData = null; }
	@Override
	public final String getReferralText()
    {
        return getString(R.string.referralText);
    }

	/**
	 * Fixed flag defaults for subclasses to override. isFlagN0 returns true here, which keeps the
	 * company-card checks enabled unless a subclass overrides it.
	 */
	public boolean isFlagA1(){ return false; }
	public boolean isFlagA1Alt(){ return false; }
	public boolean isFlagB1(){ return false; }
	public boolean isFlagB1Alt(){ return false; }
	public boolean isFlagC1(){ return false; }
	public boolean isFlagC1Alt(){ return false; }
    public boolean isFlagC0(){ return true; }
	public boolean isFlagD1Alt(){ return true; }
	public boolean isFlagE1(){ return false; }
    public boolean isFlagE1Alt(){ return true; }
	public boolean isFlagF1(){ return false; }
	public boolean isFlagG1(){ return false; }
	public boolean isFlagG1Alt(){ return false; }
	public boolean isFlagG0(){ return false; }
    public boolean isFlagH1(){ return false; }
    public boolean isFlagH0(){ return true; }
	public boolean isFlagH1Alt(boolean isClubMemberAfterLogin){ return true; }
    public boolean isFlagI1(){ return true; }
    public boolean isFlagI0(){ return false; }
	public boolean isFlagJ1(){ return true; }
	public boolean isFlagJ0(){ return true; }
	public boolean isFlagK0(){ return false; }
	public boolean isFlagL1(){ return false; }
	public boolean isFlagL1Alt(){ return false; }
	public boolean isFlagL0(){ return false; }
	public boolean isFlagM1(){ return false; }
	public boolean isFlagM(){ return false; }
	public boolean isFlagM1Alt(){ return true; }
	public boolean isFlagM0(){ return false; }
	public boolean isFlagN1(){ return true; }
	public boolean isFlagN1Alt(){ return true; }
    public boolean isFlagN0(){ return true; }
	public boolean isFlagO1(){ return true; }
	public boolean isFlagO1Alt(){ return true; }
    public boolean isFlagO0(){ return false; }
	public boolean isFlagP1(){ return false; }
	public boolean isFlagP1Alt(){ return false; }
    public boolean isFlagP0(){ return false; }
	public boolean isFlagQ1Alt(){ return false; }
	public boolean isFlagQ1(){ return true; }
	public boolean isFlagR1(){ return true; }
	public boolean isFlagR1Alt(){ return false; }
	public boolean isFlagT1(){ return true; }
	public boolean isFlagT0(){ return false; }
	public boolean isFlagS1(){ return false; }
	public boolean isFlagU1(){ return false; }
	public boolean isFlagU0(){ return true; }
	public boolean isFlagV1(){ return false; }
	public boolean isFlagW1(){ return true; }
	public boolean isFlagW1Alt(boolean isCurrentUserSet){ return true; }
	public boolean isFlagX1(){ return true; }
	public boolean isFlagX1Alt(){ return true; }
	public boolean isFlagY1(){ return false; }
	public boolean isFlagZ1(){ return true; }

	// Values:
	public int getDefaultRes(){ return -1; }
	public int getExtendedRes(ClientObjDataExtended ob){ return -1; }
	public float getDefaultScale(){ return -1.0f; }
	public String getExtendedText(ClientObjDataExtended ob){ return null; }
	public String getExtendedSubtitle(ClientObjDataExtended ob){ return null; }
	public boolean isFlagZ0(ClientObjDataExtended ob){ return false; }
	public String getNullText(){ return null; }
	public String getHeaderText(){ return null; }

	// Views:
	public ObjectBaseView getItemView(Context c, ClientObjDataExtended ob){ return null; }
	public BaseObjView getExtendedView(Context c){ return null; }
	public BaseRentView getHeaderView(Context c){ return null; }

	/**
	 * Fixed default of 3.
	 */
	public int getMaxRetries(){ return 3; }

	// Activity callbacks
	public void onBeforeActivity(Activity a) { }
	public void onAfterActivity(Activity a) { }

	/**
	 * Also used as the first argument of the demo login model.
	 */
	public String getContactTitle() { return getString(R.string.contactTitle); }

	/**
	 * Login screen class used by the base session. Subclasses may return another
	 * BaseLoginActivity.
	 */
	@Override
	public Class<? extends BaseLoginActivity> getLoginActivityClass()
    {
        return LoginActivity.class;
    }

	/**
	 * The screen that startContact opens through ContactLauncher. Override this to change the
	 * contact screen without touching startContact.
	 */
	protected Class<? extends ContactLauncher> getContactActivityClass() {
		return SelneRiaContactActivity.class;
	}
}
