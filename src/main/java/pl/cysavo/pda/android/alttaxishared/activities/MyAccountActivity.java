/*
 * Shows the signed-in user's account as a menu of editable form views: personal data, payments,
 * invoice, driving license, address and terms. Data arrives in two steps: UserDataCallback stores
 * userData and then asks for payments, and PaymentListCallback stores paymentDataList, so isReady
 * stays false until both have come back. Each opened view is filled from these two fields. A
 * floating add button writes the shown form into userData and saves it with
 * SelneRiaEngine.updateUser. Request code 202 is used for adding a card. When this screen itself
 * was started with code 203, adding a card or closing the menu item ends it with a result.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.settings.UserSettings;
import app.util.DialogUtils;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.views.AddressFormView;
import pl.cysavo.pda.android.alttaxishared.views.CompanyAgreementsView;
import pl.cysavo.pda.android.alttaxishared.views.DrivingLicenseView;
import pl.cysavo.pda.android.alttaxishared.views.PaymentCardsView;
import pl.cysavo.pda.android.alttaxishared.views.PaymentListView;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationInvoiceView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationTermsOfUseView;
import pl.cysavo.pda.android.shared.activities.BaseMenuActivity;
import pl.cysavo.pda.android.shared.data.MenuData;

/**
 * Acts as the container for each form view and as the add-card listener for both payment views,
 * which open AddCreditCardActivity with request code 202.
 */
public class MyAccountActivity extends BaseMenuActivity implements RegisterFormView.FormContainer, PaymentCardsView.AddCardListener, PaymentListView.OnAddCreditCardListener{

    /**
     * Built in setupContent and hidden at first; onDataChanged shows it while the current form
     * reports isOptional, and a click saves that form.
     */
    private FloatingActionButton addButton;
    /**
     * Menu index to open automatically once the menu is built; null when the caller gave no
     * position.
     */
    private Integer startPosition = null;

    /**
     * Copy of the server's user data set by UserDataCallback; the form views fill it and the add
     * button saves it.
     */
    SelneRiaUserData userData;
    /**
     * Set by PaymentListCallback; it stays null until the first load finishes, which keeps isReady
     * false.
     */
    ClientPaymentDataList paymentDataList;

    /**
     * A null requestCode starts the screen without asking for a result. For example, start(a, 203,
     * 1) stores both extras, opens menu index 1 on load, and later finishes with RESULT_OK or
     * RESULT_CANCELED.
     */
    public static void start(Activity activity, Integer requestCode, Integer position) {
        Intent intent = new Intent(activity, MyAccountActivity.class);
        if(requestCode != null){
            intent.putExtra("REQUEST_CODE_KEY", requestCode);
        }
        if(position != null){
            intent.putExtra("START_POSITION_KEY", position);
        }
        // The request code is also kept as an extra so that onMenuItemClosed and onActivityResult
        // can test it for 203.
        if(requestCode != null){
            activity.startActivityForResult(intent, requestCode);
        }
        else{
            activity.startActivity(intent);
        }
    }

    /**
     * Used in place of the terms view when the user has more than one agreement and more than one
     * account (see loadMenuItems).
     */
    private View createMultiAgreementView() {
        CompanyAgreementsView view = new CompanyAgreementsView(this);
        view.setContainer(this);
        return view;
    }

    /**
     * Builds the address form listed under the agreement menu entry.
     */
    private AddressFormView createAgreementView() {
        AddressFormView view = new AddressFormView(this);
        view.setContainer(this);
        return view;
    }

    /**
     * Personal data form in update mode: the email field is locked, the password is optional and
     * its fields are hidden. The second flag to setPasswordFieldsVisible is true only when the
     * application does not lock the email.
     */
    private RegistrationFormView createPasswordView() {
        RegistrationFormView view = new RegistrationFormView(this);
        view.setContainer(this);
        view.lockEmailField();
        view.setPasswordRequired(false);
        view.setPasswordFieldsVisible(false, !SelneRiaApplication.getInstance().isEmailLocked());
        view.setIsUpdateMode(true);

        return view;
    }

    /**
     * Edit-mode driving license form; photo results with request codes 401 or 402 come back to it
     * through onActivityResult.
     */
    private DrivingLicenseView createDrivingLicenseView() {
        DrivingLicenseView view = new DrivingLicenseView(this);
        view.setContainer(this);
        view.setParentActivity(this);
        view.setDrivingLicenseEditEnabled(true);
        view.setDrivingLicenseButtonAsEditMode(true);
        view.setDrivingLicencePhotoVisible(SelneRiaApplication.getInstance().isDrivingLicensePhotoVisible());
        return view;
    }

    private RegistrationInvoiceView createInvoiceView() {
        RegistrationInvoiceView view = new RegistrationInvoiceView(this);
        view.setContainer(this);
        return view;
    }

    /**
     * The application setting chooses a PaymentListView or a PaymentCardsView. Only these two
     * types are created, so the else branch below always holds a PaymentListView. Only the cards
     * view also gets this activity as its parent.
     */
    private RegisterFormView createPaymentView() {
        RegisterFormView paymentView;
        if(SelneRiaApplication.getInstance().usesPaymentList()){
            paymentView = new PaymentListView(this);
        }
        else {
            paymentView = new PaymentCardsView(this);
        }
        paymentView.setContainer(this);
        if(paymentView instanceof PaymentCardsView){
            ((PaymentCardsView)paymentView).setParentActivity(this);
            ((PaymentCardsView)paymentView).setOnAddCreditCardListener(this);
        }
        else{
            ((PaymentListView)paymentView).setOnAddCreditCardListener(this);
        }
        return paymentView;
    }

    /**
     * Full terms for the current user's company agreement types; the second list holds only the
     * General type.
     */
    private RegistrationTermsOfUseView createTermsOfUseView() {
        RegistrationTermsOfUseView view = new RegistrationTermsOfUseView(this);
        view.setShowAll(true);
        view.setContainer(this);
        view.setShowFullTerms(true);
        view.setAgreementTypes(SelneRiaApplication.getInstance().getAgreementTypes(SelneRiaEngine.getCurrentUser().CompanyId), new ArrayList<Agreement.AgreementType>(){
            {
                add(Agreement.AgreementType.General);
            }
        });
        return view;
    }

    /**
     * With progress true, a spinner is shown and the callbacks hide it and show errors. With false
     * the reload runs silently, and failures are not shown.
     */
    private void reloadUserData(boolean progress) {
        if(progress) {
            showProgress();
        }
        SelneRiaEngine.getMyUser(new UserDataCallback(this, progress));
    }

    /**
     * A null list gives false; otherwise it returns true as soon as one entry is a company
     * payment. This decides whether the invoice menu entry appears.
     */
    private boolean hasCompanyPayment(ClientPaymentDataList paymentDataList) {
        if(paymentDataList == null){
            return false;
        }
        for(ClientPaymentData data : paymentDataList){
            if(data.isCompany()){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState){
        super.setupContent(savedInstanceState);
        // Without a current user the screen closes at once and nothing below is set up.
        if(!SelneRiaEngine.hasCurrentUser()){
            onBackPressed();
            return;
        }
        // -1 stands for "no position extra" and is turned into null, so setupMenuAdapter does not
        // open any item.
        startPosition = getIntent().getIntExtra("START_POSITION_KEY", -1);
        if(startPosition == -1){
            startPosition = null;
        }

        // The load starts before the button exists. Its callbacks only touch the data fields and
        // the progress state, not addButton.
        reloadUserData(true);

        addButton = new FloatingActionButton(this);
        addButton.setVisibility(View.GONE);
        addButton.setUseCompatPadding(true);
        addButton.setImageResource(R.drawable.addIcon);
        // A single empty state set matches every view state, so the accent color is used whatever
        // the button's state.
        addButton.setBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[] {
                        ResourceUtils.getThemeData(this, R.color.accentColor)
                }
        ));

        // Adding the button to the progress layout creates its layout params. The cast below
        // relies on that layout giving out FrameLayout params.
        getProgressLayout().addView(addButton);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)addButton.getLayoutParams();
        // Places the button in the bottom-end corner over the shown form.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        addButton.setLayoutParams(layoutParams);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentView is the view of the open menu item. The click does nothing while that
                // form's card form is disabled.
                final RegisterFormView formView = (RegisterFormView)currentView;
                if(!formView.isCardFormEnabled()) {
                    return;
                }
                // The form copies its input into the shared userData before saving. The button is
                // hidden so it cannot be pressed again while the request runs.
                formView.onDataReady(getUserData());
                addButton.setVisibility(View.GONE);

                showProgress();

                // The change mask tells updateUser which parts of the data changed. Mask and data
                // are captured here so the callbacks test the same values that were sent.
                final long changeMask = formView.getDataChangeMask();
                final SelneRiaUserData userDataToSave = getUserData();
                SelneRiaEngine.updateUser(userDataToSave, changeMask, new RequestEngine.Callback<SelneRiaUserData>() {

                    @Override
                    public void onError(int errorCode) {
                        // The activity may have finished while the request was running; in that
                        // case nothing is shown.
                        if (isFinishing()) {
                            return;
                        }
                        // Showing the button again lets the user retry the save.
                        addButton.setVisibility(View.VISIBLE);
                        ErrorCodeHelper.showError(MyAccountActivity.this, errorCode);
                    }

                    @Override
                    public void onFinished() {
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(SelneRiaUserData userData) {
                        if (isFinishing()) {
                            return;
                        }
                        // Keep the stored password in sync when it was changed
                        if ((changeMask & SelneRiaUserData.DataType.Password.getValue()) > 0) {
                            if (UserSettings.Companion.getInstance().isRememberMe()) {
                                UserSettings.Companion.getInstance().setEncryptedPassword(userDataToSave.Password);
                                UserSettings.Companion.getInstance().save();
                            }
                        }
                        Toast.makeText(MyAccountActivity.this, R.string.savedMessage, Toast.LENGTH_LONG).show();
                        // The titled dialog appears only for clearable forms, and only when the
                        // application has header text.
                        if(formView.isClearable() && SelneRiaApplication.getInstance().getHeaderText() != null) {
                            DialogUtils.showTitledDialogWithButton(MyAccountActivity.this, SelneRiaApplication.getInstance().getHeaderText(), getString(R.string.titledDialogMessage), getString(R.string.titledDialogButton), null);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void setupMenuAdapter(){
        super.setupMenuAdapter();
        // The start item opens only while the screen is not paused. startPosition must be a valid
        // index into menuItems, whose length depends on the feature checks in loadMenuItems.
        if(startPosition != null && !paused){
            showMenuItem(menuItems.get(startPosition));
        }
        // Refreshes the open view with the latest userData and paymentDataList, for example after
        // a reload rebuilt the menu.
        if(currentView != null){
            ((RegisterFormView)currentView).setData(userData, paymentDataList);
        }
    }

    /**
     * Entries come in a fixed order, so start positions depend on which features are on. Example:
     * with every feature on and a company payment present there are 6 entries, terms at index 5.
     * With none there are 2: personal data and terms. The invoice entry reads paymentDataList, so
     * it only appears once payments have loaded.
     */
    @Override
    protected List<MenuData> loadMenuItems() {
        List<MenuData> menuDataList = new ArrayList<>();
        menuDataList.add(new MenuData(R.drawable.passwordIcon, R.string.personalDataTitle, R.string.personalDataSubtitle, createPasswordView()));
        if(SelneRiaApplication.getInstance().canAddPrivateCard2() || SelneRiaApplication.getInstance().canAddCompanyCard2()) {
            menuDataList.add(new MenuData(R.drawable.paymentIcon, R.string.paymentsTitle, R.string.paymentsSubtitle, createPaymentView()));
        }
        if(SelneRiaApplication.getInstance().isInvoiceEnabled() && hasCompanyPayment(paymentDataList)) {
            menuDataList.add(new MenuData(R.drawable.invoiceIcon, R.string.invoiceTitle, R.string.invoiceSubtitle, createInvoiceView()));
        }

        if(SelneRiaApplication.getInstance().supportsPrivateRent2()){
            menuDataList.add(new MenuData(R.drawable.drivingLicenseIcon, R.string.drivingLicenseTitle, R.string.drivingLicenseSubtitle, createDrivingLicenseView()));
        }

        if(SelneRiaApplication.getInstance().supportsPrivateRent2()){
            menuDataList.add(new MenuData(R.drawable.agreementIcon, R.string.agreementTitle, R.string.agreementSubtitle, createAgreementView()));
        }

        // The multi-agreement view needs more than one agreement entry and more than one account.
        // A null agreement list falls back to the terms view.
        menuDataList.add(new MenuData(R.drawable.termsIcon, R.string.termsTitle, R.string.termsSubtitle,
                SelneRiaEngine.getCurrentUser().AgreementsDataList != null && SelneRiaEngine.getCurrentUser().AgreementsDataList.size() > 1 && AppContext.getInstance().getAccounts().size() > 1
                        ? createMultiAgreementView(): createTermsOfUseView()));

        return menuDataList;
    }

    @Override
    protected String getSubtitle(){
        // Shows the logged-in user's name as the subtitle, or nothing when logged out.
        return AppContext.getInstance().isLoggedIn() ? AppContext.getInstance().getUser().UserName : null;
    }

    @Override
    public void onAddCreditCard() {
        // No card type is preselected. The result comes back under 202 in onActivityResult.
        AddCreditCardActivity.start(this, null, 202);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.activityTitle);
    }

    @Override
    protected boolean isReady() {
        // Both the current user and the payment list are needed. The payment list is the last step
        // of the load chain.
        return  SelneRiaEngine.hasCurrentUser() && paymentDataList != null;
    }

    @Override
    protected void onMenuItemClosed(View currentView) {
        // Stops the cards view's refresh when its item closes, matching the scheduleRefresh done
        // in showMenuItem.
        if(currentView instanceof PaymentCardsView){
            ((PaymentCardsView)currentView).pause();
        }
        // When this screen was opened for result 203, closing the item ends it as cancelled;
        // otherwise only the add button is hidden.
        if(getIntent().getIntExtra("REQUEST_CODE_KEY", -1) == 203){
            setResult(RESULT_CANCELED);
            finish();
        }
        else{
            addButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showMenuItem(MenuData menuData){
        // Each time an item opens, the view gets the current data. A cards view also gets a
        // refresh scheduled, which is undone by pause in onPause or onMenuItemClosed.
        super.showMenuItem(menuData);
        ((RegisterFormView)menuData.view).setData(userData, paymentDataList);
        if(menuData.view instanceof PaymentCardsView){
            ((PaymentCardsView)menuData.view).scheduleRefresh();
        }
    }

    public SelneRiaUserData getUserData(){
        return userData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo results are handled by the driving license view
        if(requestCode == 401 || requestCode == 402){
            if(currentView instanceof DrivingLicenseView){
                ((DrivingLicenseView)currentView).onPhotoTaken(requestCode, resultCode, data);
            }
        }
        else if(requestCode == 202 && resultCode == Activity.RESULT_OK) {
            if (getIntent().getIntExtra("REQUEST_CODE_KEY", -1) == 203) {
                setResult(RESULT_OK);
                finish();
            } else {
                reloadUserData(true);
            }
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // In the agreements view, back first closes terms shown inside it. Only when hideTerms
        // returns false does the normal back handling run.
        if(currentView instanceof CompanyAgreementsView){
            if(((CompanyAgreementsView)currentView).hideTerms()){
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDataChanged() {
        // The save button is visible only while the current form reports isOptional.
        addButton.setVisibility(((RegisterFormView)currentView).isOptional() ? View.VISIBLE : View.GONE);
        // For the payment list view, a change triggers a full reload with progress instead of a
        // save.
        if(currentView instanceof PaymentListView){
            reloadUserData(true);
        }
    }

    @Override
    protected void onPause() {
        // Pauses the cards view's refresh while the activity is not in the foreground; onResume
        // schedules it again.
        if(currentView != null && currentView instanceof PaymentCardsView){
            ((PaymentCardsView)currentView).pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(currentView != null && currentView instanceof PaymentCardsView){
            ((PaymentCardsView)currentView).scheduleRefresh();
        }
    }

    /**
     * Gives form views the support fragment manager.
     */
    public FragmentManager provideFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Package-private so that PaymentListCallback can check which view is open.
     */
    View getCurrentView() {
        return currentView;
    }

    @Override
    public void showMessage(int messageId) {
        // Message ids go through the same error helper used for server error codes.
        ErrorCodeHelper.showError(this, messageId);
    }

    @Override
    public void hideKeyboard() {

    }

    /**
     * Passes the chosen card type on. The result comes back under request code 202.
     */
    @Override
    public void onCardTypeSelected(ClientPaymentData.Types type) {
        AddCreditCardActivity.start(this, type, 202);
    }
}
