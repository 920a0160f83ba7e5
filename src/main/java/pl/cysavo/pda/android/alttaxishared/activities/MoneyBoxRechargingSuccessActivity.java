/*
 * Shows the result of a money box deposit, using the MakeDepositResponse that start puts in the
 * launching intent. setupContent reads that response once and uses its success, BLIK and validity
 * fields to set the toolbar title and to show or hide each text view. onSelneRiaDataReady uses the
 * same stored response to pick the company logo, so it depends on setupContent having set both
 * depositResponse and companyImage. The navigation icon closes the screen.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.RentFlow;

import app.util.DateUtils;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.views.CompanyImageView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Shows the outcome of a money box deposit from the response passed in the intent. setupContent
 * fills every field except the company logo, which waits for onSelneRiaDataReady.
 */
public class MoneyBoxRechargingSuccessActivity extends BaseSelneRiaActivity implements View.OnClickListener {

    private TextView serviceText;
    private TextView statusText;
    private TextView messageText;
    private TextView amountText;
    private TextView validityText;
    private CompanyImageView companyImage;
    private TextView validityExtensionText;

    /**
     * Read from the intent in setupContent and read again in onSelneRiaDataReady; the screen never
     * changes it.
     */
    private MakeDepositResponse depositResponse;

    /**
     * The response travels as a serializable extra under the same key that setupContent reads, so
     * the key string must match in both places.
     */
    public static void start(Activity caller, MakeDepositResponse depositResponse) {
        Intent intent = new Intent(caller, MoneyBoxRechargingSuccessActivity.class);
        intent.putExtra("MAKE_DEPOSIT_RESPONSE_REQUEST_KEY", depositResponse);
        caller.startActivity(intent);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        depositResponse = (MakeDepositResponse) getIntent().getSerializableExtra("MAKE_DEPOSIT_RESPONSE_REQUEST_KEY");

        setContentView(R.layout.activity_moneybox_recharging_success);
        // The title comes only from isSucceeded, so a failed BLIK deposit still gets the error
        // title even though the status line below reads as a BLIK success.
        createToolbar(R.id.toolBar, getString(depositResponse.isSucceeded() ? R.string.success_upper : R.string.error_upper), null, getAccentColor(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        statusText = findViewById(R.id.statusText);
        // BLIK is checked before success, so every BLIK response shows the BLIK status text
        // whether or not isSucceeded is true.
        if (depositResponse.isBlik()) {
            statusText.setText(R.string.payment_blik_success);
        } else {
            statusText.setText(depositResponse.isSucceeded() ? R.string.payment_success : R.string.payment_error);
        }

        messageText = findViewById(R.id.messageText);
        // The dispatcher hint appears only on failure; on success the view is removed from the
        // layout rather than left blank.
        if (depositResponse.isSucceeded()) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(R.string.contact_dispatcher);
        }

        amountText = findViewById(R.id.amountText);
        amountText.setText(PriceFormatter.formatPrice(depositResponse.MoneyBoxDepositAmount));

        serviceText = findViewById(R.id.serviceText);
        // Deposits valid for any service show a generic label; otherwise the label is the prefix,
        // a space and the brand name, for example the prefix followed by " " and the brand.
        serviceText.setText(depositResponse.isForAllServices() ? getString(R.string.for_any_service) : (getString(R.string.for_service_prefix) + " " + depositResponse.MoneyBoxObjCompanyBrandName));

        companyImage = findViewById(R.id.companyImage);

        validityExtensionText = findViewById(R.id.validityExtensionText);
        // A null extension hides the line; otherwise its toString value fills the extension_days
        // format argument.
        if (depositResponse.MoneyBoxDepositValidityExtension != null) {
            validityExtensionText.setText(getString(R.string.extension_days, depositResponse.MoneyBoxDepositValidityExtension.toString()));
        } else {
            validityExtensionText.setVisibility(View.GONE);
        }

        validityText = findViewById(R.id.validityText);
        if (depositResponse.MoneyBoxDepositValidityTimestamp != null) {
            // The prefix is lower-cased and joined to the localized date with a space, so it reads
            // as one phrase after the amount.
            validityText.setText(getString(R.string.validity_prefix).toLowerCase() + " " + DateUtils.formatLocalizedDate(this, depositResponse.MoneyBoxDepositValidityTimestamp));
        } else {
            validityText.setVisibility(View.GONE);
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.selneriaProgressLayout);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean hasPendingTrip) {
        // Only a positive company id is looked up; zero or a negative id hides the logo, which
        // covers deposits that are not tied to one company.
        if (depositResponse.MoneyBoxObjCompanyId > 0) {
            companyImage.setCompany(getCompanyDataAt(depositResponse.MoneyBoxObjCompanyId));
        } else {
            companyImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null: this screen supplies no trip manager, overlay container, object data or
     * location need to the base activity.
     */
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
    public void onClick(View v) {
        supportFinishAfterTransition();
    }
}
