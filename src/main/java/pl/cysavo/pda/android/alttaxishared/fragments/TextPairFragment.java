/*
 * Collects up to three text values in a dialog. The first two can be filled in through setters and
 * are hidden when given non-empty text, leaving only empty ones for the user. Text watchers keep
 * firstText and secondText in step with typing, and updateButtonState enables submit only when
 * both are non-empty. The third field is always shown and is read only through getThirdText; it
 * never affects the button.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;

public class TextPairFragment extends AsyncDialogFragment {

    protected TextInputEditText firstField;
    protected TextInputEditText secondField;
    protected TextInputEditText thirdField;
    /**
     * Kept in step with the first field by its watcher; with secondText it decides whether submit
     * is enabled.
     */
    protected String firstText;
    protected String secondText;

    public static TextPairFragment newInstance() {
        return new TextPairFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_text_pair;
    }

    @Override
    protected int getSubmitTextResId() {
        return R.string.text_pair_submit;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.text_pair_title);
    }

    @Override
    protected void initViews(View view) {
        firstField = (TextInputEditText) view.findViewById(R.id.company);
        firstField.setText(firstText);
        // Visibility is inverted against the text: empty → shown for input, non-empty → hidden.
        // Example: setFirstText("A") before showing leaves the first field hidden.
        firstField.setVisibility(TextUtils.isEmpty(firstText) ? View.VISIBLE : View.GONE);
        firstField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit updates the stored text and re-checks the button.
                firstText = editable.toString();
                updateButtonState();
            }
        });

        secondField = (TextInputEditText) view.findViewById(R.id.second_input);
        secondField.setText(secondText);
        secondField.setVisibility(TextUtils.isEmpty(secondText) ? View.VISIBLE : View.GONE);
        secondField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                secondText = editable.toString();
                updateButtonState();
            }
        });

        thirdField = (TextInputEditText) view.findViewById(R.id.third_input);
    }

    /**
     * Reads the live field, so the view must already exist.
     */
    public String getFirstText() {
        return firstField.getText().toString();
    }

    public String getThirdText() {
        return thirdField.getText().toString();
    }

    public void setFirstText(String text) {
        firstText = text;

        if (firstField != null) {
            firstField.setText(text);
            firstField.setVisibility(TextUtils.isEmpty(firstText) ? View.VISIBLE : View.GONE);
        }

        // Runs even without a view; updateButtonState returns quietly until submitButton exists.
        updateButtonState();
    }

    public void setSecondText(String text) {
        secondText = text;

        if (secondField != null) {
            secondField.setText(text);
            secondField.setVisibility(TextUtils.isEmpty(secondText) ? View.VISIBLE : View.GONE);
        }

        updateButtonState();
    }

    /**
     * Example: first "A", second "" → disabled; both non-empty → enabled. The third field is not
     * considered.
     */
    private void updateButtonState() {
        if (submitButton != null) {
            submitButton.setEnabled(!TextUtils.isEmpty(firstText) && !TextUtils.isEmpty(secondText));
        }
    }
}
