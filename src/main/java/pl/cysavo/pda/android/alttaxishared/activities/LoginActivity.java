/*
 * Runs the login screen on top of BaseLoginActivity, adding a demo quick login, a contact button,
 * a code login mode and promo-code deep links. In code login mode the user first requests a code
 * through the reset-password call, and only then are the password field and login button shown.
 * onResume asks DynamicLinks to resolve a link, and onLinkResult handles the result, which may
 * open a code-details screen under request code 10001. That screen's result either fills in the
 * user name or starts registration. The fields lastPromoUrl, promoCodeUrl and promoPending link
 * these steps, and a successful login hands any pending code to the main activity.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.settings.UserSettings;
import app.client.android.lib.common.util.DeviceIdProvider;
import app.util.DialogUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.DynamicLinks;
import app.soldarel.commands.ErrorCodeHelper;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.GetCodeDetailsResponse;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.fragments.SuggestionFragment;
import pl.cysavo.pda.android.alttaxishared.params.ResetPasswordParams;
import pl.cysavo.pda.android.shared.activities.BaseLoginActivity;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.garbevio.m.comboclientmobile.model.ClientStartupData;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.Pair;

/**
 * Serves as the DynamicLinks.LinkCallback passed to resolveDynamicLink in onResume, supplying
 * getContext and receiving onLinkResult.
 */
public class LoginActivity extends BaseLoginActivity implements DynamicLinks.LinkCallback {

    /**
     * Quick-login button that logs in with the demo login model; null when the layout has no such
     * view.
     */
    protected MaterialButton loginButton2 = null;
    protected MaterialButton sendPasswordButton = null;
    protected MaterialButton getCodeButton = null;
    protected MaterialButton getCodeAgainButton = null;

    /**
     * Password container, hidden in code login mode until a code has been requested; stays null
     * when the layout lacks it.
     */
    protected ViewGroup passwordLayout2 = null;

    /**
     * Last promo link handled, so the same link arriving again only sets promoPending instead of
     * querying again; onNewIntent clears it.
     */
    private String lastPromoUrl = null;
    /**
     * Value returned by canProceed; it stays false until onLinkResult has handled or skipped a
     * link.
     */
    protected boolean promoPending = false;
    /**
     * Code taken from the promo link; onLoginDone passes it to the main activity and then clears
     * it.
     */
    private String promoCodeUrl = null;

    /**
     * Sends trimmed company and user names with this device's id; the progress shown here is
     * hidden in onFinished, which runs on both success and error.
     */
    private void resetPassword(final String companyName, final String userName) {

        showProgress();

        SelneRiaEngine.resetPassword(SelneRiaApplication.getInstance().getDomain(), true,
                new ResetPasswordParams(companyName.trim(), userName.trim(), new DeviceIdProvider(this).getDeviceId()),
                 new RequestEngine.Callback<Boolean>() {
                     @Override
                     public void onSuccess(Boolean value) {
                         // The reply can arrive after the activity started closing, and a dialog
                         // must not be shown then.
                         if (!isFinishing()) {
                             DialogUtils.showTitledDialog(LoginActivity.this, SelneRiaApplication.getInstance().isCodeLoginMode() ?
                                             R.string.codeSentMessage : R.string.passwordSentMessage,
                                     R.string.resetPasswordDialogTitle,
                                     R.string.dialogConfirmText, null);
                             // In code login mode the message says a code was sent, and the SMS
                             // retriever is registered.
                             if (SelneRiaApplication.getInstance().isCodeLoginMode()) {
                                 registerSmsRetriever();
                             }
                         }
                     }

                     @Override
                     public void onError(int errorCode) {
                         ErrorCodeHelper.showError(LoginActivity.this, errorCode);
                     }

                     @Override
                     public void onFinished() {
                         hideProgress();
                     }
                 });

    }

    /**
     * Base setup runs first; each button here is optional, so each is wired only when found, and
     * its visibility comes from an application flag.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        loginButton2 = (MaterialButton)this.findViewById(R.id.quickLoginButton);

        if (loginButton2 != null) {
            loginButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signs in with the demo model's company, user and password; the last two
                    // login arguments are passed as null.
                    final LoginModel loginModel = SelneRiaApplication.getInstance().createDemoLoginModel();
                    login(loginModel.CompanyString, loginModel.UserString, loginModel.Password,
                            null, null);
                }
            });
            loginButton2.setVisibility(SelneRiaApplication.getInstance().isLoginButtonVisible() ?
                    View.VISIBLE : View.GONE);
        }

        sendPasswordButton = (MaterialButton)this.findViewById(R.id.contactButton);
        if (sendPasswordButton != null) {
            sendPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes whatever company and user text is currently typed in the inputs.
                    SelneRiaApplication.getInstance().startContact(LoginActivity.this, companyInput.getText().toString(),
                            userNameInput.getText().toString());
                }
            });
            sendPasswordButton.setVisibility(SelneRiaApplication.getInstance().isContactButtonVisible() ?
                    View.VISIBLE : View.GONE);
        }

        try {
            MaterialButton resetPasswordButton = (MaterialButton) this.findViewById(R.id.reset_password_button_in_password);
        } catch(NoSuchFieldError e1) {
            logger.warn(e1.toString());
        }
        // Reports the package that installed this app as a header for engine requests; Android may
        // return null here when the installer is unknown.
        SelneRiaEngine.setInstallerHeader(getPackageManager().getInstallerPackageName(getPackageName()));
    }

    @Override
    protected int getTitleResId() {
        return R.string.loginTitle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.loginActivityLayout;
    }

    @Override
    protected View getRetryView() {
        return offlineButton;
    }

    @Override
    protected boolean canProceed() {
        // Reports promoPending, so anything waiting on canProceed waits until link handling has
        // finished or been skipped.
        return promoPending;
    }

    @Override
    protected boolean isCompanyFieldVisible() {
        return SelneRiaApplication.getInstance().isCompanyEditable();
    }

    /**
     * First time a promo link X arrives, it is stored and its code extracted. If auto-login
     * applies, promoPending is set and promoCodeUrl is kept for onLoginDone. Otherwise the code
     * details are fetched. If X arrives again, only promoPending is set. A link that is not a
     * promo link sets promoPending straight away.
     */
    @Override
    public void onLinkResult(String link, Object object) {
        if (DynamicLinks.isPromoCodeLink(link)) {
            if (lastPromoUrl == null || !link.equals(lastPromoUrl)) {
                lastPromoUrl = link;
            } else {
                promoPending = true;
                return;
            }
            promoCodeUrl = DynamicLinks.removeSubstring(link, "promocode/?code=");
            if (shouldAutoLogin()) {
                promoPending = true;
                return;
            }
            showProgress(R.string.checkingCodeMessage);
            SelneRiaEngine.getCodeDetails(promoCodeUrl, new RequestEngine.Callback<GetCodeDetailsResponse>() {

                @Override
                public void onSuccess(GetCodeDetailsResponse data) {
                    // Request code 10001 is the one onActivityResult handles; the response is
                    // passed to the info screen to be returned later.
                    InfoActivity.start(LoginActivity.this, 10001, getString(R.string.codeDetailsTitle),
                            R.drawable.codeDetailsIcon, R.drawable.codeDetailsIcon, R.string.codeDetailsMessage, data);
                }

                @Override
                public void onError(int errorCode) {
                    ErrorCodeHelper.showError(LoginActivity.this, errorCode);
                }

                @Override
                public void onFinished() {
                    // Runs after either success or error, so the form is restored and promoPending
                    // released in both cases.
                    showLoginForm();
                    promoPending = true;
                }
            });
            return;
        }
        // Not a promo link, so there is nothing to wait for.
        promoPending = true;
    }

    @Override
    protected boolean hasOfflineButton() {
        return SelneRiaApplication.getInstance().isOfflineButtonEnabled();
    }

    @Override
    protected boolean hasRegisterButton() {
        return true;
    }

    @Override
    protected boolean isRestartRequired() {
        // True for as long as the intent still carries promo_url; onLoginDone and onLoginPageShown
        // remove it.
        return getIntent() != null && getIntent().getStringExtra("promo_url") != null;
    }

    @Override
    protected boolean validateInput() {
        return super.validateInput();
    }

    @Override
    protected void onRegisterClick(View v) {
        // Starts registration with no prefilled user data and no code, using the app's step mask
        // and agreement types.
        RegistrationActivity.start(this, null, 0, SelneRiaApplication.getInstance().getRegistrationStepsMask(),
                SelneRiaApplication.getInstance().getAllAgreementTypes(), null, null);
    }

    @Override
    protected void onLoginDone(ComboStartupParams comboStartupParams, boolean paidCustomerNumberFromCache) {
        // The engine login returns an error code directly, and only 1 counts as success.
        int errorCode = SelneRiaEngine.login(this, AppContext.getInstance().getLoginModel(),
                AppContext.getInstance().getRegistrationId(), comboStartupParams, paidCustomerNumberFromCache,
                false);
        // The activity may have begun closing during the login call; it then does nothing further.
        if (isFinishing()) {
            return;
        }

        if (errorCode == 1) {
            passwordInput.setText(null);

            // Copies every extra of the launching intent so the main activity receives the same
            // extras, plus the promo code if one is pending.
            HashMap<String, Serializable> extras = new HashMap<>();
            if (getIntent().getExtras() != null) {
                Set<String> keys = getIntent().getExtras().keySet();
                for (String key : keys) {
                    extras.put(key, getIntent().getSerializableExtra(key));
                }
            }
            if (promoCodeUrl != null) {
                extras.put("ACTIVATE_CODE_DATA_KEY", promoCodeUrl);
            }
            // Cleared so a later login does not pass the same code again.
            promoCodeUrl = null;
            // Puts the code login screen back into its "get code" state for when the user returns
            // to it.
            if (SelneRiaApplication.getInstance().isCodeLoginMode()) {
                if (passwordLayout2 != null) {
                    passwordLayout2.setVisibility(View.GONE);
                }
                if (getCodeButton != null) {
                    getCodeButton.setText(R.string.getCodeText);
                    getCodeButton.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.GONE);
                }
            }
            // Uses request code 1103 when the main class is MainActivity and 1102 otherwise.
            BaseDrawerActivity.openActivity(LoginActivity.this, SelneRiaApplication.getInstance().getMainActivityClass(),
                    getIntent().getAction(), SelneRiaApplication.getInstance().getMainActivityClass() == MainActivity.class ?
                    1103 : 1102, extras);
            // Dropping promo_url makes isRestartRequired false from now on.
            getIntent().removeExtra("promo_url");
        } else {
            // Any code other than 1 is mapped to its message string.
            showErrorMessage(getString(ErrorCodeHelper.getErrorStringId(errorCode)),
                    getString(R.string.loginErrorDetails));
        }
    }

    @Override
    protected void onLoginPageShown() {
        // Opens the promo page in a web view once, then removes the extra so it is not opened
        // again.
        if (getIntent() != null && getIntent().getStringExtra("promo_url") != null) {
            WebViewLauncher.openUrl(this, getIntent().getStringExtra("promo_url"), false, true);
            getIntent().removeExtra("promo_url");
        }
    }

    /**
     * Also serves as the code request path. When cancelling, or when no user name is typed, it
     * asks for details in a dialog. Otherwise it sends the request at once, using the contact
     * title as the company.
     */
    @Override
    protected void onOfflineClick(boolean isCancel) {
        if (isCancel || TextUtils.isEmpty(userNameInput.getText().toString())) {
            SuggestionFragment suggestionFragment = SuggestionFragment.newInstance();
            // With a fixed company, the primary field is prefilled with the contact title and
            // hidden; otherwise the user can edit it.
            if (!SelneRiaApplication.getInstance().isCompanyEditable()) {
                suggestionFragment.setPrimaryText(SelneRiaApplication.getInstance().getContactTitle());
                suggestionFragment.setPrimaryVisible(false);
            } else {
                suggestionFragment.setPrimaryVisible(true);
            }
            if (SelneRiaApplication.getInstance().isCodeLoginMode()) {
                // In code login mode the dialog starts with the typed user name.
                suggestionFragment.setSecondaryText(userNameInput.getText().toString());
            }
            suggestionFragment.setChoiceListener(new AsyncDialogFragment.ChoiceListener() {
                @Override
                public void onConfirmed(AsyncDialogFragment fragment) {
                    showLoginForm();
                    // Copies the name entered in the dialog back to the form before the request
                    // uses it.
                    userNameInput.setText(suggestionFragment.getSecondaryText());
                    resetPassword(suggestionFragment.getPrimaryText(), suggestionFragment.getSecondaryText());
                }

                @Override
                public void onDismissed(AsyncDialogFragment fragment) {

                }

                @Override
                public void onCancelled(AsyncDialogFragment fragment) {

                }
            });
            suggestionFragment.show(getSupportFragmentManager(), "EditTextFragment");
        } else {
            resetPassword(SelneRiaApplication.getInstance().getContactTitle(), userNameInput.getText().toString());
        }
    }

    @Override
    protected void onUserNameChanged(String userName) {
        // When registration is only for new users, the register button is enabled only while the
        // user name is empty; requesting a code always needs a user name.
        registerButton.setEnabled(!SelneRiaApplication.getInstance().isRegisterForNewUserOnly() || TextUtils.isEmpty(userName));
        if (getCodeButton != null) {
            getCodeButton.setEnabled(!TextUtils.isEmpty(userName));
        }
    }

    @Override
    protected void onLoginFailed(LoginResult loginResult,
                                 final int errorCode, final Exception ex, final long elapsed) {
        // AdditionalData may hold a numeric server error code. A known code shows its own message,
        // with account details for -18 and -160, and skips the base handling.
        if (loginResult.clientStartupData != null) {
            try {
                // Text that is not a number throws here and is caught below; it then falls through
                // to the base handling, as unknown codes do.
                int error = Integer.parseInt(loginResult.clientStartupData.AdditionalData);
                int errorStringId = ErrorCodeHelper.getErrorStringId(error);
                if (errorStringId != R.string.unknownErrorMessage) {
                    showErrorMessage(getString(errorStringId),
                            (error == -18 || error == -160) ?
                            getString(R.string.accountErrorDetails) :
                            getString(R.string.loginErrorDetails));
                    return;
                }
            } catch (NumberFormatException ex2) {

            }
        }
        super.onLoginFailed(loginResult, errorCode, ex, elapsed);
    }

    @Override
    protected boolean onClientUserDataReceived(ClientUserData clientUserData) {
        // Accepts the received user data without looking at it.
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The view id fields may be missing at run time
        try {
            // Both buttons are optional and stay null when not found.
            getCodeButton = (MaterialButton) this.findViewById(R.id.get_code_button);
            getCodeAgainButton = (MaterialButton) this.findViewById(R.id.get_code_again_button);
        } catch(NoSuchFieldError ex) {

        }
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the code, then reveals the password field and login button and
                    // hides this button; its label is set to "get again" for when onLoginDone
                    // shows it again.
                    onOfflineClick(false);
                    passwordLayout2.setVisibility(View.VISIBLE);
                    getCodeButton.setText(R.string.getCodeAgainText);
                    getCodeButton.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                }
            });
            // Shown only in code login mode while showCodeElements is false.
            getCodeButton.setVisibility(SelneRiaApplication.getInstance().isCodeLoginMode() && !showCodeElements
                    ? View.VISIBLE : View.GONE);
        }

        if (getCodeAgainButton != null) {
            getCodeAgainButton.setVisibility(SelneRiaApplication.getInstance().isCodeLoginMode() ? View.VISIBLE : View.GONE);
            getCodeAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOfflineClick(false);
                }
            });
        }
        // Code login mode expects a phone number; otherwise the keyboard is set for email text.
        userNameInput.setInputType(SelneRiaApplication.getInstance().isCodeLoginMode() ? InputType.TYPE_CLASS_PHONE :
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        try {
            passwordLayout2 = (ViewGroup) this.findViewById(R.id.password_layout);
        } catch(NoSuchFieldError ex) {
        }
        if (passwordLayout2 != null) {
            // The same condition as the login button below, so both are hidden together until a
            // code is requested.
            passwordLayout2.setVisibility(!showCodeElements &&  SelneRiaApplication.getInstance().isCodeLoginMode()
                    ? View.GONE : View.VISIBLE);
        }
        loginButton.setVisibility(!showCodeElements && SelneRiaApplication.getInstance().isCodeLoginMode() ? View.GONE :
                View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the code-details screen started from onLinkResult; a null intent means
        // nothing was returned.
        if (requestCode == 10001) {
            if (data == null) {
                return;
            }
            GetCodeDetailsResponse returnedData = (GetCodeDetailsResponse) data.getSerializableExtra("BUNDLE_PARAMS_KEY");
            // A registered user's email is saved and shown as the user name. Otherwise
            // registration starts with that email and the code, and this screen closes.
            if (returnedData.UserRegistered) {
                if (!TextUtils.isEmpty(returnedData.ValidForUserEmail)) {
                    UserSettings.Companion.getInstance().setUserName(returnedData.ValidForUserEmail);
                    UserSettings.Companion.getInstance().commit();
                    userNameInput.setText(returnedData.ValidForUserEmail);
                }
            } else {
                SelneRiaUserData userData = new SelneRiaUserData();
                userData.Email = returnedData.ValidForUserEmail;
                RegistrationActivity.start(this, new Pair<>(userData, Boolean.FALSE), 0,
                        SelneRiaApplication.getInstance().getRegistrationStepsMask(),
                        SelneRiaApplication.getInstance().getAllAgreementTypes(), null,
                        returnedData.Code);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // If the new intent's data contains the last handled promo link, forget it, so that link
        // is fully processed again rather than only setting promoPending.
        if (intent.getData() != null && lastPromoUrl != null) {
            if (intent.getData().toString().contains(lastPromoUrl)) {
                lastPromoUrl = null;
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a fixed company, the contact title is written to the input and saved to settings on
        // every resume.
        if (!SelneRiaApplication.getInstance().isCompanyEditable()) {
            companyInput.setText(SelneRiaApplication.getInstance().getContactTitle());
            UserSettings.Companion.getInstance().setCompanyName(SelneRiaApplication.getInstance().getContactTitle());
            UserSettings.Companion.getInstance().commit();
        }
        // Runs on every resume; the result reaches onLinkResult.
        DynamicLinks.resolveDynamicLink(this, null, null);
    }

    @Override
    public Activity getContext() {
        // Gives the link resolver this activity as its context.
        return LoginActivity.this;
    }
}
