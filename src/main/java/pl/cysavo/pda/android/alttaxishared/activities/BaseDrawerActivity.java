/*
 * Provides the shared base for drawer screens: it sets up the window, toolbar, navigation drawer,
 * optional place search card and payment banner, then hands screen content to subclasses through
 * initContent and updateContent. When engine data arrives in onSelneRiaDataReady, it fills the
 * drawer header and sets menu visibility, shows the terms dialog on the main screen, registers for
 * push and handles intent extras. Drawer items wait in runWhenReady and then open other screens
 * through openActivity, which stores the caller's class name so that getCallingActivityClass can
 * later decide whether back or returnResult finishes or opens another screen. Payment status sets
 * the toolbar colour, the options item and the PaymentStatusView in paymentContainer together.
 * Logout clears settings and repositories and finishes with result 2, which screens opened with
 * requests 1102 and 1103 pass up the stack.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.UiConstants;
import app.selneria.application.SelneRiaApplication;
import app.controller.BaseController.ResultCallback;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.coffee.SelneRiaRepository;
import app.combo.repository.ComboRepository;
import app.dashboard.viewmodel.AppContext;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.util.ColorUtils;
import app.settings.UserSettings;
import app.util.ActivityUtils;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.mobile.client.lib.shared.util.KeyboardUtils;
import app.mobile.client.lib.shared.util.PlacesUtils;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.data.UserRentsStatistics;
import pl.cysavo.pda.android.alttaxishared.fragments.RegistrationTermsDialogFragment;
import pl.cysavo.pda.android.alttaxishared.views.CompanyObjImageView;
import pl.cysavo.pda.android.alttaxishared.views.PaymentStatusView;
import pl.cysavo.pda.android.shared.activities.HeaderActivity;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.garbevio.m.comboclientmobile.model.ClientInfoData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import it.sephiroth.android.library.tooltip.Tooltip;

public abstract class BaseDrawerActivity extends BaseOrderActivity implements NavigationView.OnNavigationItemSelectedListener,
        Toolbar.OnMenuItemClickListener, AsyncDialogFragment.ChoiceListener, PaymentStatusView.PaymentRequiredCallback {
    /**
     * Static, so these flags are shared by every drawer screen in the process; showTooltip sets
     * them and nothing in this class resets them, so each tooltip kind appears at most once per
     * process.
     */
    private static boolean primaryTooltipShown;
    private static boolean secondaryTooltipShown;
    /**
     * Set in onCreateOptionsMenu and null until then, which is why every use below checks for null
     * first.
     */
    protected Menu optionsMenu = null;
    /**
     * Created lazily by updatePaymentStatusView and non-null only while attached to
     * paymentContainer; onOptionsItemSelected reads it as the banner's on/off state.
     */
    private PaymentStatusView paymentRequiredView = null;
    /**
     * Assigned in setupContent; onBackPressed, closeDrawer and onNavigationItemSelected assume
     * setupContent has already run.
     */
    protected DrawerLayout drawerLayout2 = null;
    protected NavigationView navigationView = null;
    /**
     * Null when the subclass layout has no places fragment; setSearchCardVisible only reaches it
     * after searchCardView passes its null check.
     */
    protected AutocompleteSupportFragment placesFragment;
    protected Menu navigationMenu;
    protected Toolbar toolbar = null;
    /**
     * Action view of moneyBoxItem, hidden by default and on every drawer close; only a positive
     * balance loaded in onDrawerOpened makes it visible.
     */
    protected View balanceLayout;
    protected TextView balanceText;
    protected MaterialCardView searchCardView;

    /**
     * Clears the stored password, auto-login and session before the engine logout, so a restart
     * cannot log back in automatically. Then it sets result 2 and drops the cached repository data
     * and parking icons.
     */
    private void logOut() {
        UserSettings.Companion.getInstance().setEncryptedPassword("");
        UserSettings.Companion.getInstance().setAutoLogin(false);
        UserSettings.Companion.getInstance().clearSession();
        AppContext.getInstance().unregister(this);

        SelneRiaEngine.logout();

        // Result 2 is what onActivityResult checks for requests 1102 and 1103; a drawer caller
        // receiving it sets 2 itself and finishes, so the whole chain of drawer screens unwinds
        // after logout.
        setResult(2);
        if (SelneRiaApplication.getInstance().usesReservationListV2()) {
            SelneRiaRepository.instance.deleteAllData();
        }
        ComboRepository.instance.deleteComboData(false);
        SelneRiaApplication.getInstance().getParkingIconCache().clear();
        // Skips the finish call when the activity is already finishing, for example when a late
        // callback arrives after the screen has closed.
        if (!isFinishing())
            ActivityUtils.finishActivity(this);
    }

    /**
     * A null status removes the banner. A non-null status creates the banner only when visible is
     * true and none exists, then pushes the data into it. Example: the first call with status S
     * and true creates, attaches and fills the view; a second call with S2 only calls setData(S2).
     */
    private void updatePaymentStatusView(ClientPaymentStatusData status, boolean visible) {
        if (status != null) {
            if (visible && paymentRequiredView == null) {
                paymentRequiredView = new PaymentStatusView(this);
                paymentRequiredView.setPaymentRequiredCallback(this);

                // The cast below assumes paymentContainer is a FrameLayout, whose addView gives
                // the child FrameLayout params; the banner is added after the subclass layout
                // inflated in setupContent, so it sits on top at gravity TOP.
                ViewGroup root = findViewById(R.id.paymentContainer);
                root.addView(paymentRequiredView);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) paymentRequiredView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.TOP;
                paymentRequiredView.setLayoutParams(params);
            }
            if (paymentRequiredView != null) {
                paymentRequiredView.setData(status);
            }
        } else {
            if (this.paymentRequiredView != null) {
                ((ViewGroup) paymentRequiredView.getParent()).removeView(paymentRequiredView);
                paymentRequiredView.setPaymentRequiredCallback(null);
                paymentRequiredView = null;
            }
        }
    }

    /**
     * Returns false without any request when there are no agreements or the General agreement is
     * already accepted. Otherwise it starts the accept request and returns true. onConfirmed uses
     * the false result to show its own toast, so the user sees exactly one confirmation toast
     * either way.
     */
    private boolean acceptRequiredAgreements(RegistrationTermsDialogFragment fragment) {
        // The double-brace list is an anonymous ArrayList holding only the General agreement type.
        if (fragment.getAgreements() == null || fragment.getAgreements().isRequiredAccepted(new ArrayList<Agreement.AgreementType>() {
            {
                add(Agreement.AgreementType.General);
            }
        }))
            return false;

        // The key passed to showLoading must match the one in hideLoading in onFinished, which
        // runs after success or error.
        showLoading("agreements_accepting_action");
        SelneRiaEngine.acceptAgreements(fragment.getAgreementsVersion(), fragment.getAcceptedAgreementIds(),
                new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        if (!BaseDrawerActivity.this.isFinishing())
                            Toast.makeText(BaseDrawerActivity.this, R.string.agreementsAccepted, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int errorCode) {
                        ErrorCodeHelper.showError(BaseDrawerActivity.this, errorCode);
                    }

                    @Override
                    public void onFinished() {
                        hideLoading("agreements_accepting_action");
                    }
                });

        return true;
    }

    /**
     * Writes the caller's class name under CALLING_ACTIVITY_CLASS_KEY, copies each map entry as an
     * extra and maps a null request code to 0. Example: returnResult passes MainActivity, 1103 and
     * a one-entry map, so MainActivity receives the data and can later find this screen's class.
     */
    public static void openActivity(Activity source, Class<? extends BaseDrawerActivity> destActivity, String action, Integer requestCode,
            HashMap<String, Serializable> dataMap) {
        Intent intent = new Intent(action, null, source, destActivity);
        intent.putExtra("CALLING_ACTIVITY_CLASS_KEY", source.getClass().getName());
        if (dataMap != null)
            for (String key : dataMap.keySet())
                intent.putExtra(key, dataMap.get(key));
        source.startActivityForResult(intent, requestCode != null ? requestCode : 0);
    }

    /**
     * Reads back the name stored by openActivity and resolves it with Class.forName. It returns
     * null when the extra is missing or the class cannot be found, because the
     * ClassNotFoundException is swallowed. Each call repeats the lookup.
     */
    private Class getCallingActivityClass() {
        Class callingClass = null;
        try {
            String activityName = getIntent().getStringExtra("CALLING_ACTIVITY_CLASS_KEY");
            if (activityName != null) {
                callingClass = Class.forName(activityName);
            }
        } catch (ClassNotFoundException e) {
        }
        return callingClass;
    }

    /**
     * Checks are ordered by priority, corporate then active then reserved. Example: a list that is
     * both corporate-consumed and reserved yields STATUS_CORPORATE because the first branch wins;
     * a null list yields STATUS_NONE.
     */
    protected int getReservationStatus(ReservationList reservationData) {
        int status = UiConstants.STATUS_NONE;
        if (reservationData != null) {
            if (reservationData.isActiveCorporateUsage() || reservationData.isCorporateReservationConsumed())
                status = UiConstants.STATUS_CORPORATE;
            else if (reservationData.isActiveUsage() || reservationData.isReservationConsumed())
                status = UiConstants.STATUS_ACTIVE;
            else if (reservationData.isObjReservedState(true))
                status = UiConstants.STATUS_RESERVED;
        }
        return status;
    }

    /**
     * Final, so every drawer screen shares this order. Window flags are set before super. The
     * drawer is looked up before setupToolbar, which attaches the toolbar to drawerLayout2.
     * initContent runs last, so subclasses see every shared field already assigned.
     */
    @Override
    protected final void setupContent(Bundle savedInstanceState) {
        Window window = getWindow();
        // let the window draw the system bar backgrounds
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(Color.TRANSPARENT);
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activityDrawer);
        // Passing paymentContainer as the root attaches the subclass layout inside it, next to
        // where the payment banner is added later.
        getLayoutInflater().inflate(getLayoutResId(), (ViewGroup) findViewById(R.id.paymentContainer));

        drawerLayout2 = (DrawerLayout) findViewById(R.id.drawer);

        setupToolbar();
        // the search card and places fragment are optional in the layout
        try {
            searchCardView = (MaterialCardView) findViewById(R.id.searchCard);
            placesFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.placesFragmentId);
        } catch (NoSuchFieldError err) {
        }
        if (placesFragment != null) {
            // Selections go to the overridable onPlaceChosen; errors hide any progress, log the
            // status and show a short toast, leaving the card as it was.
            placesFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    BaseDrawerActivity.this.onPlaceChosen(place);
                }

                @Override
                public void onError(Status status) {
                    hideProgress();
                    Log.e("SelneRiaActionMenuActiv", status.toString());
                    Toast.makeText(BaseDrawerActivity.this, R.string.placeSearchError, Toast.LENGTH_SHORT).show();
                }
            });
            // Limits autocomplete results to the country code pl.
            PlacesUtils.setCountryRestriction(placesFragment, "pl");
        }
        // A positive default resource from the application replaces the drawer toggle indicator
        // with that icon as the home-as-up image.
        if (SelneRiaApplication.getInstance().getDefaultRes() > 0) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.setHomeAsUpIndicator(SelneRiaApplication.getInstance().getDefaultRes());
        }
        drawerLayout2.setStatusBarBackgroundColor(ResourceUtils.getThemeData(this, R.color.statusBarColor));
        navigationView = (NavigationView) findViewById(R.id.navigationViewId);
        navigationView.setNavigationItemSelectedListener(this);
        // Turns off the vertical scrollbar of the navigation view's first child.
        navigationView.getChildAt(0).setVerticalScrollBarEnabled(false);
        ImageView logoView = (ImageView) findViewById(R.id.logoView);
        navigationMenu = navigationView.getMenu();
        // The balance action view is hidden until onDrawerOpened loads a positive balance;
        // balanceText is looked up inside it for that update.
        navigationMenu.findItem(R.id.moneyBoxItem).getActionView().setVisibility(View.GONE);
        balanceLayout = navigationMenu.findItem(R.id.moneyBoxItem).getActionView();
        balanceLayout.setVisibility(View.GONE);
        balanceText = (TextView) balanceLayout.findViewById(R.id.balanceTextId);

        // Runs only after all shared views and listeners above are assigned, so subclasses can use
        // them in initContent.
        initContent(savedInstanceState);
        checkPlayServices();
    }

    /**
     * The navigation click is routed through onToolbarNavigationClick so that subclasses can
     * replace it.
     */
    protected void setupToolbar() {
        toolbar = createDrawerToolbar(R.id.toolbarId,
                getToolbarTitleRes(), -1,
                drawerLayout2, getToolbarStyle(), false, this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onToolbarNavigationClick();
                    }
                });
    }

    /**
     * Height of the toolbar at the top of the content; 0 before it is laid out.
     */
    protected int getTopBarHeight() {
        return toolbar != null ? toolbar.getHeight() : 0;
    }

    /**
     * Lets subclasses place their views below the top bar; the drawer itself has nothing to move.
     */
    protected void updateTopOffsets() {
    }

    /**
     * Called when the screen's map is ready; drawer screens without a map ignore it.
     */
    protected void onMapReady() {
    }

    /**
     * The object the screen has selected, or null when it selects none.
     */
    protected ClientObjDataExtended getSelectedObj() {
        return null;
    }

    /**
     * Delegates to isDataReady2 from the superclass.
     */
    protected boolean isDataLoaded() {
        return isDataReady2();
    }

    protected int getToolbarTitleRes() {
        return R.string.toolbarTitle;
    }

    /**
     * Hides the balance on every close, so it reappears only when the next opening loads a
     * positive balance.
     */
    @Override
    protected void onDrawerClosed() {
        super.onDrawerClosed();
        balanceLayout.setVisibility(View.GONE);
    }

    /**
     * Example: an iconColor of exactly Color.WHITE selects the light toolbar style; any other
     * colour, even near-white, selects the dark one.
     */
    protected int getToolbarStyle() {
        int iconColor = getResources().getColor(R.color.iconColor);
        return iconColor == Color.WHITE ? R.drawable.toolbarStyleLight : R.drawable.toolbarStyleDark;
    }

    /**
     * Each opening waits for the user, then fetches the money box again. The balance row is shown
     * only for a non-null box with Balance above 0, formatted as the value, a space and the PLN
     * symbol for the default locale. Errors are ignored and leave the row hidden. Rent statistics
     * are requested only when the application shows them, and the result is passed to
     * onStatisticsLoaded.
     */
    @Override
    protected void onDrawerOpened() {
        super.onDrawerOpened();
        runWhenReady(new SelneRiaEngine.UserReadyCallback() {
            @Override
            public void onReady() {
                SelneRiaEngine.getMoneyBox(new RequestCallback<MultiMoneyBox>() {
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(MultiMoneyBox moneyBox) {
                        if (moneyBox != null && moneyBox.Balance > 0) {
                            balanceLayout.setVisibility(View.VISIBLE);
                            balanceText.setText(moneyBox.Balance + " " + java.util.Currency.getInstance("PLN").getSymbol());
                        }
                    }

                    @Override
                    public void onError(int error) {
                    }
                });
                if (SelneRiaApplication.getInstance().showsRentStatistics()) {
                    SelneRiaEngine.getUserRentsStatistics(new RequestCallback<UserRentsStatistics>() {
                        @Override
                        public void onSuccess(UserRentsStatistics success) {
                            onStatisticsLoaded(success);
                        }

                        @Override
                        public void onError(int errorCode) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Hook for loaded rent statistics; the base does nothing with them.
     */
    protected void onStatisticsLoaded(UserRentsStatistics statistics) {
    }

    /**
     * Called once at the end of setupContent, after shared views are ready.
     */
    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * Called from onSelneRiaDataReady with the engine data and its async flag, after the drawer
     * menu has been updated.
     */
    protected abstract void updateContent(SelneRiaExtendedData updatedExtendedData, boolean updated);

    @Override
    protected boolean usesCompanyData() {
        return true;
    }

    /**
     * Layout inflated into paymentContainer by setupContent.
     */
    protected abstract int getLayoutResId();

    /**
     * A value of 0 or less makes onCreateOptionsMenu inflate nothing and skip updateMenuItems.
     */
    protected abstract int getMenuResId();

    /**
     * Runs on an AsyncTask worker thread from onSaveInstanceState, so implementations must not
     * touch views.
     */
    protected abstract void saveDataInBackground();

    /**
     * False when the layout has no search card.
     */
    protected boolean isSearchCardVisible() {
        return searchCardView != null && searchCardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Items that do not depend on the user are set right away. Items that read the current user
     * wait in runWhenReady. The search item stays disabled while there is no current user, and
     * onSelneRiaDataReady enables it later.
     */
    protected void updateMenuItems(final Menu menu, final ArrayList<ClientObjDataExtended> sourceList,
            final RentDataList rentDataList) {
        // onCreateOptionsMenu can pass a menu before data exists; a null menu leaves nothing to
        // update.
        if (menu == null)
            return;
        MenuItem menuItem = menu.findItem(R.id.searchItem);
        if (menuItem != null) {
            menuItem.setVisible(SelneRiaApplication.getInstance().isSearchEnabled());
            menuItem.setEnabled(SelneRiaEngine.hasCurrentUser());
        }
        menuItem = menu.findItem(R.id.filterItem);
        if (menuItem != null) {
            menuItem.setVisible(SelneRiaApplication.getInstance().isFilterEnabled());
        }
        menuItem = menu.findItem(R.id.hiddenItem);
        if (menuItem != null)
            menuItem.setVisible(false);
        // The user flags below come from AppContext, so these items wait for the user; management
        // and serviceman items exclude each other through IsSelneRiaServiceman.
        runWhenReady(new SelneRiaEngine.UserReadyCallback() {
            @Override
            public void onReady() {
                MenuItem menItem = menu.findItem(R.id.managementItem);
                if (menItem != null)
                    menItem.setVisible(SelneRiaApplication.getInstance().isManagementEnabled()
                            && !AppContext.getInstance().getUser().IsSelneRiaServiceman);
                menItem = menu.findItem(R.id.servicemanItem);
                if (menItem != null)
                    menItem.setVisible(SelneRiaApplication.getInstance().isServicemanModeEnabled()
                            && AppContext.getInstance().getUser().IsSelneRiaServiceman);
                menItem = menu.findItem(R.id.serviceModuleItem);
                if (menItem != null)
                    menItem.setVisible(SelneRiaApplication.getInstance().isServiceModuleEnabled()
                            && AppContext.getInstance().getUser().IsServiceModuleEnabledForCompany
                            && AppContext.getInstance().getUser().IsSelneRiaServiceman);

                // True as soon as one object is both for sale and available; a null list, as
                // passed by onCreateOptionsMenu, leaves it false and hides the sale item.
                boolean forSale = false;
                if (sourceList != null) {
                    for (ClientObjDataExtended objData : sourceList) {
                        if (objData.isForSale() && objData.isAvailable()) {
                            forSale = true;
                            break;
                        }
                    }
                }

                // Example: one available object for sale, a non-empty VehiclesSaleURL and a null
                // rent list make the item visible; any rent at least reserved hides it.
                menItem = menu.findItem(R.id.vehicleSaleItem);
                boolean saleVisible = forSale
                        && !TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().VehiclesSaleURL)
                        && (rentDataList == null || !rentDataList.isAnythingAtLeastReserved());
                if (menItem != null)
                    menItem.setVisible(saleVisible);
                if (menItem != null && saleVisible) {
                    // Shows the sale tooltip 2000 ms later unless the screen is finishing by then;
                    // showTooltip still shows it at most once per process.
                    DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                        @Override
                        public void delayedMethodToCall() {
                            if (!isFinishing())
                                showTooltip(true);
                        }
                    }, 2000);
                }
            }
        });
        // Tints every icon with iconColor; mutate gives each drawable its own state so the filter
        // does not change the same icon elsewhere in the app.
        for (int menuItemIndex = 0; menuItemIndex < menu.size(); menuItemIndex++) {
            Drawable drawable = menu.getItem(menuItemIndex).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.iconColor), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * With push enabled, logout goes through the unregister request for the current token; success
     * logs out, while an error shows a message and keeps the session. With push disabled, it logs
     * out at once.
     */
    public void unregisterPushAndLogOut() {
        if (SelneRiaApplication.getInstance().isPushEnabled()) {
            final String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null) {
                showProgress();
                SelneRiaEngine.unregisterNotification(token, new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        // The progress is hidden only while the screen is alive; logOut then
                        // finishes the activity.
                        if (!isFinishing())
                            hideProgress();
                        logOut();
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (!isFinishing())
                            hideProgress();
                        showMessage(errorCode);
                    }

                    @Override
                    public void onFinished() {
                    }
                });

            }
        } else {
            logOut();
        }
    }

    /**
     * Shows a titled OK/Cancel dialog with no listener, so neither button triggers further action
     * here.
     */
    @Override
    public void onCardPaymentRequested() {
        DialogUtils.showTitledDialog(this, R.string.dialogTitle, R.string.buttonOk, R.string.buttonCancel, null);
    }

    protected void closeDrawer() {
        drawerLayout2.openDrawer(Gravity.START);
    }

    /**
     * Base reaction to a chosen place: hide the keyboard and search card, then unlock the drawer
     * animation.
     */
    protected void onPlaceChosen(Place place) {
        KeyboardUtils.hideKeyboard(this);
        setSearchCardVisible(false);
        animateDrawerLock(false);
    }

    /**
     * Two independent checks. If the startup parameters carry start info, the first entry opens in
     * a web view with a cancel button. Separately, if terms of use or the General company
     * agreement are not accepted, the terms dialog opens. Both can appear in the same call.
     */
    protected void showTermsOfUseIfNeeded() {
        if (AppContext.getInstance().getStartupParams().hasStartInfo()) {
            ClientInfoData info = AppContext.getInstance().getStartupParams().ClientInfoCollection.Infos.get(0);
            WebViewActivity.launchWithOptions(this, info.Url, info.Title, null, getString(R.string.buttonCancel),
                    info.ForceApplicationClose, false);
        }
        if (!SelneRiaEngine.getCurrentUser().isTermsOfUseAccepted() || !SelneRiaEngine.getCurrentUser()
                .isMyCompanyAgreementsDataAccepted(new ArrayList<Agreement.AgreementType>() {
                    {
                        add(Agreement.AgreementType.General);
                    }
                })) {
            RegistrationTermsDialogFragment dialog = RegistrationTermsDialogFragment.newInstance();
            // Not cancelable, so leaving requires an explicit choice: confirming leads to
            // onConfirmed, cancelling to onCancelled, which logs out.
            dialog.setCancelable(false);
            dialog.setTermsData(SelneRiaEngine.getCurrentUser().TermsOfUseData,
                    SelneRiaEngine.getCurrentUser().AgreementsDataList
                            .getCompanyAgreementsData(SelneRiaEngine.getCurrentUser().CompanyId),
                    new ArrayList<Agreement.AgreementType>() {
                        {
                            add(Agreement.AgreementType.General);
                        }
                    }, new ArrayList<Agreement.AgreementType>() {
                        {
                            add(Agreement.AgreementType.General);
                        }
                    });
            dialog.show(getSupportFragmentManager(), "TermsOfUseDialogFragment");
        }
    }

    /**
     * Default toolbar navigation action; subclasses can override it, for example to go back
     * instead.
     */
    protected void onToolbarNavigationClick() {
        closeDrawer();
    }

    /**
     * Hiding only sets the card GONE. Showing biases results around the last known location with a
     * radius of 20.0, then posts to the fragment view so the lookup runs after layout. It clicks
     * the child at index 1 to open the search input, or makes the card visible when that child is
     * null.
     */
    protected void setSearchCardVisible(boolean visible) {
        if (searchCardView == null)
            return;
        if (visible) {
            PlacesUtils.setLocationBias(placesFragment, getLastLatLng(), 20.0);
            final View placesView = placesFragment.getView();
            placesView.post(new Runnable() {
                @Override
                public void run() {
                    // open the search input directly, or fall back to showing the card
                    if (placesView instanceof ViewGroup) {
                        EditText edit = (androidx.appcompat.widget.AppCompatEditText) ((ViewGroup) placesView).getChildAt(1);
                        if (edit != null) {
                            edit.performClick();
                        } else{
                            searchCardView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            searchCardView.setVisibility(View.GONE);
        }
    }

    /**
     * When a terms version exists and is not yet accepted, it accepts the terms first and requests
     * the agreements only from the success callback. Otherwise it goes straight to the agreements.
     * The toast after terms appears only when acceptRequiredAgreements started no request, because
     * that request shows its own toast.
     */
    @Override
    public void onConfirmed(AsyncDialogFragment fragment) {
        if (fragment instanceof RegistrationTermsDialogFragment) {
            final RegistrationTermsDialogFragment dialogFragment = (RegistrationTermsDialogFragment) fragment;
            if (dialogFragment.getTermsOfUseVersion() > 0 && !dialogFragment.getTermsOfUse().IsAccepted) {
                showLoading("terms_of_use_accepting_action");
                SelneRiaEngine.acceptTermsOfUse(dialogFragment.getTermsOfUseVersion(),
                        new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void success) {
                                if (!acceptRequiredAgreements(dialogFragment) && !isFinishing())
                                    Toast.makeText(BaseDrawerActivity.this, R.string.agreementsAccepted, Toast.LENGTH_SHORT)
                                            .show();
                            }

                            @Override
                            public void onError(int errorCode) {
                                ErrorCodeHelper.showError(BaseDrawerActivity.this, errorCode);
                            }

                            @Override
                            public void onFinished() {
                                hideLoading("terms_of_use_accepting_action");
                            }
                        });
            } else
                acceptRequiredAgreements(dialogFragment);
        }
    }

    /**
     * Each kind shows at most once per process, anchored below the vehicleSaleItem view. The flag
     * is set only when that view exists, so a call made before the toolbar item is laid out can
     * show the tooltip later. The tooltip closes on a touch inside or outside or after 7000 ms;
     * closing the primary one by a user touch on a fixed tooltip opens the sale URL.
     */
    protected void showTooltip(boolean primary) {
        if (primary && primaryTooltipShown)
            return;
        if (!primary && secondaryTooltipShown)
            return;
        View targetView = findViewById(R.id.vehicleSaleItem);
        if (targetView != null) {
            Tooltip.Builder builder = new Tooltip.Builder(105);
            builder.anchor(targetView, Tooltip.Gravity.BOTTOM);
            Tooltip.ClosePolicy options = new Tooltip.ClosePolicy();
            options.insidePolicy(true, false);
            options.outsidePolicy(true, false);
            builder.closePolicy(options, 7000);
            builder.text(getResources(), primary ? R.string.tooltipSaleOffer : R.string.tooltipSaleHint);
            builder.withCallback(new Tooltip.Callback() {
                @Override
                public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean isFixedTooltip,
                        boolean fromUser) {
                    // Only the primary offer tooltip acts on close; the secondary hint just
                    // disappears.
                    if (primary && isFixedTooltip && fromUser)
                        WebViewActivity.launch(BaseDrawerActivity.this, SelneRiaEngine.getCurrentUser().VehiclesSaleURL,
                                getString(R.string.vehicleSaleTitle));
                }

                @Override
                public void onTooltipFailed(Tooltip.TooltipView tooltipView) {
                }

                @Override
                public void onTooltipHidden(Tooltip.TooltipView tooltipView) {
                }

                @Override
                public void onTooltipShown(Tooltip.TooltipView tooltipView) {
                }
            });
            builder.withArrow(true);
            builder.withOverlay(false);
            builder.withStyleId(UiConstants.TOOLTIP_OFFSET);
            builder.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);
            builder.build();

            Tooltip.make(this, builder).show();
            if (primary)
                primaryTooltipShown = true;
            else
                secondaryTooltipShown = true;
        }
    }

    /**
     * Final entry point for engine data. It returns early when finishing and calls super first,
     * then reads the current user for the header and menu. It calls updateContent, shows terms
     * only on the main activity class for non-async delivery, registers push for non-demo users,
     * handles intent extras and finally enables search.
     */
    @Override
    protected final void onSelneRiaDataReady(final SelneRiaExtendedData extendedData, final boolean async) {
        if (isFinishing())
            return;
        super.onSelneRiaDataReady(extendedData, async);

        // The email line is filled only when rent statistics are not shown.
        if (!SelneRiaApplication.getInstance().showsRentStatistics()) {
            TextView emailText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.emailText);
            emailText.setText(SelneRiaEngine.getCurrentUser().Email);
        }
        // The company image replaces the header background with the theme default colour and is
        // shown only when the app enables company icons and the company has an icon hash.
        if (SelneRiaApplication.getInstance().showsCompanyIcon()
                && getCompanyDataAt(SelneRiaEngine.getCurrentUser().CompanyId).ObjIconBase64Hash != null) {
            View headerContainer = navigationView.getHeaderView(0);
            headerContainer.findViewById(R.id.headerImageContainer).setBackground(null);
            headerContainer.findViewById(R.id.headerImageContainer)
                    .setBackgroundColor(ResourceUtils.getThemeData(this, R.color.defaultBackground));
            CompanyObjImageView imageView = (CompanyObjImageView) headerContainer.findViewById(R.id.companyImage);
            imageView.setCompany(getCompanyDataAt(SelneRiaEngine.getCurrentUser().CompanyId));
            imageView.setVisibility(View.VISIBLE);
        }

        Menu navMenu = navigationView.getMenu();
        navMenu.findItem(R.id.objListItem).setVisible(
                AppContext.getInstance().getUser() != null && AppContext.getInstance().getUser().IsSelneRiaServiceman);
        navMenu.findItem(R.id.informationItem).setVisible(SelneRiaApplication.getInstance().isInformationEnabled());
        navMenu.findItem(R.id.promoItem).setVisible(SelneRiaEngine.getCurrentUser().PromoData != null
                && !TextUtils.isEmpty(SelneRiaEngine.getCurrentUser().PromoData.Url));
        navMenu.findItem(R.id.promoItem).setTitle(SelneRiaApplication.getInstance().getActionTextRes(false));
        navMenu.findItem(R.id.moneyBoxItem).setVisible(SelneRiaApplication.getInstance().isMoneyBoxEnabled());
        navMenu.findItem(R.id.tutorialItem).setVisible(SelneRiaApplication.getInstance().isTutorialEnabled());
        navMenu.findItem(R.id.drivingStyleItem).setVisible(SelneRiaApplication.getInstance().isDrivingStyleEnabled());

        updateContent(extendedData, async);
        // The exact class must equal the main activity class, so subclasses of it do not qualify;
        // async refreshes skip the dialog so it is not reopened on every update.
        if ((SelneRiaApplication.getInstance().getMainActivityClass() == this.getClass()) && !async)
            showTermsOfUseIfNeeded();

        if (SelneRiaApplication.getInstance().isPushEnabled() && !SelneRiaEngine.getCurrentUser().isDemo())
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String token = instanceIdResult.getToken();
                            SelneRiaEngine.registerForNotifications(token, null);
                        }
                    });

        navigationView.getMenu().findItem(R.id.informationItem).setEnabled(true);
        // Example: two sharing types with selection enabled show the item; one type hides it
        // regardless of the setting.
        navigationView.getMenu().findItem(R.id.objTypeItem).setVisible(getSharingTypes().size() > 1 && SelneRiaApplication.getInstance().isObjTypeSelectionEnabled());
        // An activation code takes precedence; the promo URL opens only when no code extra is
        // present.
        if (getIntent() != null && getIntent().getStringExtra("ACTIVATE_CODE_DATA_KEY") != null)
            getTripManager().activateCode(getIntent().getStringExtra("ACTIVATE_CODE_DATA_KEY"), SelneRiaEngine.getCurrentUser().Email, null);
        else if (getIntent() != null && getIntent().getStringExtra("promo_url") != null)
            WebViewLauncher.openUrl(this, getIntent().getStringExtra("promo_url"), false, true);

        // Undoes the disabling in updateMenuItems, which ran before a current user existed.
        if (this.optionsMenu != null) {
            MenuItem searchItem = this.optionsMenu.findItem(R.id.searchItem);
            if (searchItem != null) {
                searchItem.setEnabled(true);
            }
        }
    }

    /**
     * Applies the page theme, then colours the toolbar by payment status in the same way as
     * onResume and setPaymentStatus, and resets the status bar colour.
     */
    protected void showPage(int pageType) {
        applyTheme(pageType, false, false);
        toolbar.setBackgroundColor(getTripManager().getPaymentStatus() == null
                ? ResourceUtils.getThemeData(this, R.color.defaultBackground)
                : ColorUtils.getColor(this, R.color.activeBackground));
        getWindow().setStatusBarColor(ResourceUtils.getThemeData(this, R.color.statusBarColor));
    }

    /**
     * Fetches the status after card setup, applies it through setPaymentStatus so the toolbar,
     * menu and banner match, then shows a confirmation; errors are ignored.
     */
    @Override
    public void onCardPaymentConfirmed() {
        getTripManager().fetchPaymentStatusAfterSetup(new ResultCallback<ClientPaymentStatusData>() {
            @Override
            public void onSuccess(ClientPaymentStatusData data) {
                setPaymentStatus(data);
                DialogUtils.showTitledDialogWithButton(BaseDrawerActivity.this, getString(R.string.cardPaymentConfirmed),
                        getString(R.string.buttonOk), getString(R.string.buttonCancel), null).show();
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    /**
     * Same flow as the card case, using a plain status fetch.
     */
    @Override
    public void onLinkPaymentConfirmed() {
        getTripManager().fetchPaymentStatus(new ResultCallback<ClientPaymentStatusData>() {
            @Override
            public void onSuccess(ClientPaymentStatusData data) {
                setPaymentStatus(data);
                DialogUtils.showTitledDialogWithButton(BaseDrawerActivity.this, getString(R.string.linkPaymentConfirmed),
                        getString(R.string.buttonOk), getString(R.string.buttonCancel), null).show();
            }

            @Override
            public void onError(int i) {
            }
        });
    }

    @Override
    public void onLinkPaymentRequested() {
        DialogUtils.showTitledDialog(this, R.string.dialogTitle, R.string.buttonOk, R.string.buttonCancel, null);
    }

    /**
     * Shows code activation only when the user's company supports it; when the company is missing
     * from the list the item keeps its current visibility.
     */
    @Override
    public void onCompanyDataChanged(final ClientSimpleCompanyDataList companyData) {
        super.onCompanyDataChanged(companyData);
        runWhenReady(new SelneRiaEngine.UserReadyCallback() {
            @Override
            public void onReady() {
                ClientSimpleCompanyData currentCompanyData = companyData.getCompanyData(SelneRiaEngine.getCurrentUser().CompanyId);
                if (currentCompanyData != null)
                    navigationView.getMenu().findItem(R.id.codeActivationItem)
                            .setVisible(currentCompanyData.supportsCodeActivation());
            }
        });
    }

    /**
     * Request 601 cancelled leads to logout. Requests 1102 and 1103, used by openReservationList
     * and returnResult, propagate result 2 by setting it again and finishing, so logout unwinds
     * each drawer screen. Example: A opens a reservation list with 1102, the user logs out there,
     * A receives 2 and finishes too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 601) {
            if (resultCode == RESULT_CANCELED)
                unregisterPushAndLogOut();
        } else if (requestCode == 1103 || requestCode == 1102) {
            if (resultCode == 2) {
                setResult(2);
                ActivityUtils.finishActivity(BaseDrawerActivity.this);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Toggles only the listed items; contact, about and logout stay usable. Without a navigation
     * view it does nothing.
     */
    protected void setNavigationMenuEnabled(boolean enabled) {
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.reservationsItem).setEnabled(enabled);
            menu.findItem(R.id.accountItem).setEnabled(enabled);
            menu.findItem(R.id.rentHistoryItem).setEnabled(enabled);
            menu.findItem(R.id.moneyBoxItem).setEnabled(enabled);
            menu.findItem(R.id.drivingStyleItem).setEnabled(enabled);
            menu.findItem(R.id.informationItem).setEnabled(enabled);
            menu.findItem(R.id.promoItem).setEnabled(enabled);
        }
    }

    /**
     * Reservations are shown only when the sharing types include Base, Hotel or Office.
     */
    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> sourceList) {
        super.showShipmentStatusToasts(sourceList);
        navigationView.getMenu().findItem(R.id.reservationsItem).setVisible(getSharingTypes().contains(ObjSharingType.Base) || getSharingTypes().contains(ObjSharingType.Hotel) || getSharingTypes().contains(ObjSharingType.Office));
    }

    /**
     * Cancelling the terms dialog logs the user out, since use without accepted terms is not
     * allowed by this flow.
     */
    @Override
    public void onCancelled(AsyncDialogFragment fragment) {
        if (fragment instanceof RegistrationTermsDialogFragment) {
            unregisterPushAndLogOut();
        }
    }

    @Override
    public void onDismissed(AsyncDialogFragment fragment) {
    }

    /**
     * An open drawer is closed first. Otherwise, a screen opened by another drawer screen finishes
     * with RESULT_CANCELED and returns to it, while any other screen moves the task to the back
     * instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout2.isDrawerOpen(Gravity.START))
            drawerLayout2.closeDrawer(Gravity.START);
        else {
            if (getCallingActivityClass() != null && BaseDrawerActivity.class.isAssignableFrom(getCallingActivityClass())) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            else{
                ActivityUtils.moveTaskToBack(this);
            }
        }
    }

    /**
     * Stores the menu even when no resource is inflated, so later null checks pass. Lists are
     * passed as null, so the sale item stays hidden until updateMenuItems is called with data.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        optionsMenu = menu;
        if (getMenuResId() > 0) {
            getMenuInflater().inflate(getMenuResId(), menu);
            updateMenuItems(this.optionsMenu, null, null);
        }
        return true;
    }

    /**
     * Returns true at once to mark the item handled, while the action waits for the current user;
     * the drawer closes inside the callback after the action starts. Demo users get error -32
     * instead of the account screen.
     */
    @Override
    public final boolean onNavigationItemSelected(final MenuItem item) {
        runWhenReady(new SelneRiaEngine.UserReadyCallback() {
            @Override
            public void onReady() {
                int itemId = item.getItemId();
                if (itemId == R.id.objListItem) {
                    ObjListActivity.startObjList(BaseDrawerActivity.this, 101, null, -1);
                } else if (itemId == R.id.reservationsItem) {
                    openReservationList();
                } else if (itemId == R.id.objTypeItem) {
                    ObjTypeSelectionActivity.startForResult(BaseDrawerActivity.this, 109);
                } else if (itemId == R.id.accountItem) {
                    if (SelneRiaEngine.getCurrentUser().isDemo()) {
                        ErrorCodeHelper.showError(BaseDrawerActivity.this, -32);
                    } else {
                        SelneRiaApplication.getInstance().openMyAccount(BaseDrawerActivity.this, null, null);
                    }
                } else if (itemId == R.id.rentHistoryItem) {
                    RentHistoryActivity.startForResult(BaseDrawerActivity.this, 5);
                } else if (itemId == R.id.drivingStyleItem) {
                    DrivingStyleActivity.start(BaseDrawerActivity.this);
                } else if (itemId == R.id.moneyBoxItem) {
                    MoneyBoxActivity.start(BaseDrawerActivity.this);
                } else if (itemId == R.id.codeActivationItem) {
                    openCodeActivity();
                } else if (itemId == R.id.tutorialItem) {
                    SelneRiaApplication.getInstance().openTutorial(BaseDrawerActivity.this);
                } else if (itemId == R.id.informationItem) {
                    SelneRiaApplication.getInstance().openInformation(BaseDrawerActivity.this, SelneRiaEngine.getCurrentUser().PromoData != null ? SelneRiaEngine.getCurrentUser().PromoData.Url : null);
                } else if (itemId == R.id.contactItem) {
                    SelneRiaApplication.getInstance().startContact(BaseDrawerActivity.this,
                            SelneRiaEngine.getCurrentUser().CompanyName, AppContext.getInstance().getUser().UserName);
                } else if (itemId == R.id.promoItem) {
                    WebViewLauncher.openUrl(BaseDrawerActivity.this, SelneRiaEngine.getCurrentUser().PromoData.Url, false, false);
                } else if (itemId == R.id.aboutItem) {
                    HeaderActivity.launchActivity(BaseDrawerActivity.this, AboutActivity.class);
                } else if (itemId == R.id.logoutItem) {
                    DialogUtils.showOkCancelDialog(BaseDrawerActivity.this, getString(R.string.logoutMessage),
                            getString(R.string.buttonLogout), getString(R.string.buttonDismiss),
                            getString(R.string.logoutTitle), new DialogUtils.DialogListener() {
                                @Override
                                public void onPositive() {
                                    BaseDrawerActivity.this.unregisterPushAndLogOut();
                                }

                                @Override
                                public void onNegative() {
                                }
                            });
                }

                drawerLayout2.closeDrawer(Gravity.START);
            }
        });
        return true;
    }

    /**
     * Overridable opener for code activation.
     */
    protected void openCodeActivity() {
        CodeActivity.start(this);
    }

    /**
     * Acts as a toggle: when the banner exists, null is passed and removes it; otherwise the
     * current status creates it. Example: first tap shows the banner, second tap removes it; with
     * no status, the first tap shows nothing.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.paymentStatusItem) {
            updatePaymentStatusView(paymentRequiredView != null ? null : getTripManager().getPaymentStatus(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On every return, it recolours the toolbar for the current payment status, checks play
     * services again and hides the search card.
     */
    @Override
    protected void onResume() {
        super.onResume();
        toolbar.setBackgroundColor(getTripManager().getPaymentStatus() == null
                ? ResourceUtils.getThemeData(this, R.color.defaultBackground)
                : ColorUtils.getColor(this, R.color.activeBackground));
        checkPlayServices();
        setSearchCardVisible(false);
    }

    /**
     * Runs saveDataInBackground on a worker thread after super has saved state; nothing waits for
     * it or reads its result.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                saveDataInBackground();
                return null;
            }
        }.execute();
    }

    /**
     * Keeps the toolbar colour, the paymentStatusItem visibility and the banner consistent: a
     * non-null status shows all three, null hides the item and removes the banner.
     */
    @Override
    public void setPaymentStatus(ClientPaymentStatusData status) {
        toolbar.setBackgroundColor(status == null ? ResourceUtils.getThemeData(this, R.color.defaultBackground)
                : ColorUtils.getColor(this, R.color.activeBackground));
        if (this.optionsMenu != null) {
            MenuItem paymentStatusItem = optionsMenu.findItem(R.id.paymentStatusItem);
            if (paymentStatusItem != null) {
                paymentStatusItem.setVisible(status != null);
            }
        }
        updatePaymentStatusView(status, true);
    }

    /**
     * Does nothing on MainActivity itself. When MainActivity opened this screen, it returns
     * RESULT_OK with the rent or reservation under its key and finishes; a null object finishes
     * without setting a result. Otherwise it opens MainActivity with request 1103 and the same
     * data in the map. Any other object type adds no extra.
     */
    protected void returnResult(Object object) {
        if (!(this instanceof MainActivity)) {
            if (getCallingActivityClass() == MainActivity.class) {
                if (object != null) {
                    Intent intent = new Intent();
                    if (object instanceof RentData)
                        intent.putExtra("RENT_DATA_KEY", (RentData) object);
                    else if (object instanceof ReservationData)
                        intent.putExtra("RESERVATION_DATA_KEY", (ReservationData) object);
                    setResult(Activity.RESULT_OK, intent);
                }
                ActivityUtils.finishActivity(this);
            } else {
                HashMap<String, Serializable> dataMap = null;
                if (object != null) {
                    dataMap = new HashMap<>();
                    if (object instanceof RentData)
                        dataMap.put("RENT_DATA_KEY", (RentData) object);
                    else if (object instanceof ReservationData)
                        dataMap.put("RESERVATION_DATA_KEY", (ReservationData) object);
                }
                openActivity(this, MainActivity.class, null, 1103, dataMap);
            }
        }
    }

    /**
     * Picks the V2 or V1 list according to the application. It does nothing on that list itself.
     * When that list opened this screen, it finishes to return there rather than stacking a second
     * copy; otherwise it opens the list with request 1102.
     */
    protected void openReservationList() {
        if (SelneRiaApplication.getInstance().usesReservationListV2()) {
            if (this instanceof ReservationListActivity2)
                return;
            if (getCallingActivityClass() != ReservationListActivity2.class)
                openActivity(this, ReservationListActivity2.class, null, 1102, null);
            else
                ActivityUtils.finishActivity(this);
        } else {
            if (this instanceof ReservationListActivity)
                return;
            if (getCallingActivityClass() != ReservationListActivity.class)
                openActivity(this, ReservationListActivity.class, null, 1102, null);
            else
                ActivityUtils.finishActivity(this);
        }
    }
}
