/*
 * Shows a read-only detail card for one object offered for sale, built from the inherited objData.
 * startObjToBuy puts the object into the intent through putRentExtras. setupContent fills the text
 * fields and buttons, and onSelneRiaDataReady loads the image and asks ApiService for known
 * damages. The damages button appears only once a non-empty list arrives. The contact button opens
 * ContactPleaseActivity with request code 901, and a RESULT_OK for that code closes this screen
 * too.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.history.tasks.RequestEngine;
import app.util.PriceFormatter;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.ui.ApiService;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class ObjToBuyActivity extends BaseSelneRiaActivity {

    @Override
    protected BaseController createTripManager() { return null; }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    protected boolean isLocationRequired() { return false; }

    public static void startObjToBuy(Activity activity, final ClientObjDataExtended objData) {
        final Intent i = new Intent(activity, ObjToBuyActivity.class);
        // Only the object is passed; the other two rent extras are null.
        BaseSelneRiaActivity.putRentExtras(i, null, objData, null);
        activity.startActivity(i);
    }

    private ObjImageView objImage;

    private TextView nameText;
    private TextView registrationText;
    private TextView modelText;
    private TextView yearText;
    private TextView odometerText;

    private TextView damagesText;

    private TextView catalogPriceText;
    private TextView askingPriceText;

    private ImageButton damagesButton;
    private MaterialButton contactButton;

    private KnownDamageList knownDamages;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.objToBuyLayout);

        createToolbar(R.id.toolbarId, getString(R.string.objToBuyTitle), null, getToolbarNavigationIcon(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar navigation button behaves exactly like the back key.
                ObjToBuyActivity.this.onBackPressed();
            }
        });

        final MaterialCardView card = findViewById(R.id.cardId);

        final ViewGroup objGroup = findViewById(R.id.groupId);

        objImage = findViewById(R.id.objImageId);
        nameText = findViewById(R.id.nameTextId);
        nameText.setText(objData.ObjName);

        registrationText = findViewById(R.id.registrationTextId);
        registrationText.setText(objData.ObjRegistrationNumber);

        modelText = findViewById(R.id.modelTextId);
        modelText.setText(objData.ObjModel);

        yearText = findViewById(R.id.yearTextId);
        // Concatenating with an empty string turns the numeric year into text. This keeps it away
        // from the setText overload that treats an int as a string resource id.
        yearText.setText("" + objData.ObjProductionYear);

        odometerText = findViewById(R.id.odometerTextId);
        odometerText.setText(PriceFormatter.wholeNumberFormat.format(objData.Odometer) + " " + getString(R.string.odometerUnit));

        damagesText = findViewById(R.id.damagesTextId);
        damagesText.setText(objData.Damages);

        catalogPriceText = findViewById(R.id.catalogPriceTextId);
        // Prices are converted to double because formatPriceCompact is called with a double. The
        // odometer above uses the whole-number formatter plus a localized unit.
        catalogPriceText.setText(PriceFormatter.formatPriceCompact(objData.CatalogPrice.doubleValue()));

        askingPriceText = findViewById(R.id.askingPriceTextId);
        askingPriceText.setText(PriceFormatter.formatPriceCompact(objData.AskingPrice.doubleValue()));

        damagesButton = findViewById(R.id.damagesButtonId);

        damagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes whatever knownDamages holds at tap time. The button only becomes visible
                // after onFinished has checked that the list is non-empty.
                KnownDamagesActivity.Launcher.start(ObjToBuyActivity.this, knownDamages);
            }
        });

        contactButton = findViewById(R.id.contactButtonId);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code 901 must match the check in onActivityResult, which closes this
                // screen after a successful contact request.
                ContactPleaseActivity.start(ObjToBuyActivity.this, 901, objData);
            }
        });

        logObjToBuyShown(objData);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.progressLayoutId);
    }

    @Override
    protected void onSelneRiaDataReady(final SelneRiaExtendedData data, boolean cached) {
        super.onSelneRiaDataReady(data, cached);

        objImage.setData(objData);

        // The progress overlay stays up until the damages request's onFinished calls hideProgress.
        showProgress();

        ApiService.getKnownDamages(objData.ObjId, new RequestEngine.Callback<KnownDamageList>() {
            @Override
            public void onSuccess(KnownDamageList response) {
                // A response arriving after the screen started finishing is dropped, so
                // knownDamages is not set.
                if (isFinishing()) return;

                knownDamages = response;
            }

            @Override
            public void onError(int messageResId) { showMessage(messageResId); }

            @Override
            public void onFinished() {
                // The button is shown only for a non-null list with at least one entry. If nothing
                // was stored, for example after onError, the button is hidden.
                damagesButton.setVisibility(((knownDamages != null) && (knownDamages.size() > 0)) ? View.VISIBLE : View.GONE);

                hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result goes to the base class unchanged.
        if ((requestCode == 901) && (resultCode == Activity.RESULT_OK)) {
            supportFinishAfterTransition();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
