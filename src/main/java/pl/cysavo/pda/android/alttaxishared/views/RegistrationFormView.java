/*
 * Binds a registration form's text fields, copies values between them and a RegisterData object,
 * and validates them before the hosting container goes on. bindViews makes this object the text
 * watcher for the fields, so each edit refreshes the password strength bar and calls
 * notifyContainer. setData fills the fields and starts an asynchronous lookup of allowed e-mail
 * domains; its result in foundAccounts gates isCardFormEnabled when the company domain check is
 * on. onDataReady writes the fields back, while isOptional and getDataChangeMask report what
 * changed. The mode setters dereference the bound layouts, so bindViews must run before them and
 * before setData.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.util.DialogUtils;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;
import pl.cysavo.pda.android.alttaxishared.fragments.ChangePasswordFragment;
import pl.garbevio.m.comboclientmobile.model.StringArrayList;

/**
 * One instance serves as the text watcher, click listener and focus listener, so the callbacks
 * tell sources apart by comparing the given view with the bound fields.
 */
public class RegistrationFormView extends RegisterFormView implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener

{

    private ViewGroup rootLayout;
    
    private TextInputLayout companyNameLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout surnameLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout peselLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout repeatPasswordLayout;

    private PasswordStrengthSeekBar passwordStrengthBar;
    private TextView infoTextView;
    private MaterialButton submitButton;

    /**
     * When true, isCardFormEnabled rejects an empty password; when false, an empty password passes
     * and onDataReady keeps the previous data.Password.
     */
    private boolean passwordRequired = false;
    /**
     * When true, name, surname, phone and PESEL are hidden and their required checks in
     * isCardFormEnabled are skipped.
     */
    private boolean emailPasswordOnlyMode = false;

    /**
     * Null until getAllowedDomains succeeds; while it is null and the domain check is enabled,
     * isCardFormEnabled always returns false. A failed lookup leaves the previous list in place,
     * and if two lookups overlap, the one that succeeds last sets the list.
     */
    private StringArrayList foundAccounts = null;

    public RegistrationFormView(Context context)
    {
        super(context);
    }

    /**
     * Either sends a password reset by e-mail after a confirm dialog, or opens
     * ChangePasswordFragment for the current user; which path runs depends on the application
     * setting, not on the form's contents.
     */
    private void showPasswordChangeDialog()
    {
        // The cast below needs SelneRiaUserData. Any other RegisterData throws here, even on the
        // e-mail reset path, which never uses the cast.
        if(!(registerData instanceof SelneRiaUserData))
            throw new RuntimeException("registerData must be of type SelneRiaUserData");

        if(SelneRiaApplication.getInstance().isPasswordResetByEmail())
        {
            DialogUtils.showOkCancelDialog(getContext(), getResources().getString(R.string.password_reset_message), getResources().getString(R.string.dialog_confirm),
                    getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.password_reset_title), new DialogUtils.DialogListener()
            {
                @Override
                public void onPositive()
                {
                    // The loading indicator is shown before the request and hidden in onFinished,
                    // which skips hideLoading once the container is finishing, so a closing screen
                    // is not touched.
                    container.showLoading(null);
                    SelneRiaEngine.resetCurrentPassword(new RequestEngine.Callback<Boolean>()
                    {
                        @Override
                        public void onError(int errorCode)
                        {
                            container.showMessage(errorCode);
                        }

                        @Override
                        public void onFinished()
                        {
                            if(!container.isFinishing())
                                container.hideLoading(null);
                        }

                        @Override
                        public void onSuccess(Boolean result)
                        {
                            // The confirmation toast is skipped when the container is finishing;
                            // onError shows its message without that check.
                            if(!container.isFinishing())
                                Toast.makeText(getContext(), R.string.password_reset_sent, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onNegative()
                {

                }
            });
        }
        else
        {
            ChangePasswordFragment fragment = new ChangePasswordFragment();
            fragment.withUser((SelneRiaUserData) registerData);
            fragment.show(container.getSupportFragmentManager(), "PasswordChangeFragment");
        }
    }

    // fetches the e-mail domains allowed for the entered company name
    private void lookupAccounts()
    {
        // Runs only with the domain check enabled and a non-empty company name; the emptiness test
        // uses the untrimmed text, so a name of only spaces passes it and is sent as an empty
        // string after trim.
        if (SelneRiaApplication.getInstance().isCompanyEmailDomainCheckEnabled() && !TextUtils.isEmpty(companyNameLayout.getEditText().getText().toString()))
        {
            SelneRiaEngine.getAllowedDomains(companyNameLayout.getEditText().getText().toString().trim(), new RequestEngine.Callback<StringArrayList>()
            {
                @Override
                public void onError(int errorCode)
                {
                    // The cast requires this view to be created with an Activity as its context.
                    ErrorCodeHelper.showError((Activity) getContext(), errorCode);
                }

                @Override
                public void onSuccess(StringArrayList result)
                {
                    foundAccounts = result;
                }

                @Override
                public void onFinished()
                {

                }
            });
        }
    }

    /**
     * With hide true, name, surname, phone, PESEL and the info text all go; with hide false, the
     * first three return, PESEL only if enabled and the info text only if getNullText is non-null.
     * bindViews tests the same text with TextUtils.isEmpty, so an empty non-null text stays hidden
     * there but is shown here.
     */
    private void updateFieldVisibility(boolean hide)
    {
        nameLayout.setVisibility( hide ? GONE : VISIBLE);
        surnameLayout.setVisibility( hide ? GONE : VISIBLE);
        phoneLayout.setVisibility(hide ? GONE : VISIBLE);
        peselLayout.setVisibility((!hide && SelneRiaApplication.getInstance().isPeselEnabled()) ? VISIBLE : GONE);

        infoTextView.setVisibility((!hide && SelneRiaApplication.getInstance().getNullText() != null) ? VISIBLE : GONE);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Because this watcher is shared, an edit in any field recomputes strength from the
        // password field rather than from s.
        passwordStrengthBar.setPassword(passwordLayout.getEditText().getText().toString());
        notifyContainer();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    protected void bindViews(View view)
    {
        rootLayout = findViewById(R.id.register_fields_container);
        
        companyNameLayout = view.findViewById(R.id.company_name_layout);
        // Together with the focus listener below, leaving the company field starts a new domain
        // lookup through onFocusChange.
        companyNameLayout.getEditText().addTextChangedListener(this);
        companyNameLayout.setVisibility(SelneRiaApplication.getInstance().isCompanyNameEnabled() ? VISIBLE : GONE);
        companyNameLayout.getEditText().setOnFocusChangeListener(this);

        nameLayout = view.findViewById(R.id.name_layout);
        nameLayout.getEditText().addTextChangedListener(this);

        surnameLayout = view.findViewById(R.id.surname_layout);
        surnameLayout.getEditText().addTextChangedListener(this);

        emailLayout = view.findViewById(R.id.email_layout);
        emailLayout.getEditText().addTextChangedListener(this);

        phoneLayout = view.findViewById(R.id.phone_layout);

        // phone login: the phone field goes first and the e-mail hint changes
        if(SelneRiaApplication.getInstance().isPhoneLogin())
        {
            // A View can have only one parent, so the phone field must be removed before it is
            // re-added at index 0 to become the first row.
            rootLayout.removeView(phoneLayout);
            rootLayout.addView(phoneLayout, 0);
            emailLayout.setHint(getContext().getString(R.string.email_optional_hint));
        }

        phoneLayout.getEditText().addTextChangedListener(this);

        peselLayout = view.findViewById(R.id.pesel_layout);
        peselLayout.setVisibility( (SelneRiaApplication.getInstance().isPeselEnabled() ? VISIBLE : GONE));
        peselLayout.getEditText().addTextChangedListener(this);

        passwordLayout = view.findViewById(R.id.password_layout);
        passwordLayout.getEditText().addTextChangedListener(this);
        repeatPasswordLayout = view.findViewById(R.id.repeat_password_layout);
        repeatPasswordLayout.getEditText().addTextChangedListener(this);
        
        passwordStrengthBar = view.findViewById(R.id.password_strength_bar);
        passwordStrengthBar.setVisibility((SelneRiaApplication.getInstance().isPasswordStrengthHidden()) ? GONE : VISIBLE);
        infoTextView = view.findViewById(R.id.info_text);
        // The text is set even when the view is hidden just below.
        infoTextView.setText((SelneRiaApplication.getInstance().getNullText()));
        infoTextView.setVisibility((!TextUtils.isEmpty(SelneRiaApplication.getInstance().getNullText())) ? VISIBLE : GONE);

        submitButton = view.findViewById(R.id.change_password_button);
        submitButton.setOnClickListener(this);

        // Applies the current mode; unless the mode was set before this call, the default false
        // leaves the fields shown.
        updateFieldVisibility(emailPasswordOnlyMode);
    }

    @Override
    public void onDataReady(RegisterData data)
    {
        data.CompanyName = companyNameLayout.getEditText().getText().toString();
        data.Name = nameLayout.getEditText().getText().toString();
        data.Surname = surnameLayout.getEditText().getText().toString();
        data.Phone = phoneLayout.getEditText().getText().toString();
        data.Email = emailLayout.getEditText().getText().toString();

        // An empty password field leaves data.Password as it was instead of clearing it.
        if (passwordLayout.getEditText().getText().length() > 0)
            data.Password = passwordLayout.getEditText().getText().toString();

        // PESEL is copied only when enabled, so a hidden PESEL field never overwrites the stored
        // value.
        if (SelneRiaApplication.getInstance().isPeselEnabled())
            data.PESEL = peselLayout.getEditText().getText().toString();
    }

    @Override
    public boolean isOptional()
    {
        // Returns true as soon as one field's text differs from registerData. A stored null never
        // equals the field's text, so a field left empty against a null value counts as changed,
        // and so does "Ann" against a stored "Anna".
        if(registerData == null)
            return false;

        if(companyNameLayout.getEditText() != null && !companyNameLayout.getEditText().getText().toString().equals(registerData.CompanyName))
            return true;

        if(nameLayout.getEditText() != null && !nameLayout.getEditText().getText().toString().equals(registerData.Name))
            return true;

        if(surnameLayout.getEditText() != null && !surnameLayout.getEditText().getText().toString().equals(registerData.Surname))
            return true;

        if(phoneLayout.getEditText() != null && !phoneLayout.getEditText().getText().toString().equals(registerData.Phone))
            return true;

        if(emailLayout.getEditText() != null && !emailLayout.getEditText().getText().toString().equals(registerData.Email))
            return true;

        if(peselLayout.getEditText() != null && !peselLayout.getEditText().getText().toString().equals(registerData.PESEL))
            return true;

        return false;
    }

    @Override
    public long getDataChangeMask()
    {
        // An empty password gives only the Basic bit; otherwise the mask adds Password and, if
        // enabled, PESEL, so the PESEL bit is never reported without a password.
        if(passwordLayout.getEditText().getText().length() == 0)
            return SelneRiaUserData.DataType.Basic.getValue();
        else
            return SelneRiaUserData.DataType.Basic.getValue() |
                    SelneRiaUserData.DataType.Password.getValue() |
                    (SelneRiaApplication.getInstance().isPeselEnabled() ? SelneRiaUserData.DataType.PESEL.getValue() : 0);
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.register_form_view;
    }

    @Override
    public void setData(RegisterData data, Object extra)
    {
        super.setData(data, extra);

        // setText on the watched fields fires afterTextChanged, so notifyContainer runs once per
        // filled field during this step.
        companyNameLayout.getEditText().setText(data.CompanyName);
        nameLayout.getEditText().setText(data.Name);
        surnameLayout.getEditText().setText(data.Surname);
        phoneLayout.getEditText().setText(data.Phone);
        emailLayout.getEditText().setText(data.Email);
        peselLayout.getEditText().setText(data.PESEL);

        // Runs after the company name is filled so the lookup uses the new value.
        lookupAccounts();
    }

    @Override
    public boolean isClearable()
    {
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public boolean isCardFormEnabled()
    {
        // Each check sets or clears its field's error on every call; the "result == true" tests
        // scroll only to the first failing field, for example to surname when company and name are
        // valid but surname is empty.
        boolean result = true;

        // The company name is required only while its layout is visible, which bindViews sets from
        // isCompanyNameEnabled.
        if(companyNameLayout.getVisibility() == VISIBLE && companyNameLayout.getEditText().getText().toString().length() == 0)
        {
            companyNameLayout.setError(getResources().getString(R.string.field_required));
            container.scrollToView(companyNameLayout);
            result = false;
        }
        else
            companyNameLayout.setError(null);

        if(!emailPasswordOnlyMode && nameLayout.getEditText().getText().toString().length() == 0)
        {
            nameLayout.setError(getResources().getString(R.string.field_required));
            if(result == true)
                container.scrollToView(nameLayout);
            result = false;
        }
        else
            nameLayout.setError(null);

        if(!emailPasswordOnlyMode && surnameLayout.getEditText().getText().toString().length() == 0)
        {
            surnameLayout.setError(getResources().getString(R.string.field_required));
            if(result == true)
                container.scrollToView(surnameLayout);
            result = false;
        }
        else
            surnameLayout.setError(null);

        if(!emailPasswordOnlyMode && phoneLayout.getEditText().getText().toString().length() == 0)
        {
            phoneLayout.setError(getResources().getString(R.string.field_required));
            if(result == true)
                container.scrollToView(phoneLayout);
            result = false;
        }
        else
            phoneLayout.setError(null);

        if(!emailPasswordOnlyMode && SelneRiaApplication.getInstance().isPeselEnabled() && peselLayout.getEditText().getText().toString().length() == 0)
        {
            peselLayout.setError(getResources().getString(R.string.field_required));
            if(result == true)
                container.scrollToView(peselLayout);
            result = false;
        }
        else
            peselLayout.setError(null);

        // the "@gmial.com" check rejects a common misspelling of gmail.com
        if(SelneRiaApplication.getInstance().isPhoneLogin() && emailLayout.getEditText().getText().toString().length() == 0)
            emailLayout.setError(null);
        else if(!Patterns.EMAIL_ADDRESS.matcher(emailLayout.getEditText().getText().toString()).matches() || emailLayout.getEditText().getText().toString().contains("@gmial.com"))
        {
            emailLayout.setError(getResources().getString(R.string.invalid_email));

            if(result == true)
                container.scrollToView(emailLayout);

            result = false;
        }
        else if(SelneRiaApplication.getInstance().isCompanyEmailDomainCheckEnabled() && !SelneRiaApplication.getInstance().matchesAnySuffix(emailLayout.getEditText().getText().toString(),
                foundAccounts))
        {
            emailLayout.setError(getResources().getString(R.string.email_domain_not_allowed));

            if(result == true)
                container.scrollToView(emailLayout);

            result = false;
        }
        else
            emailLayout.setError(null);

        if(passwordRequired && passwordLayout.getEditText().getText().toString().length() == 0)
        {
            passwordLayout.setError(getResources().getString(R.string.password_required));
            if(result == true)
                container.scrollToView(passwordLayout);
            result = false;
        }
        else if(passwordLayout.getEditText().getText().toString().length() > 0 && SelneRiaApplication.getInstance().validateAccount(emailLayout.getEditText().getText().toString(),
                passwordLayout.getEditText().getText().toString()) != null)
        {
            passwordLayout.setError(SelneRiaApplication.getInstance().validateAccount(emailLayout.getEditText().getText().toString(),
                    passwordLayout.getEditText().getText().toString()));
            if(result == true)
                container.scrollToView(passwordLayout);
            result = false;
        }
        else
        {
            passwordLayout.setError(null);
        }

        // The repeat field must equal the password exactly, so two empty fields pass this check.
        if(!passwordLayout.getEditText().getText().toString().equals(repeatPasswordLayout.getEditText().getText().toString()))
        {
            repeatPasswordLayout.setError(getResources().getString(R.string.passwords_do_not_match));
            if(result == true)
                container.scrollToView(repeatPasswordLayout);
            result = false;
        }
        else
            repeatPasswordLayout.setError(null);

        // the allowed domains have not been fetched yet
        if(SelneRiaApplication.getInstance().isCompanyEmailDomainCheckEnabled() && foundAccounts == null)
        {
            // Fails without setting an error or scrolling, so no field shows why the form is
            // blocked until the lookup succeeds.
            result = false;
        }

        return result;
    }

    @Override
    public void onClick(View v)
    {
        // Only the submit button is handled; other views registered with this listener are
        // ignored.
        if(v == submitButton)
            showPasswordChangeDialog();
    }

    public void lockEmailField()
    {
        // Disables the inner EditText, whereas setIsUpdateModeInner toggles the enclosing layout.
        emailLayout.getEditText().setEnabled(false);
    }

    public void setPasswordFieldsVisible(boolean isVisible, boolean submitButtonVisible)
    {
        passwordLayout.setVisibility((isVisible ? VISIBLE : GONE));
        repeatPasswordLayout.setVisibility((isVisible ? VISIBLE : GONE));
        passwordStrengthBar.setVisibility(isVisible && !(SelneRiaApplication.getInstance().isPasswordStrengthHidden()) ? VISIBLE : GONE);
        // The submit button's visibility is set independently of the password fields.
        submitButton.setVisibility(!submitButtonVisible ? GONE : VISIBLE);
    }

    public void setEmailPasswordOnlyMode(boolean enable)
    {
        this.emailPasswordOnlyMode = enable;
        updateFieldVisibility(emailPasswordOnlyMode);
    }

    @Override
    protected void setIsUpdateModeInner(boolean value)
    {
        // In update mode the field used as the login identifier (phone under phone login,
        // otherwise e-mail) is locked and the other one is re-enabled; password fields are hidden
        // and PESEL is locked. Passing false undoes each change.
        if(SelneRiaApplication.getInstance().isPhoneLogin())
        {
            phoneLayout.setEnabled(!value);
            emailLayout.setEnabled(true);
        }
        else
        {
            emailLayout.setEnabled(!value);
            phoneLayout.setEnabled(true);
        }
        passwordLayout.setVisibility(value ? GONE : VISIBLE);
        repeatPasswordLayout.setVisibility(value ? GONE : VISIBLE);
        passwordStrengthBar.setVisibility(value || SelneRiaApplication.getInstance().isPasswordStrengthHidden() ? GONE : VISIBLE);
        peselLayout.setEnabled(!value);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // A lookup starts only when the company field loses focus; gaining focus and other views
        // are ignored.
        if(v == companyNameLayout.getEditText() && hasFocus == false)
            lookupAccounts();
    }

    public void setPasswordRequired(boolean required)
    {
        // Read only by isCardFormEnabled, so it takes effect on the next validation.
        this.passwordRequired = required;
    }
}
