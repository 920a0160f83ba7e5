/*
 * Runs a wizard of up to four steps (account, documents, address, terms) that registers a new user
 * or updates an existing user's data. Callers pass a bitmask of RegistrationTypeMask flags, which
 * decides which steps are optional and which step isStepVisible accepts. All step views share one
 * userData object: leaving a step copies that view's fields into it through onDataReady, and
 * onStepSubmit fills a view from it. submitRegistration first commits the current step and
 * rebuilds any missing licence thumbnails from their encrypted files. It then either sends an
 * update with the views' combined change mask or registers the user, and in both cases deletes the
 * local photo files on success. setupContent assigns updateMode and userData before the base setup
 * runs, because createStepViews reads them.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;
import app.util.ImageUtils;
import app.client.android.lib.common.util.DeviceIdProvider;
import pl.cysavo.pda.android.alttaxishared.data.Agreement;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.views.AddressFormView;
import pl.cysavo.pda.android.alttaxishared.views.DrivingLicenseView;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationFormView;
import pl.cysavo.pda.android.alttaxishared.views.RegistrationTermsOfUseView;
import pl.cysavo.pda.android.shared.activities.BaseLoginActivity;
import pl.cysavo.pda.android.shared.activities.WizardActivity;
import pl.garbevio.m.comboclientmobile.model.Pair;
import pl.garbevio.m.comboclientmobile.tools.AesCrypto;

/**
 * Wizard służący do rejestracji.
 */

public class RegistrationActivity extends WizardActivity implements RegisterFormView.FormContainer
{
    private RegistrationFormView emailView;
    private DrivingLicenseView documentsView;
    private AddressFormView addressView;
    private RegistrationTermsOfUseView termsView;

    /**
     * The one object that all four step views read from and write to; restoring state replaces it,
     * and a successful registration replaces it again.
     */
    private SelneRiaUserData userData = null;
    private boolean updateMode = false;
    /**
     * A bitwise OR of RegistrationTypeMask values; for example, Basic, Documents and TermsOfUse
     * give 2 | 4 | 16 = 22.
     */
    private int registrationTypeMask = 0;
    private String successText;
    private ArrayList<Agreement.AgreementType> agreementTypes;


    /**
     * Uruchom rejestrację.
     *
     * @param activity activity źródłowy.
     */

    public static void start(Activity activity, Pair<SelneRiaUserData, Boolean> initialData, int requestCode, int requestMask, ArrayList<Agreement.AgreementType> agreementTypes, String successText, String accountActivationCode)
    {
        Intent intent = new Intent(activity, RegistrationActivity.class);
        // The pair's left value is the user data and its right value is the update-mode flag;
        // without a pair, setupContent falls back to fresh data and registration mode.
        if (initialData != null)
        {
            intent.putExtra("INITIAL_DATA_KEY", initialData.getL());
            intent.putExtra("UPDATE_MODE_DATA_KEY", initialData.getR());
        }
        intent.putExtra("REGISTRATION_TYPE_MASK_KEY", requestMask);
        intent.putExtra("AGREEMENT_TYPES_MASK_KEY", agreementTypes);
        intent.putExtra("UPDATE_SUCCESS_TEXT_KEY", successText);
        intent.putExtra("ACTIVATE_CODE_DATA_KEY", accountActivationCode);

        // On Lollipop and later the wizard opens with a scene transition animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        else
            activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Wyczyść dane użytkownika.
     */

    private void resetUserData()
    {
        // Unlike setupContent, this uses the no-argument constructor, so the new object carries no
        // device ID.
        documentsView.clearPhotoPaths();
        userData = new SelneRiaUserData();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        // New user data carrying the app's SMS verification hash is the default; INITIAL_DATA_KEY,
        // when present, replaces it.
        userData = new SelneRiaUserData(new DeviceIdProvider(this).getDeviceId());
        if (getIntent().getSerializableExtra("INITIAL_DATA_KEY") != null)
            userData = (SelneRiaUserData) getIntent().getSerializableExtra("INITIAL_DATA_KEY");
        updateMode = getIntent().getBooleanExtra("UPDATE_MODE_DATA_KEY", false);
        // Unboxing needs the extra to be present, and start always puts it.
        registrationTypeMask = (Integer) getIntent().getSerializableExtra("REGISTRATION_TYPE_MASK_KEY");
        agreementTypes = (ArrayList<Agreement.AgreementType>) getIntent().getSerializableExtra("AGREEMENT_TYPES_MASK_KEY");
        successText = getIntent().getStringExtra("UPDATE_SUCCESS_TEXT_KEY");
        // In single-company mode the company name is always taken from the application's contact
        // title, overriding any value in the passed data.
        if (!SelneRiaApplication.getInstance().isMultiCompanyMode())
            userData.CompanyName = SelneRiaApplication.getInstance().getContactTitle();

        super.setupContent(savedInstanceState);
    }

    @Override
    public int getThemeResId()
    {
        // Returns the dark theme when the light background colour resource is exactly white, and
        // the light theme otherwise.
        return getResources().getColor(R.color.colorLightBackground) == Color.WHITE ? R.drawable.themeDark : R.drawable.themeLight;
    }

    @Override
    protected String getStepTitle(int stepIndex)
    {
        // Step indexes 0 to 3 mean the same step in every switch of this class; any other index
        // gives null.
        switch (stepIndex)
        {
            case 0:
                return getString(R.string.registrationStepAccount);
            case 1:
                return getString(R.string.registrationStepDocuments);
            case 2:
                return getString(R.string.registrationStepAddress);
            case 3:
                return getString(R.string.registrationStepTerms);
        }
        return null;
    }

    @Override
    protected View getStepView(int stepIndex)
    {
        switch (stepIndex)
        {
            case 0:
                // The EmailOnly flag is applied each time step 0's view is requested, so the form
                // always follows the current mask.
                emailView.setEmailPasswordOnlyMode(RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.EmailOnly));
                return emailView;
            case 1:
                return documentsView;
            case 2:
                return addressView;
            case 3:
                return termsView;
        }
        return null;
    }

    @Override
    protected boolean isStepVisible(int stepIndex)
    {
        // Names the wizard's last step; the highest flag wins: TermsOfUse, then Address, then
        // Documents, then EmailOnly or Basic. For example, mask 6 (Basic plus Documents) ends
        // at step 1. A mask with none of these bits throws.
        if (RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.TermsOfUse))
        {
            return stepIndex == 3;
        }
        if (RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.Address))
        {
            return stepIndex == 2;
        }
        if (RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.Documents))
        {
            return stepIndex == 1;
        }
        if (RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.EmailOnly) || RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.Basic))
        {
            return stepIndex == 0;
        }
        throw new RuntimeException("currentStep is to large");
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState)
    {
        // Replaces userData with the saved copy and rebinds all four views from the bundle, so the
        // views must already exist. The saved copy has no photo bytes, because onSaveState cleared
        // them.
        if (savedInstanceState != null)
        {
            userData = (SelneRiaUserData) savedInstanceState.getSerializable("REGISTER_DATA_KEY");

            termsView.bind(userData, null, savedInstanceState);
            emailView.bind(userData, null, savedInstanceState);
            documentsView.bind(userData, null, savedInstanceState);
            addressView.bind(userData, null, savedInstanceState);
        }
    }

    @Override
    protected boolean isStepComplete(int stepIndex, boolean isSubmit)
    {
        // The terms step validates acceptance with the submit flag; the other steps rely on their
        // form's enabled state.
        switch (stepIndex)
        {
            case 0:
                return emailView.isCardFormEnabled();
            case 1:
                return documentsView.isCardFormEnabled();
            case 2:
                return addressView.isCardFormEnabled();
            case 3:
                return termsView.validateAcceptance(isSubmit);
        }
        return false;
    }

    @Override
    protected boolean isStepOptional(int stepIndex)
    {
        // A step is optional when its flag is missing; step 0 is required if either EmailOnly or
        // Basic is set. For example, mask 16 leaves steps 0 to 2 optional and step 3 required.
        switch (stepIndex)
        {
            case 0:
                return !RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.EmailOnly) && !RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.Basic);
            case 1:
                return !RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.Documents);
            case 2:
                return !RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.Address);
            case 3:
                return !RegistrationTypeMask.hasFlag(registrationTypeMask, RegistrationTypeMask.TermsOfUse);
        }
        return false;
    }

    @Override
    protected boolean isStepEnabled(int stepIndex)
    {
        return true;
    }

    @Override
    protected void onStepLeft(int stepIndex)
    {
        // Every time a step is left, that step's view is copied into userData, so moving back and
        // forth keeps the edits.
        commitStep(stepIndex);
    }

    @Override
    protected void onStepSubmit(int stepIndex)
    {
        switch (stepIndex)
        {
            case 0:
                // For step 0, the licence photo files are deleted and their paths cleared before
                // the account form is filled from userData.
                deleteLicencePhotos(userData);
                emailView.setData(userData, null);
                break;
            case 1:
                documentsView.setData(userData, null);
                break;
            case 2:
                addressView.setData(userData, null);
                break;
            case 3:
                // The same agreement list is passed as both arguments; the navigation buttons are
                // refreshed once the terms view has its data.
                termsView.setAgreementTypes(agreementTypes, agreementTypes);
                termsView.setData(userData, null);

                updateNavigationButtons(false);
                break;
        }
    }

    /**
     * Usuń zdjęcia prawa jazdy z urządzenia.
     */

    private void deleteLicencePhotos(RegisterData userData)
    {
        // Each photo path that is set has its file removed if the file exists, and the path is
        // then cleared.
        if (userData.DrivingLicencePhotoPath1 != null)
        {
            File file = new File(userData.DrivingLicencePhotoPath1);
            if (file.exists()) file.delete();
            userData.DrivingLicencePhotoPath1 = null;
        }

        if (userData.DrivingLicencePhotoPath2 != null)
        {
            File file = new File(userData.DrivingLicencePhotoPath2);
            if (file.exists()) file.delete();
            userData.DrivingLicencePhotoPath2 = null;
        }

        // documentsView can be null here when this runs before createStepViews has built it.
        if (documentsView != null)
            documentsView.resetPhotoViews();
    }

    @Override
    protected void submitRegistration()
    {
        // Commits the step on screen first, because onStepLeft has not run for it yet.
        commitStep(getCurrentStep());

        // A thumbnail is rebuilt only when a path exists but the encoded photo is missing, as
        // happens after onSaveState cleared it; the file is decrypted before it is encoded.
        if (userData.DrivingLicencePhotoPath1 != null && userData.DrivingLicensePhoto == null)
            userData.DrivingLicensePhoto = ImageUtils.encodeThumbnail(AesCrypto.decryptFile(this, userData.DrivingLicencePhotoPath1, null));

        if (userData.DrivingLicencePhotoPath2 != null && userData.DrivingLicensePhoto2 == null)
            userData.DrivingLicensePhoto2 = ImageUtils.encodeThumbnail(AesCrypto.decryptFile(this, userData.DrivingLicencePhotoPath2, null));

        showProgress();
        if (updateMode)
        {
            // The change mask combines what every step view reports as edited.
            SelneRiaEngine.updateUser(userData, getDataChangeMask2(), new RequestEngine.Callback<SelneRiaUserData>()
            {
                @Override
                public void onSuccess(SelneRiaUserData data)
                {
                    // The photo files are deleted before the isFinishing check, so they are
                    // removed even if the activity is already closing.
                    deleteLicencePhotos(userData);

                    if(isFinishing()) return;
                    Toast.makeText(RegistrationActivity.this, R.string.updateDataSuccess, Toast.LENGTH_SHORT).show();


                    // With a success text, RESULT_OK and finish wait until the dialog's OK is
                    // tapped; without one, they happen at once.
                    if(!TextUtils.isEmpty(successText))
                    {
                        DialogUtils.showTitledDialogWithButton(RegistrationActivity.this, successText, getString(R.string.dialogTitle), getString(R.string.okButton), new DialogUtils.DialogListener()
                        {
                            @Override
                            public void onPositive()
                            {
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onNegative()
                            {
                            }
                        });
                    }
                    else
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(int messageOrErrorCode)
                {
                    // hideProgress is called in both onError and onFinished, so the progress
                    // indicator is hidden on either path.
                    hideProgress();
                    Toast.makeText(RegistrationActivity.this, R.string.updateDataFailed, Toast.LENGTH_SHORT).show();
                    ErrorCodeHelper.showError(RegistrationActivity.this, messageOrErrorCode);
                }

                @Override
                public void onFinished()
                {
                    hideProgress();
                }
            });
        }
        else
        {
            SelneRiaEngine.registerUserWithConfig(((SelneRiaApplication) getApplication()).getDomain(), userData, new RequestEngine.Callback<SelneRiaUserData>()
            {
                @Override
                public void onSuccess(final SelneRiaUserData data)
                {
                    logRegistrationFinished();

                    deleteLicencePhotos(userData);

                    if(isFinishing()) return;
                    // The login details are copied before resetUserData replaces userData, because
                    // the dialog callback needs them later.
                    final String companyName = userData.CompanyName;
                    final String userLogin = userData.Email;
                    final String userAccountPass = userData.Password;
                    resetUserData();
                    // The ternary binds before the concatenation, so the e-mail, the login in
                    // parentheses and the hint belong only to the non-passwordless message.
                    DialogUtils.showTitledDialogWithButton(RegistrationActivity.this, SelneRiaApplication.getInstance().isPasswordlessLogin() ? getString(R.string.registrationSuccessMessage) : getString(R.string.registrationSuccessEmailMessage) + " (" + userLogin + ").\n\n" + getString(R.string.registrationSuccessHint), getString(R.string.dialogTitle), getString(R.string.okButton), new DialogUtils.DialogListener()
                    {
                        @Override
                        public void onPositive()
                        {
                            // Opens the login screen with the new credentials; the activation code
                            // goes along as a one-entry map only when the extra is non-null,
                            // otherwise null is passed.
                            BaseLoginActivity.startLoginActivity(RegistrationActivity.this, SelneRiaApplication.getInstance().getLoginActivityClass(), companyName, userLogin, userAccountPass, true, SelneRiaApplication.getInstance().isPasswordlessLogin(), getIntent().getStringExtra("ACTIVATE_CODE_DATA_KEY") != null ? new HashMap<String, Serializable>()
                            { {
                                    put("ACTIVATE_CODE_DATA_KEY", getIntent().getStringExtra("ACTIVATE_CODE_DATA_KEY"));
                                }
                            } : null);
                        }

                        @Override
                        public void onNegative()
                        {
                        }
                    });
                }

                @Override
                public void onError(int messageOrErrorCode)
                {
                    hideProgress();
                    Toast.makeText(RegistrationActivity.this, R.string.registrationFailed, Toast.LENGTH_SHORT).show();
                    ErrorCodeHelper.showError(RegistrationActivity.this, messageOrErrorCode);
                }

                @Override
                public void onFinished()
                {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Przepisz dane z widoku kroku do danych użytkownika.
     */

    private void commitStep(int stepIndex)
    {
        // Copies the given step's view into userData; an index outside 0 to 3 does nothing.
        switch (stepIndex)
        {
            case 0:
                emailView.onDataReady(userData);
                break;
            case 1:
                documentsView.onDataReady(userData);
                break;
            case 2:
                addressView.onDataReady(userData);
                break;
            case 3:
                termsView.onDataReady(userData);
                break;
        }
    }

    private long getDataChangeMask2()
    {
        // ORs the four views' masks; for example, if the account view reports 1 and the address
        // view reports 8, the result is 9.
        long mask = 0L;

        mask |= emailView.getDataChangeMask();
        mask |= documentsView.getDataChangeMask();
        mask |= addressView.getDataChangeMask();
        mask |= termsView.getDataChangeMask();

        return mask;
    }

    private void logRegistrationFinished()
    {
        // The analytics event is always logged; the second logger's two events are sent only when
        // that logger exists.
        analytics.logEvent("registration_finished", new Bundle());
        if(facebookLogger != null)
        {
            facebookLogger.logEvent("registration_finished");
            facebookLogger.logEvent("fb_mobile_complete_registration");
        }
    }

    private DrivingLicenseView createDocumentsView()
    {
        DrivingLicenseView view = new DrivingLicenseView(this);
        view.setParentActivity(this);
        return view;
    }

    @Override
    protected void createStepViews()
    {
        // The password is required and its fields are shown only for a new registration without
        // passwordless login.
        emailView = new RegistrationFormView(this);
        emailView.setIsUpdateMode(updateMode);
        emailView.setPasswordRequired(!updateMode && !SelneRiaApplication.getInstance().isPasswordlessLogin());
        emailView.setPasswordFieldsVisible(!updateMode && !SelneRiaApplication.getInstance().isPasswordlessLogin(), false);
        emailView.setContainer(this);

        documentsView = createDocumentsView();
        documentsView.setIsUpdateMode(updateMode);
        // The licence button starts in edit mode only when both licence photos are already on
        // record.
        documentsView.setDrivingLicenseButtonAsEditMode(userData.IsDrivingLicensePhoto && userData.IsDrivingLicensePhoto2);
        documentsView.setDrivingLicencePhotoVisible(SelneRiaApplication.getInstance().isDrivingLicencePhotoEnabled());
        documentsView.setContainer(this);

        addressView = new AddressFormView(this);
        addressView.setIsUpdateMode(updateMode);
        addressView.setContainer(this);

        termsView = new RegistrationTermsOfUseView(this);
        termsView.setShowAll(true);
        termsView.setIsUpdateMode(updateMode);
        termsView.setShowFullTerms(false);
        termsView.setContainer(this);
    }

    @Override
    protected void onSaveState(Bundle outState)
    {
        // The account view always saves; each later view saves only once the current step has
        // reached it.
        emailView.loadData(userData, outState);
        if (getCurrentStep() >= 1)
            documentsView.loadData(userData, outState);
        if (getCurrentStep() >= 2)
            addressView.loadData(userData, outState);
        if (getCurrentStep() >= 3)
            termsView.loadData(userData, outState);

        // The encoded photos are cleared before saving, so only the file paths go into the bundle;
        // submitRegistration rebuilds the photos from those paths.
        if (userData != null)
        {
            userData.DrivingLicensePhoto = null;
            userData.DrivingLicensePhoto2 = null;
        }
        outState.putSerializable("REGISTER_DATA_KEY", userData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the documents view, which handles the photo it started.
        if (documentsView != null)
            documentsView.onPhotoTaken(requestCode, resultCode, data);
    }

    @Override
    public void onDataChanged()
    {
        // Only the terms step refreshes the navigation buttons when its data changes.
        if (getStepView(getCurrentStep()) == termsView)
        {
            updateNavigationButtons(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are also forwarded to the documents view.
        if (documentsView != null)
            documentsView.onPermissionResult(requestCode, permissions, grantResults);
    }

    public FragmentManager getSupportFragmentManager2()
    {
        return getSupportFragmentManager();
    }

    @Override
    public void showMessage(int messageOrErrorCode)
    {
        ErrorCodeHelper.showError(this, messageOrErrorCode);
    }

    @Override
    public void hideKeyboard()
    {
        // Hiding the keyboard is done by refreshing the current step.
        super.refreshStep(getCurrentStep());
    }

    /**
     * Each value is a distinct bit (1, 2, 4, 8, 16), so several values can be ORed into one int.
     */
    public enum RegistrationTypeMask
    {
        EmailOnly(1),
        Basic(2),
        Documents(4),
        Address(8),
        TermsOfUse(16);

        private int mask;

        RegistrationTypeMask(int mask)
        {
            this.mask = mask;
        }

        /**
         * Maps user data types to wizard steps; for example, a mask with the PESEL and Address
         * bits gives Documents | Address = 4 | 8 = 12. A type not listed adds no bit.
         */
        public static int toRegistrationMask(long dataTypeMask)
        {
            int result = 0;
            for (SelneRiaUserData.DataType type : SelneRiaUserData.DataType.values())
            {
                if ((type.getValue() & dataTypeMask) > 0L)
                {
                    if (type == SelneRiaUserData.DataType.Basic)
                        result |= Basic.getMask();
                    else if (type == SelneRiaUserData.DataType.PESEL || type == SelneRiaUserData.DataType.DriverLicenseData || type == SelneRiaUserData.DataType.DriverLicensePhoto || type == SelneRiaUserData.DataType.Nationality || type == SelneRiaUserData.DataType.IdentityCardData)
                        result |= Documents.getMask();
                    else if (type == SelneRiaUserData.DataType.Address)
                        result |= Address.getMask();
                    else if (type == SelneRiaUserData.DataType.Agreements || type == SelneRiaUserData.DataType.CompanyAgreements)
                        result |= TermsOfUse.getMask();
                }
            }
            return result;
        }

        /**
         * True when the value shares any bit with the flag; for example, hasFlag(6, Documents)
         * gives 6 & 4 = 4, which is true.
         */
        public static boolean hasFlag(int value, RegistrationTypeMask mask)
        {
            return (value & mask.getMask()) > 0;
        }

        public int getMask()
        {
            return mask;
        }

    }
}
