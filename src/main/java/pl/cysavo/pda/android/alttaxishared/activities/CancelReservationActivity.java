/*
 * Asks the user to confirm cancelling a reservation and shows what cancelling costs. start puts
 * rent and object data into the intent, and setupContent builds the buttons. onSelneRiaDataReady
 * sets the toolbar, fetches the cancellation cost and fills the message. Confirm takes one of two
 * trip-manager paths depending on rentData.isRentByMask, and either path finishes with RESULT_OK
 * on success, while reject and toolbar back finish with RESULT_CANCELED. Protected hooks for
 * titles, texts and the rent-flow flag let subclasses reuse the screen for other cancel cases.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.controller.BaseController;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine;
import app.util.PriceFormatter;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.CostData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class CancelReservationActivity extends BaseOrderActivity
{
    /**
     * Filled asynchronously by the cost request; it is cleared on error or when the cost is not
     * positive.
     */
    private TextView priceText;

    /**
     * clazz picks the concrete subclass to launch, so one entry point serves every variant. The
     * rent and object data are packed by putRentExtras, with the last extra left null.
     */
    public static void start(Activity context, Class<? extends CancelReservationActivity> clazz, int requestCode, RentData rentData, ClientObjDataExtended objData)
    {
        Bundle options = new Bundle();

        Intent intent = new Intent(context, clazz);
        BaseSelneRiaActivity.putRentExtras(intent, rentData, objData, null);

        context.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);
        setContentView(R.layout.activity_cancel_reservation);

        MaterialButton confirmButton = findViewById(R.id.cancel_confirm_button);
        // A null text keeps the layout's label; subclasses override the hook to replace it.
        if(primaryButtonText() != null)
            confirmButton.setText(primaryButtonText());
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mask-based rents go through checkLocksAndStartFixed with the subclass title and
                // rent-flow flag, and other rents go through checkFinanceStatus for the shipment.
                // Both close with RESULT_OK only on success, and an error leaves the screen open.
                // In the second callback the parameter named rentData is the Boolean result, and
                // its value is ignored.
                if(rentData.isRentByMask())
                {
                    getTripManager().checkLocksAndStartFixed(objData, rentData, null, titleResId(), isRentFlow(), false, new BaseController.BaseResultCallback<RentData>()
                    {
                        @Override
                        public void onSuccess(RentData rentData)
                        {
                            Intent result = new Intent();
                            setResult(Activity.RESULT_OK, result);
                            supportFinishAfterTransition();
                        }

                        @Override
                        public void onError(int ec)
                        {

                        }
                    });
                }
                else
                {
                    getTripManager().checkFinanceStatus(rentData.ShipmentId, new BaseController.BaseResultCallback<Boolean>()
                    {
                        @Override
                        public void onSuccess(Boolean rentData)
                        {
                            Intent result = new Intent();
                            setResult(Activity.RESULT_OK, result);
                            supportFinishAfterTransition();
                        }

                        @Override
                        public void onError(int ec)
                        {

                        }
                    });
                }
            }
        });

        MaterialButton rejectButton = findViewById(R.id.cancel_reject_button);
        if(secondaryButtonText() != null)
            rejectButton.setText(secondaryButtonText());
        rejectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent result = new Intent();
                setResult(Activity.RESULT_CANCELED, result);
                supportFinishAfterTransition();
            }
        });

        priceText = findViewById(R.id.cancel_cost_text);
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return findViewById(R.id.cancel_progress);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean isFromBackup)
    {
        // The title comes from headerText and the subtitle is the object's name; back returns
        // RESULT_CANCELED just like the reject button.
        createToolbar(R.id.toolbar, headerText(), objData.ObjName, getAccentColor(), true, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent result = new Intent();
                setResult(Activity.RESULT_CANCELED, result);
                supportFinishAfterTransition();
            }
        });

        showProgress();
        SelneRiaEngine.getCostOfCancelingReservation(rentData.ShipmentId, new RequestEngine.Callback<CostData>()
        {
            @Override
            public void onError(int ec)
            {
                priceText.setText(null);
                ErrorCodeHelper.showError(CancelReservationActivity.this, ec);
            }

            @Override
            public void onFinished()
            {
                hideProgress();
            }

            @Override
            public void onSuccess(CostData data)
            {
                // The response can arrive after the screen has started closing, and in that case
                // the text is not touched.
                if (isFinishing())
                    return;
                // Cost is in hundredths, so 1250 becomes 12.5 before formatting and is shown in
                // bold after the prefix with the currency. Android N and newer use compact HTML
                // mode, and older versions use the single-argument call.
                if (data.Cost > 0)
                {
                    String priceTextContent = getString(R.string.cancel_cost_prefix) + " <b>" + PriceFormatter.priceFormat.format(((double) data.Cost) / 100) + " " + getString(R.string.currency) + "</b>";
                    priceText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(priceTextContent, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(priceTextContent));
                }
                else
                {
                    priceText.setText(null);
                }
            }
        });

        TextView cancelReservationMessageText = findViewById(R.id.cancel_message_text);
        // A subclass subtitle wins; otherwise the default message names the object through
        // ResourceUtils.
        cancelReservationMessageText.setText(subtitle() != null ? subtitle() : getString(R.string.cancel_reservation_message, ResourceUtils.getObjectName(this, objData, 1, true, false)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // An OK result for request 502 reruns checkLocksAndStartFixed with rent flow forced true
        // and no callback. Every other result goes to the parent.
        if (resultCode == Activity.RESULT_OK && requestCode == 502)
            getTripManager().checkLocksAndStartFixed(objData, rentData, null, titleResId(), true, false, null);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Defaults for the plain cancel screen, which subclasses override. A null from a text hook
     * means keeping the layout text or using the default message.
     */
    protected int titleResId()
    {
        return R.string.cancel_reservation_finish_title;
    }

    protected boolean isRentFlow()
    {
        return false;
    }

    protected String headerText()
    {
        return getString(R.string.cancel_reservation_header);
    }

    protected String primaryButtonText()
    {
        return null;
    }

    protected String secondaryButtonText()
    {
        return null;
    }

    protected CharSequence subtitle()
    {
        return null;
    }

    @Override
    protected FrameLayout getOverlayContainer()
    {
        return null;
    }

    @Override
    protected boolean usesObjData()
    {
        return false;
    }

    @Override
    protected boolean isLocationRequired()
    {
        return false;
    }

    @Override
    protected boolean shouldShowSnackbar()
    {
        return false;
    }

    /**
     * NFC use follows the application-wide setting.
     */
    @Override
    protected boolean shouldUseNfc()
    {
        return SelneRiaApplication.getInstance().isNfcEnabled();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean isRentScreenActive()
    {
        return false;
    }
}
