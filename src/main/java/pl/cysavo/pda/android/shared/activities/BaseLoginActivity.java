/*
 * Drives a login screen that switches among three panels: the form, a progress panel and an error
 * panel. Launch extras from startLoginActivity or startLoginActivityForResult are read in
 * setupContent and may be written into UserSettings. onResume then shows progress for a login
 * already running, auto-logs in from the saved settings, or shows the form. A login goes through
 * AppContext with callbacks that check the app version before reporting success; on failure they
 * show a toast or the error panel. While started, the activity can listen for a verification SMS,
 * copy its code into the password field and press login itself; subclasses adjust it through
 * protected hooks whose defaults do nothing or return a fixed value.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.transition.Explode;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.session.AppSession;
import app.dashboard.viewmodel.AppContext;
import app.util.ActivityUtils;
import app.util.AppVersion;
import app.util.DateUtils;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.util.PolishPluralUtils;
import app.settings.UserSettings;

import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;

/**
 * Implements OnClickListener itself so a single onClick handles both the login and retry buttons;
 * setupContent, getProgressLayout and createEnterTransition override ProgressActivity.
 */
public abstract class BaseLoginActivity extends ProgressActivity implements View.OnClickListener {

    /**
     * Request code used by startLoginActivityForResult; a caller matches it in its activity-result
     * callback to pick up the RESULT_OK intent set in onLoginSucceeded.
     */
    public static final int REQUEST_CODE_LOGIN = 0x3E80;
    private static final String LOGIN_TAG = "Login";
    protected String companyName;
    protected String userName;
    protected String password;
    /**
     * True only when the activity was launched with full credentials through startLoginActivity;
     * it lets shouldAutoLogin proceed even when the saved auto-login setting is off.
     */
    protected boolean tryAutoLogin;
    protected boolean showPassword;
    protected boolean showCodeElements;
    /**
     * Set by the login callbacks and kept across recreation through onSaveInstanceState; while
     * true, shouldAutoLogin returns false, so onResume does not start another automatic login
     * after a failed one.
     */
    private boolean loginError = false;
    /**
     * Receiver for the SMS Retriever broadcast, registered only between onStart and onStop and set
     * to null after unregistering so it is not unregistered twice.
     */
    private BroadcastReceiver smsReceiver;
    /**
     * Guards the asynchronous SMS Retriever success callback so it does not register a receiver
     * after onStop.
     */
    private boolean isStarted = false;
    /**
     * When true, set from the launch extras of startLoginActivityForResult, a successful login
     * sets RESULT_OK and finishes the activity.
     */
    boolean resultRequired = false;
    /**
     * When true, onLoginDone is skipped on success and the caller reacts to the activity result
     * instead.
     */
    boolean omitOnLoginCompleted = false;
    /**
     * Milliseconds at login start, used only to log how long the login took.
     */
    private long loginStartTime;
    private View loginFormView;

    private View errorView;
    private View progressView;
    private TextView progressText;
    private TextView errorText;
    protected Button retryButton;
    protected Button offlineButton;
    protected Button loginButton = null;
    protected Button registerButton = null;

    protected TextInputLayout companyLayout = null;
    protected AutoCompleteTextView companyInput = null;

    protected AutoCompleteTextView userNameInput = null;
    protected TextInputLayout userNameLayout;

    protected TextInputLayout passwordLayout = null;
    protected EditText passwordInput = null;

    protected CheckBox showPasswordCheckBox = null;

    /**
     * Launches the given login activity. The credentials, the auto-login flag and the
     * show-password flag are added only when company, user and password are all non-null; a
     * partial set is dropped. Each customData entry becomes an extra under its own key, so a key
     * equal to a built-in key overwrites that extra.
     */
    public static void startLoginActivity(Activity activity, Class<? extends BaseLoginActivity> activityClass, String companyName, String userName, String password,
                                          boolean showPassword, boolean showCodeElements, HashMap<String, Serializable> customData) {
        ActivityOptions options = null;
        Bundle bundle = null;

        // Scene transition options exist only from Lollipop on; below that an empty bundle is
        // passed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            options = ActivityOptions.makeSceneTransitionAnimation(activity);
            bundle = options.toBundle();
        }

        if (options == null) {
            bundle = new Bundle();
        }

        Intent intent = new Intent(activity, activityClass);
        if ((companyName != null) && (userName != null) && (password != null)) {
            intent.putExtra("COMPANY_NAME_BUNDLE_KEY", companyName);
            intent.putExtra("USER_NAME_BUNDLE_KEY", userName);
            intent.putExtra("PASSWORD_BUNDLE_KEY", password);
            intent.putExtra("TRY_AUTO_LOGIN_BUNDLE_KEY", true);
            intent.putExtra("SHOW_PASSWORD_BUNDLE_KEY", showPassword);
        }

        intent.putExtra("SHOW_CODE_ELEMENTS_BUNDLE_KEY", showCodeElements);

        if (customData != null) {
            for (String key : customData.keySet()) {
                intent.putExtra(key, customData.get(key));
            }
        }
        activity.startActivity(intent, bundle);
    }

    /**
     * The two flags make onLoginSucceeded skip onLoginDone and instead return RESULT_OK and
     * finish.
     */
    public static void startLoginActivityForResult(Activity activity, Class<? extends BaseLoginActivity> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("RESULT_REQUIRED_BUNDLE_KEY", true);
        intent.putExtra("OMIT_ON_LOGIN_COMPLETED_BUNDLE_KEY", true);
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * hideSoftInputFromWindow needs a window token, so when nothing has focus a new unattached
     * View is used so the call still has a view to ask.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) currentFocus = new View(this);
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Its boolean is returned as the acceptUserData answer to AppContext during login; the base
     * version returns true for any data.
     */
    protected boolean onClientUserDataReceived(ClientUserData clientUserData) {
        return true;
    }

    /**
     * Final success step. The password field is cleared unless the activity was launched with the
     * show-password flag. onLoginDone then runs unless omitted, and in result mode the activity
     * returns RESULT_OK with the from-cache flag and finishes.
     */
    private void onLoginSucceeded(ComboStartupParams data, boolean fromCache) {
        if (!getIntent().getBooleanExtra("SHOW_PASSWORD_BUNDLE_KEY", false)) {
            passwordInput.setText(null);
        }
        if (!omitOnLoginCompleted)
            onLoginDone(data, fromCache);
        if (resultRequired) {
            Intent intent = new Intent();
            intent.putExtra("LOGIN_FROM_CACHE_RESULT_KEY", fromCache);
            setResult(Activity.RESULT_OK, intent);
            ActivityUtils.finishActivity(this);
        }
    }

    /**
     * Reads the launch extras. When any of the three credential extras is present, all three are
     * written to UserSettings and saved, so a missing one is stored as null. This happens before
     * initViews and showLoginForm, so the form can be filled from the new values.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        tryAutoLogin = getIntent().getBooleanExtra("TRY_AUTO_LOGIN_BUNDLE_KEY", false);
        companyName = getIntent().getStringExtra("COMPANY_NAME_BUNDLE_KEY");
        userName = getIntent().getStringExtra("USER_NAME_BUNDLE_KEY");
        password = getIntent().getStringExtra("PASSWORD_BUNDLE_KEY");
        showPassword = getIntent().getBooleanExtra("SHOW_PASSWORD_BUNDLE_KEY", false);
        showCodeElements = getIntent().getBooleanExtra("SHOW_CODE_ELEMENTS_BUNDLE_KEY", false);

        if ((companyName != null) || (userName != null) || (password != null)) {
            UserSettings.Companion.getInstance().setCompanyName(companyName);
            UserSettings.Companion.getInstance().setUserName(userName);
            UserSettings.Companion.getInstance().setEncryptedPassword(password);
            UserSettings.Companion.getInstance().save();
        }

        setContentView(getLayoutId());

        initViews();

        showLoginForm();

        // The password is filled only after initViews has found passwordInput; showLoginForm
        // touches only the company and user fields, so it does not clear this value.
        if (showPassword) {
            passwordInput.setText(getIntent().getStringExtra("PASSWORD_BUNDLE_KEY"));
        }

        // getBooleanExtra falls back to the current field value when the extra is absent.
        resultRequired = getIntent().getBooleanExtra("RESULT_REQUIRED_BUNDLE_KEY", resultRequired);
        omitOnLoginCompleted = getIntent().getBooleanExtra("OMIT_ON_LOGIN_COMPLETED_BUNDLE_KEY", omitOnLoginCompleted);
        // The saved error flag is restored only on recreation; a fresh launch starts with false.
        loginError = savedInstanceState != null && savedInstanceState.getBoolean("IS_LOGIN_ERROR_BUNDLE_KEY", loginError);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(R.id.progress_layout);
    }

    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    protected View getRetryView() {
        return findViewById(R.id.offline_layout);
    }

    /**
     * Starts the Play services SMS Retriever and, once it has started, registers a receiver for
     * the retrieved-SMS broadcast. Any earlier receiver is unregistered first, so repeated calls
     * from onStart leave at most one registered.
     */
    protected void registerSmsRetriever() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The task can complete after onStop; returning here keeps a receiver from being
                // registered on a stopped activity.
                if (!isStarted) {
                    return;
                }
                // Drops a receiver registered by an earlier success callback before it is
                // replaced.
                if (smsReceiver != null) {
                    unregisterReceiver(smsReceiver);
                }
                smsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                            Bundle extras = intent.getExtras();
                            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                            // Only SUCCESS and TIMEOUT are handled; other status codes are
                            // ignored.
                            switch (status.getStatusCode()) {
                                case CommonStatusCodes.SUCCESS:
                                    logger.info("Successfully read SMS for verification");
                                    String sms = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                    // the code sits between ": " and the first line break
                                    String code = sms.substring(sms.indexOf(": ") + 2, sms.indexOf("\n"));
                                    // Example: for the message "Code: 1234" followed by a line
                                    // break, the indexes are 4 and 10, so substring(6, 10) gives
                                    // "1234".
                                    passwordInput.setText(code);

                                    // The login press is delayed 300 ms after the field is filled,
                                    // and it goes through onClick so the same validation and
                                    // settings saving run as for a manual tap.
                                    DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                                        public void delayedMethodToCall() {
                                            onClick(loginButton);
                                        }
                                    }, 300L);
                                    break;
                                case CommonStatusCodes.TIMEOUT:
                                    logger.warn("Timeout expired in SMS verification");
                            }
                        }
                    }
                };
                // Registered with the SMS Retriever send permission, so only senders holding that
                // permission can deliver this broadcast.
                registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null);
            }
        });
        // A failure to start is only logged, and no receiver is registered.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                logger.error(e.toString());
            }
        });
    }

    /**
     * Starts a login through AppContext when canProceed allows it; otherwise it retries every 100
     * ms until canProceed allows it or the activity finishes. Company, user and both foreign names
     * are trimmed of trailing whitespace, while the password is passed as is. The request asks for
     * every sharing type through the all mask, in the device language.
     */
    protected void login(final String company, final String userName, final String password, final String foreignCompany, final String foreignUserName) {
        if (canProceed()) {
            showProgress(R.string.logging_in);

            Log.i(LOGIN_TAG, "ClientWebApiLogin startThread: " + DateUtils.now());
            loginStartTime = DateUtils.now().getTime();

            AppContext.getInstance().login(new LoginModel(PolishPluralUtils.trimTrailingWhitespace(company), PolishPluralUtils.trimTrailingWhitespace(userName), password,
                    PolishPluralUtils.trimTrailingWhitespace(foreignCompany), PolishPluralUtils.trimTrailingWhitespace(foreignUserName),
                    ObjSharingType.getAllMask(), Locale.getDefault().getLanguage()), (AppContext.AppHost) getApplication(), new AppContext.LoginCallbacks() {

                @Override
                public boolean acceptUserData(ClientUserData data) {
                    return onClientUserDataReceived(data);
                }

                @Override
                public void onLoginSuccess(final ComboStartupParams data, final boolean fromCache) {
                    // Cleared on success so a later onResume may auto-login again.
                    loginError = false;
                    Log.i(LOGIN_TAG, "ClientWebApiLogin (getConfigData + getStartupData) finished, duration: " + (DateUtils.now().getTime() - loginStartTime) + "ms");

                    // A callback arriving after the activity has started finishing is ignored.
                    if (!isFinishing()) {
                        // Below the minimum version the login is not completed, because the
                        // dialog's OK only brings back the form. At a warning version OK continues
                        // to onLoginSucceeded. In both dialogs the negative button does nothing.
                        if (data.isBelowMinVersion(AppVersion.getVersionName(BaseLoginActivity.this))) {
                            DialogUtils.showTitledDialog(BaseLoginActivity.this, R.string.unsupported_version_title, R.string.unsupported_version_message, R.string.ok_button, new DialogUtils.DialogListener() {
                                @Override
                                public void onPositive() {
                                    showLoginForm();
                                }

                                @Override
                                public void onNegative() {
                                }
                            });
                        } else if (data.isWarningVersion(AppVersion.getVersionName(BaseLoginActivity.this))) {
                            DialogUtils.showTitledDialog(BaseLoginActivity.this, R.string.outdated_version_title, R.string.outdated_version_message, R.string.ok_button, new DialogUtils.DialogListener() {
                                @Override
                                public void onPositive() {
                                    onLoginSucceeded(data, fromCache);
                                }

                                @Override
                                public void onNegative() {
                                }
                            });
                        } else {
                            onLoginSucceeded(data, fromCache);
                        }
                    }
                }

                @Override
                public void onLoginError(final LoginResult result, final int messageId, final Exception exception) {
                    // Set before the failure handling so that a resume after this error shows the
                    // form instead of auto-logging in again; the form returns after 200 ms.
                    loginError = true;
                    onLoginFailed(result, messageId, exception, 200L);
                }
            });
        } else {
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {
                    if (!isFinishing()) {
                        login(company, userName, password, foreignCompany, foreignUserName);
                    }
                }
            }, 100L);
        }
    }

    /**
     * The login_error_screen message switches to the error panel and does nothing else. Any other
     * positive message id is shown in a toast under the generic failure text. The form then
     * returns at once when showLoginFormAfter is zero or negative, or after that many
     * milliseconds.
     */
    protected void onLoginFailed(LoginResult result, int messageId, Exception exception, long showLoginFormAfter) {
        if (messageId == R.string.login_error_screen)
            showLoginError();
        else {
            if (messageId > 0)
                Toast.makeText(this, getString(R.string.login_failed) + "\n" + getString(messageId), Toast.LENGTH_LONG).show();

            if (showLoginFormAfter > 0) {
                DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                    @Override
                    public void delayedMethodToCall() {
                        showLoginForm();
                    }
                }, showLoginFormAfter);
            } else {
                showLoginForm();
            }
        }
    }

    @Override
    protected Transition createEnterTransition() {
        Transition explode = null;
        // Explode exists only from Lollipop on; on older systems null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            explode = new Explode();
        }

        return explode;
    }

    /**
     * Looks up and wires the views of the layout from getLayoutId. Every view except the logo and
     * the remember checkbox is used without a null check, so the layout must contain them.
     * hasRegisterButton, getTitleResId, isCompanyFieldVisible and hasOfflineButton decide what is
     * shown.
     */
    protected void initViews() {
        ImageView logoImageView = (ImageView) findViewById(R.id.logo_image);

        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.progress_container);
        progressText = (TextView) findViewById(R.id.progress_text);

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        errorView = findViewById(R.id.error_container);
        errorText = (TextView) findViewById(R.id.error_text);
        errorText.setMovementMethod(LinkMovementMethod.getInstance());

        retryButton = (Button) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        registerButton = (Button) findViewById(R.id.register_button);

        registerButton.setVisibility(hasRegisterButton() ? View.VISIBLE : View.GONE);
        // A positive title resource replaces the register button's text; the default of -1 keeps
        // the layout's text.
        if (getTitleResId() > 0) {
            registerButton.setText(getTitleResId());
        }
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onRegisterButtonClick(view);
            }
        });

        // This checkbox's state is loaded from the remember-me setting, and onClick writes it back
        // to both remember-me and auto-login.
        showPasswordCheckBox = (CheckBox) findViewById(R.id.remember_checkbox);
        if (showPasswordCheckBox != null) {
            showPasswordCheckBox.setChecked(UserSettings.Companion.getInstance().isRememberMe());
        }

        companyLayout = (TextInputLayout) findViewById(R.id.company_layout);
        companyLayout.setTypeface(Typeface.SANS_SERIF);
        companyInput = (AutoCompleteTextView) findViewById(R.id.company_input);
        companyInput.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, UserSettings.Companion.getInstance().getSuggestedCompanyNames()));
        // A threshold of 1 shows saved suggestions after the first typed character.
        companyInput.setThreshold(1);
        companyLayout.setVisibility(isCompanyFieldVisible() ? View.VISIBLE : View.GONE);

        userNameLayout = (TextInputLayout) findViewById(R.id.user_name_layout);
        userNameLayout.setTypeface(Typeface.SANS_SERIF);
        userNameInput = (AutoCompleteTextView) findViewById(R.id.user_name_input);
        userNameInput.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, UserSettings.Companion.getInstance().getSuggestedUserNames()));
        userNameInput.setThreshold(1);
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                onUserNameChanged(editable.toString());
            }
        });
        userNameLayout.setHint(getString(AppSession.getSession().getCompanyHintResId()));

        passwordLayout = (TextInputLayout) findViewById(R.id.password_layout);
        passwordLayout.setTypeface(Typeface.SANS_SERIF);
        passwordInput = (EditText) findViewById(R.id.password_input);

        // Each editor listener returns true and so consumes every IME action. NEXT moves focus
        // from company to user name to password, and DONE on the password submits through onClick.
        companyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    userNameInput.requestFocus();
                }
                return true;
            }
        });

        userNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                }
                return true;
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(loginButton);
                }
                return true;
            }
        });

        offlineButton = (Button) findViewById(R.id.offline_button);
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onOfflineClick(true);
            }
        });
        // The whole retry/offline area is hidden unless hasOfflineButton returns true.
        getRetryView().setVisibility(hasOfflineButton() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    /**
     * Login runs only after validateInput passes, and the settings are saved before it starts.
     * Remember-me and auto-login both follow the checkbox, or become true when the layout has
     * none. Foreign names are cleared, and the trimmed company and user plus the raw password are
     * stored. Retry just returns to the form.
     */
    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            if (validateInput()) {
                hideKeyboard();
                UserSettings.Companion.getInstance().setRememberMe(showPasswordCheckBox == null || showPasswordCheckBox.isChecked());
                UserSettings.Companion.getInstance().setAutoLogin(showPasswordCheckBox == null || showPasswordCheckBox.isChecked());
                UserSettings.Companion.getInstance().setCompanyName(PolishPluralUtils.trimTrailingWhitespace(companyInput.getText().toString()));
                UserSettings.Companion.getInstance().setUserName(PolishPluralUtils.trimTrailingWhitespace(userNameInput.getText().toString()));
                UserSettings.Companion.getInstance().setEncryptedPassword(passwordInput.getText().toString());
                UserSettings.Companion.getInstance().setForeignCompanyName(null);
                UserSettings.Companion.getInstance().setForeignUserName(null);
                UserSettings.Companion.getInstance().save();
                login(PolishPluralUtils.trimTrailingWhitespace(companyInput.getText().toString()),
                        PolishPluralUtils.trimTrailingWhitespace(userNameInput.getText().toString()), passwordInput.getText().toString(), null, null);
            }
        } else if (view == retryButton) {
            showLoginForm();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onRegisterButtonClick(View view) {
        onRegisterClick(view);
    }

    /**
     * Chooses the panel on each resume. A login already running in AppContext shows progress
     * rather than starting a second login. Otherwise shouldAutoLogin may start a login from the
     * saved settings, including the foreign names. Failing both, the form is shown and
     * onLoginPageShown fires.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppContext.getInstance().isLoginInProgress()) {
            showProgress(R.string.logging_in);
        } else if (shouldAutoLogin()) {
            login(UserSettings.Companion.getInstance().getCompanyName(),
                    UserSettings.Companion.getInstance().getUserName(),
                    UserSettings.Companion.getInstance().getEncryptedPassword(),
                    UserSettings.Companion.getInstance().getForeignCompanyName(),
                    UserSettings.Companion.getInstance().getForeignUserName());
        } else {
            showLoginForm();
            onLoginPageShown();
        }
    }

    protected void onLoginPageShown() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("IS_LOGIN_ERROR_BUNDLE_KEY", loginError);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set before registering so the asynchronous retriever callback sees the activity as
        // started.
        isStarted = true;

        if (AppSession.getSession().isSmsRetrieverEnabled()) {
            registerSmsRetriever();
        }
    }

    @Override
    protected void onStop() {
        // Cleared first so a retriever callback that completes later does not register a new
        // receiver.
        isStarted = false;
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        super.onStop();
    }

    protected void onRegisterClick(View view) {
    }

    /**
     * While this returns false, login keeps rescheduling itself every 100 ms.
     */
    protected boolean canProceed() {
        return true;
    }

    protected void onLoginDone(ComboStartupParams data, boolean fromCache) {
    }

    protected void onOfflineClick(boolean fromButton) {
    }

    protected void onUserNameChanged(String userName) {
    }

    /**
     * Values of zero or below leave the register button text unchanged.
     */
    protected int getTitleResId() {
        return -1;
    }

    protected boolean hasOfflineButton() {
        return false;
    }

    protected boolean validateInput() {
        return true;
    }

    protected boolean hasRegisterButton() {
        return false;
    }

    protected boolean isCompanyFieldVisible() {
        return true;
    }

    /**
     * Auto-login needs all of these: no restart required, no earlier login error, the launch
     * auto-login flag or the saved auto-login setting, remember-me on, and a non-empty company,
     * user and password in the settings. For example, a launch with credentials sets tryAutoLogin,
     * so a login starts even with auto-login off, as long as remember-me is on.
     */
    protected boolean shouldAutoLogin() {
        return !isRestartRequired() && !loginError && (tryAutoLogin || UserSettings.Companion.getInstance().isAutoLogin()) && UserSettings.Companion.getInstance().isRememberMe() &&
                !UserSettings.Companion.getInstance().getCompanyName().isEmpty() && !UserSettings.Companion.getInstance().getUserName().isEmpty() &&
                !UserSettings.Companion.getInstance().getEncryptedPassword().isEmpty();
    }

    protected boolean isRestartRequired() {
        return false;
    }

    /**
     * showProgress, showLoginForm and showLoginError each make one panel visible and hide the
     * other two.
     */
    protected void showProgress(int stringResId) {
        loginFormView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressText.setText(stringResId);
        errorView.setVisibility(View.GONE);
    }

    protected void showLoginForm() {
        loginFormView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // Company and user are refilled from the settings when remember-me is on and cleared
        // otherwise; the password field is left untouched.
        if (UserSettings.Companion.getInstance().isRememberMe()) {
            companyInput.setText(UserSettings.Companion.getInstance().getCompanyName());
            userNameInput.setText(UserSettings.Companion.getInstance().getUserName());
        } else {
            companyInput.setText(null);
            userNameInput.setText(null);
        }
    }

    protected void showLoginError() {
        loginFormView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * The message is parsed as HTML, and errorText has a link movement method, so links in it can
     * be tapped; the retry button takes the given label.
     */
    protected void showErrorMessage(String errorMessage, String btnRetryText) {
        showLoginError();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            errorText.setText(Html.fromHtml(errorMessage, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        } else {
            errorText.setText(Html.fromHtml(errorMessage));
        }
        retryButton.setText(btnRetryText);
    }
}
