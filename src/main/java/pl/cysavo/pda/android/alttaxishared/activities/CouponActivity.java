/*
 * Reads a coupon code and hands it to the trip manager for activation. The click handler trims the
 * input and blocks empty codes. submitCoupon, getSubtitle and getHeaderText are protected hooks,
 * so a subclass can reuse the layout and the check for another kind of code, with its own texts
 * and submit call. The overrides at the end turn off object data, location, the overlay and the
 * rent screen for this screen.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Screen for entering a coupon code. The code is activated for the current user's email; the trip
 * manager shows the outcome (success info screen, email prompt or error dialog).
 */
public class CouponActivity extends BaseOrderActivity {

    private EditText codeInput;
    private Button submitButton;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CouponActivity.class));
    }

    /**
     * Sends the code with the current user's email; the third argument is null.
     */
    protected void submitCoupon(String code) {
        getTripManager().activateCode(code, SelneRiaEngine.getCurrentUser().Email, null);
    }

    protected String getSubtitle() {
        return getString(R.string.coupon_subtitle);
    }

    protected String getHeaderText() {
        return getString(R.string.coupon_header);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activity_coupon);
        createToolbar(R.id.toolBar, getSubtitle(), null, getAccentColor(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        ((TextView) findViewById(R.id.couponHeaderText)).setText(getHeaderText());

        codeInput = findViewById(R.id.couponCodeInput);
        submitButton = findViewById(R.id.couponSubmitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace around the code is dropped; a code that is empty after trimming marks
                // the field with an error and submits nothing.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    codeInput.setError(getString(R.string.coupon_code_required));
                    return;
                }
                submitCoupon(code);
            }
        });
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.couponProgressLayout);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean fromCache) {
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
    public boolean isRentScreenActive() {
        return false;
    }
}
