/*
 * Lets the user change their password in a dialog that checks three fields before sending the new
 * password to the server. initViews binds the current, new and confirm inputs and the strength
 * bar, and each edit of the new password is passed on to the bar. submitForm runs validateForm,
 * then copies the new password into the user object and sends it through SelneRiaEngine.updateUser
 * with the Password data type. validateForm checks every field without stopping early, so all
 * three show their error or clear it at once. withUser must be called before submitting, because
 * submitForm writes into that object and validateForm reads its Email.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine.Callback;
import app.util.AccountValidator;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.views.PasswordStrengthSeekBar;
import pl.cysavo.pda.android.alttaxishared.views.RegisterFormView;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;

public class ChangePasswordFragment extends AsyncDialogFragment implements RegisterFormView.FormContainer {
    /**
     * User record given through withUser; null until then. submitForm overwrites its Password and
     * validateForm reads its Email.
     */
    private SelneRiaUserData user;
    private PasswordStrengthSeekBar strengthBar;
    private AccountValidator validator;
    private TextInputLayout currentPasswordLayout, newPasswordLayout, confirmPasswordLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_password;
    }

    @Override
    protected int getToolbarResId() {
        return R.string.back;
    }

    @Override
    protected int getSubmitTextResId() {
        return R.string.change_password_submit;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.change_password_title);
    }

    @Override
    protected void submitForm() {
        // Nothing is sent unless all three fields pass. Failed fields already show their errors
        // from validateForm.
        if (validateForm()) {
            // The typed new password goes into the user object that updateUser receives, next to
            // the Password data-type value.
            user.Password = newPasswordLayout.getEditText()
                    .getText()
                    .toString();
            showProgress();
            SelneRiaEngine.updateUser(user, SelneRiaUserData.DataType.Password.getValue(), new Callback<SelneRiaUserData>() {
                @Override
                public void onFinished() {
                    ChangePasswordFragment.this.hideProgress();
                }

                @Override
                public void onSuccess(SelneRiaUserData result) {
                    // Skips the toast and close when the activity is gone or finishing, since both
                    // need a live host.
                    if (!isFinishing()) {
                        Toast.makeText(getActivity(), R.string.password_changed, Toast.LENGTH_SHORT).show();
                        closeFragment();
                    }
                }

                @Override
                public void onError(int error) {
                    // The activity can be detached by the time the error arrives. In that case the
                    // error is dropped.
                    if (getActivity() != null) {
                        ErrorCodeHelper.showError(getActivity(), error);
                    }
                }
            });
        }
    }

    @Override
    protected void initViews(View view) {
        ScrollView scrollContainer = (ScrollView) view.findViewById(R.id.scroll_view);
        currentPasswordLayout = (TextInputLayout) view.findViewById(R.id.current_password);
        newPasswordLayout = (TextInputLayout) view.findViewById(R.id.new_password);
        // Each edit to the new password is rated by the strength bar. strengthBar is assigned a
        // few lines later, which works because the watcher only fires on later typing.
        newPasswordLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                strengthBar.setPassword(s.toString());
            }
        });
        confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.repeat_password);
        strengthBar = (PasswordStrengthSeekBar) view.findViewById(R.id.password_strength);

        // The validator supplies isPasswordValid and the errorMessage shown when a new password is
        // rejected.
        validator = new AccountValidator(getActivity());
    }

    @Override
    public boolean isFinishing() {
        // True when the fragment is detached (no activity) or its activity is finishing.
        return getActivity() == null || (getActivity() != null && getActivity().isFinishing());
    }

    /**
     * Stores the user to edit and returns this so it can be chained after construction.
     */
    public ChangePasswordFragment withUser(SelneRiaUserData user) {
        this.user = user;
        return this;
    }

    @Override
    public void scrollToView(View view) {

    }

    /**
     * Gives the form container this fragment's own fragment manager.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public void hideKeyboard() {

    }

    /**
     * Returns false if any field fails, setting an error on each failing field and clearing it on
     * passing ones. Example: current empty, new rejected by the validator, confirm different →
     * three errors, false.
     */
    protected boolean validateForm() {
        boolean isValid = true;

        // An empty current password gets the required error. Otherwise it must equal the Password
        // held in the engine's login model.
        if (currentPasswordLayout.getEditText().getText().toString()
                .length() == 0) {
            currentPasswordLayout.setError(getResources().getString(R.string.field_required));
            isValid = false;
        } else if (currentPasswordLayout.getEditText().getText().toString()
                .length() > 0 && !currentPasswordLayout.getEditText().getText().toString()
                .equals(SelneRiaEngine.getLoginModel().Password)) {
            currentPasswordLayout.setError(getResources().getString(R.string.wrong_current_password));
            isValid = false;
        } else {
            currentPasswordLayout.setError(null);
        }

        // An empty new password gets the required error. Otherwise it must pass the validator,
        // which also receives the user's Email.
        if (newPasswordLayout.getEditText().getText().toString()
                .length() == 0) {
            newPasswordLayout.setError(getResources().getString(R.string.field_required));
            isValid = false;
        } else if (newPasswordLayout.getEditText().getText().toString()
                .length() > 0 && !validator.isPasswordValid(newPasswordLayout.getEditText().getText().toString(), user.Email)) {
            // The message comes from the validator's errorMessage field, so it reflects the rule
            // that failed.
            newPasswordLayout.setError(validator.errorMessage);
            isValid = false;
        } else {
            newPasswordLayout.setError(null);
        }

        // The confirm field is compared even when the new password is empty. Two empty fields
        // match here, so only the new field shows the required error.
        if (!newPasswordLayout.getEditText().getText().toString()
                .equals(confirmPasswordLayout.getEditText().getText().toString())) {
            confirmPasswordLayout.setError(getResources().getString(R.string.passwords_mismatch));
            isValid = false;
        } else {
            confirmPasswordLayout.setError(null);
        }

        return isValid;
    }

    @Override
    public void showMessage(int resId) {
        // Resource ids from the form go through the same ErrorCodeHelper path used for server
        // error codes.
        ErrorCodeHelper.showError(getActivity(), resId);
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    protected boolean shouldValidate() {
        return true;
    }
}
