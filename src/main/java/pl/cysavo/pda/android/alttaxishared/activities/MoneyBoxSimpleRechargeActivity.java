/*
 * Lets the user pick a money box top-up amount, either from preset buttons or by typing one, and
 * then opens payment method selection for it. setupContent wires each preset button to write its
 * tag into the amount field and proceed at once. Tapping the enter-amount button swaps the presets
 * for a validated input field with a confirm button. onBackPressed reverses that swap before it
 * allows leaving. When the payment flow reports RESULT_OK for request 204, this screen closes as
 * well.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.RentFlow;

import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class MoneyBoxSimpleRechargeActivity extends BaseSelneRiaActivity {

    private Button enterAmountButton;
    private Button confirmButton;
    private ViewGroup presetButtonsContainer;
    private TextInputEditText amountInput;
    private TextInputLayout amountInputLayout;

    public static void start(Activity caller) {
        Intent intent = new Intent(caller, MoneyBoxSimpleRechargeActivity.class);
        caller.startActivity(intent);
    }

    /**
     * Parses the field's current text as the amount and passes null as the promo. The preset path
     * sets the text first, so both paths go through this same parse.
     */
    private void proceedWithAmount() {
        MoneyBoxSelectPaymentMethodActivity.start(this, 204, Double.parseDouble(amountInput.getText().toString()), null);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activity_moneybox_simple_recharge);
        // The toolbar icon goes through onBackPressed, so it also returns from manual entry to the
        // presets instead of closing straight away.
        createToolbar(R.id.toolBar, getString(R.string.moneybox_title), null, getBackgroundColor(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        presetButtonsContainer = findViewById(R.id.presetButtonsContainer);
        for (int i = 0; i < presetButtonsContainer.getChildCount(); i++) {
            // Only direct children that are ViewGroups count as rows; every child of a row gets
            // the preset listener, and views directly inside the container are skipped.
            if (presetButtonsContainer.getChildAt(i) instanceof ViewGroup) {
                ViewGroup rowLayout = (ViewGroup) presetButtonsContainer.getChildAt(i);
                for (int j = 0; j < rowLayout.getChildCount(); j++) {
                    // Each preset button carries its amount in its tag
                    rowLayout.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            amountInput.setText(v.getTag().toString());
                            proceedWithAmount();
                        }
                    });
                }
            }
        }

        amountInputLayout = findViewById(R.id.amountInputLayout);
        amountInput = findViewById(R.id.amountInput);
        // This watcher uses confirmButton, which is assigned further down in this method. It works
        // because the text changes only after setupContent has finished.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Valid amounts run from 1 to 1000 inclusive. For example 0.5 and 1000.01
                    // disable confirm and show the range error; 1 and 1000 enable it. Empty or
                    // non-numeric text fails the parse and shows invalid_amount.
                    double amount = Double.parseDouble(editable.toString());
                    if ((amount < 1) || (amount > 1000)) {
                        confirmButton.setEnabled(false);
                        amountInputLayout.setError(getString(R.string.error_moneybox_makeDeposit_amount, PriceFormatter.formatPrice(1), PriceFormatter.formatPrice(1000)));
                    } else {
                        amountInputLayout.setError(null);
                        confirmButton.setEnabled(true);
                    }
                } catch (Exception ex) {
                    confirmButton.setEnabled(false);
                    amountInputLayout.setError(getString(R.string.invalid_amount));
                }
            }
        });

        enterAmountButton = findViewById(R.id.enterAmountButton);
        enterAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to manual entry by hiding the presets and this button and showing the
                // input and confirm; onBackPressed undoes exactly these four changes.
                presetButtonsContainer.setVisibility(View.GONE);
                enterAmountButton.setVisibility(View.GONE);
                amountInputLayout.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
            }
        });

        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedWithAmount();
            }
        });
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.selneriaProgressLayout);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean hasPendingTrip) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 204) {
                // RESULT_OK under 204 is what the payment selection screen sends after a completed
                // deposit, so this screen closes as well and does not stay behind the success
                // screen.
                supportFinishAfterTransition();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected RentFlow createTripManager() {
        return null;
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // A visible input field means the user is in manual entry, so back returns to the presets.
        // Only from the preset view is the keyboard hidden and the default back run.
        if (amountInputLayout.getVisibility() == View.VISIBLE) {
            amountInputLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            presetButtonsContainer.setVisibility(View.VISIBLE);
            enterAmountButton.setVisibility(View.VISIBLE);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
            super.onBackPressed();
        }
    }
}
