/*
 * Asks for two values in a dialog with autocomplete fields: a primary field that can be hidden and
 * a secondary login field. Both fields suggest names stored in UserSettings. The title, input type
 * and hint depend on whether the application uses phone login. Setters store values in fields and
 * also push them to the views when those exist; initViews applies the stored values, so setters
 * may be called before the dialog is shown. The getters read the live fields and so need the view.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.settings.UserSettings;

import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;

public class SuggestionFragment extends AsyncDialogFragment {

    protected AutoCompleteTextView primaryField;
    protected AutoCompleteTextView secondaryField;
    protected String primaryText;
    protected String secondaryText;
    /**
     * Defaults to false, so the primary field stays hidden unless setPrimaryVisible(true) is
     * called.
     */
    protected boolean primaryVisible;

    public static SuggestionFragment newInstance() {
        return new SuggestionFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_suggestion;
    }

    @Override
    protected int getSubmitTextResId() {
        return R.string.confirm;
    }

    @Override
    protected String getTitle() {
        return getString(SelneRiaApplication.getInstance().isPhoneLogin() ? R.string.suggestion_title_phone : R.string.suggestion_title_email);
    }

    @Override
    protected void initViews(View view) {
        primaryField = (AutoCompleteTextView) view.findViewById(R.id.company);
        primaryField.setVisibility(primaryVisible ? View.VISIBLE : View.GONE);

        // Suggestions come from UserSettings when the view is built; later changes there are not
        // picked up by this adapter.
        ArrayAdapter<String> companyAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line,
                UserSettings.Companion.getInstance().getSuggestedCompanyNames());
        primaryField.setAdapter(companyAdapter);
        // A threshold of 1 shows suggestions after the first typed character.
        primaryField.setThreshold(1);
        primaryField.setText(primaryText);

        secondaryField = (AutoCompleteTextView) view.findViewById(R.id.login);

        TextInputLayout secondaryLayout = (TextInputLayout) view.findViewById(R.id.login_layout);
        // Phone login gets a phone keypad and phone hint; otherwise the field takes an email
        // address with the email hint.
        if (SelneRiaApplication.getInstance().isPhoneLogin()) {
            secondaryField.setInputType(InputType.TYPE_CLASS_PHONE);
            secondaryLayout.setHint(getString(R.string.phone_hint));
        } else {
            // The class and variation flags are combined with OR, as InputType requires.
            secondaryField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            secondaryLayout.setHint(getString(R.string.email_hint));
        }

        ArrayAdapter<String> userAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line,
                UserSettings.Companion.getInstance().getSuggestedUserNames());
        secondaryField.setAdapter(userAdapter);
        secondaryField.setThreshold(1);
        secondaryField.setText(secondaryText);
    }

    /**
     * Reads the current field text, including user edits, so the view must already be created.
     */
    public String getPrimaryText() {
        return primaryField.getText().toString();
    }

    public String getSecondaryText() {
        return secondaryField.getText().toString();
    }

    /**
     * Stores the text for initViews and, if the field exists, shows it now.
     */
    public void setPrimaryText(String text) {
        primaryText = text;

        if (primaryField != null) {
            primaryField.setText(text);
        }
    }

    public void setPrimaryVisible(boolean visible) {
        primaryVisible = visible;

        if (primaryField != null) {
            primaryField.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSecondaryText(String text) {
        secondaryText = text;

        if (secondaryField != null) {
            secondaryField.setText(text);
        }
    }
}
