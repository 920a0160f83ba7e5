/*
 * Screen at the start of a rent that runs the inherited questionnaire and, on submit, starts
 * object usage through a SimpleObjController, finishing with RESULT_OK on success. Cancelling
 * first checks the server's current rents. If the rent is still listed, it fetches the
 * cancellation cost, shows it in a confirmation dialog and ends the rent through
 * checkLocksAndStartFixed or finishRentFlow, depending on whether usage is active. Otherwise the
 * screen closes with RESULT_CANCELED. Results for request codes 501 and 502 lead into the same two
 * ending paths, and usageStarted survives recreation, so a restored screen finishes at once once
 * usage has begun.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.controller.BaseController;
import app.controller.RentFlow;
import app.controller.SimpleObjController;
import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;
import app.util.PriceFormatter;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.data.CostData;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class StartRentActivity extends RentQuestionnaireActivity
{
    /**
     * Set when the start-usage flow reports cancellation. It is saved in onSaveInstanceState and
     * changes how RentCallback treats errors.
     */
    private boolean usageStarted = false;

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);
        // The assignment inside the condition restores the flag. When it was true, the screen
        // finishes with RESULT_OK right after the inherited setup.
        if(savedInstanceState != null && (usageStarted = savedInstanceState.getBoolean("IS_USAGE_STARTED_KEY")))
        {
            finishWithSuccess();
        }
    }

    @Override
    protected RentFlow createTripManager()
    {
        // Returns a SimpleObjController where a RentFlow is declared, so that controller must be a
        // RentFlow subtype.
        return new SimpleObjController(this, this);
    }

    @Override
    protected int getTitleGravity()
    {
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected String getScreenTitle()
    {
        return getString(R.string.title);
    }

    @Override
    protected String getObjDescription(ClientObjDataExtended item)
    {
        return ResourceUtils.getObjectString(this, R.string.objDescriptionFormat, item, ResourceUtils.getObjectName(this, item, 1, true, false));
    }

    @Override
    protected String getCancelButtonText()
    {
        return getString(R.string.cancel);
    }

    @Override
    protected String getStopButtonText(boolean isOffline)
    {
        return getString(R.string.stop);
    }

    @Override
    protected boolean isStartUsage()
    {
        return true;
    }

    @Override
    protected boolean showsBackButton()
    {
        return false;
    }

    @Override
    protected void onCancel()
    {
        // The result of checkQuestionnaire(false, true) chooses between the server check and the
        // no-rent dialog at the end.
        if(checkQuestionnaire(false, true))
        {
            showLoading("get_current_rent_operation_name");
            SelneRiaEngine.getCurrentRents(new RequestEngine.Callback<RentDataList>()
            {
                @Override
                public void onSuccess(RentDataList data)
                {
                    // Results that arrive after the screen has begun finishing are dropped; the
                    // nested cost callback repeats the same check.
                    if(!isFinishing())
                    {
                        // If the server still lists this shipment, the cancellation cost is
                        // fetched. If not, the screen closes through onRentDataSuccess with
                        // RESULT_CANCELED.
                        if(data.getByShipmentId(rentData.ShipmentId) != null)
                        {
                            showLoading("get_cost_of_cancelling_operation_name");
                            SelneRiaEngine.getCostOfCancelingReservation(rentData.ShipmentId, new RequestEngine.Callback<CostData>()
                            {
                                @Override
                                public void onSuccess(CostData data)
                                {
                                    if(!isFinishing())
                                    {
                                        StringBuilder message = new StringBuilder(getString(R.string.cancelPromptFormat, ResourceUtils.getObjectName(StartRentActivity.this, objData, 1, true, false)));
                                        // A missing or non-positive cost adds only a space.
                                        // Otherwise Cost is divided by 100 before formatting, so
                                        // 1250 is formatted from 12.5, followed by the currency
                                        // unit and surrounded by blank lines.
                                        message.append((data == null || data.Cost <= 0) ? " " : "\n\n" + getString(R.string.costLabel) + ": " + PriceFormatter.priceFormat.format(data.Cost / 100.0) + " " + getString(R.string.currencyUnit) + "\n\n");
                                        message.append(getString(R.string.finishPromptFormat, ResourceUtils.getObjectName(StartRentActivity.this, objData, 3, true, false), ResourceUtils.getObjectName(StartRentActivity.this, objData, 0, true, false)));
                                        // The dialog title is the object name. The second text is
                                        // the scooter label for scooters and, for any other
                                        // object, a formatted label with its name.
                                        DialogUtils.showCustomTwoButtonDialog(StartRentActivity.this, message.toString(), objData.ObjName,
                                                objData.isScooter() ? getString(R.string.scooterLabel) : getString(R.string.otherLabelFormat, ResourceUtils.getObjectName(StartRentActivity.this, objData, 3, true, false)),
                                                getString(R.string.confirmText), new DialogUtils.DialogListener()
                                                {
                                                    @Override
                                                    public void onPositive()
                                                    {
                                                        // A rent without active usage ends through
                                                        // checkLocksAndStartFixed; one with active usage goes
                                                        // through the full finish flow.
                                                        if(!rentData.isActiveUsage())
                                                        {
                                                            getTripManager().checkLocksAndStartFixed(objData, rentData, getObjStateData(), R.string.finishTitle, true, false, new RentDataCallback());
                                                        }
                                                        else
                                                        {
                                                            getTripManager().finishRentFlow(objData, rentData, getObjStateData(), false, false, false, new RentActionListener(false));
                                                        }
                                                    }

                                                    @Override
                                                    public void onNegative()
                                                    {

                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onError(int errorCode)
                                {
                                    ErrorCodeHelper.showError(StartRentActivity.this, errorCode);
                                }

                                @Override
                                public void onFinished()
                                {
                                    // Each request hides its own named loading entry in
                                    // onFinished, so the outer and nested requests are tracked
                                    // separately.
                                    hideLoading("get_cost_of_cancelling_operation_name");
                                }
                            });
                        }
                        else
                        {
                            onRentDataSuccess();
                        }
                    }
                }

                @Override
                public void onError(int errorCode)
                {
                    ErrorCodeHelper.showError(StartRentActivity.this, errorCode);
                }

                @Override
                public void onFinished()
                {
                    hideLoading("get_current_rent_operation_name");
                }
            });
        }
        else
        {
            // Shown when checkQuestionnaire returns false; no listener is attached.
            DialogUtils.showTitledDialog(this, R.string.noRentTitle, R.string.positiveLabel, R.string.negativeLabel, null);
        }
    }

    @Override
    public View getPreviewContainer()
    {
        return getProgressLayout();
    }

    @Override
    public ArrayList<Integer> getShipmentIds()
    {
        // Each call builds a new one-element list holding this rent's shipment id, using an
        // anonymous ArrayList subclass.
        return new ArrayList<Integer>()
        {
            {
                add(rentData.ShipmentId);
            }
        };
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Codes 501 and 502 share one handler. On RESULT_OK the rent ends through the same two
        // paths as the cancel dialog, passing the FORCE_FINISH_KEY extra (false when absent), and
        // any other result code is ignored. Other request codes go to the superclass.
        switch(requestCode)
        {
            case 501:
            case 502:
                if(resultCode == Activity.RESULT_OK)
                {
                    if(!rentData.isActiveUsage())
                    {
                        getTripManager().checkLocksAndStartFixed(objData, rentData, getObjStateData(), R.string.finishTitle, true,
                                data.getBooleanExtra("FORCE_FINISH_KEY", false), new RentDataCallback());
                    }
                    else
                    {
                        getTripManager().finishRentFlow(objData, rentData, getObjStateData(), false,
                                data.getBooleanExtra("FORCE_FINISH_KEY", false), false, new RentActionListener(false));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stored under the key that setupContent reads back when the activity is recreated.
        outState.putBoolean("IS_USAGE_STARTED_KEY", usageStarted);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRentDataUpdated(RentData data, boolean hasConnection)
    {
        // Both rent-data callbacks close the screen with RESULT_CANCELED, not RESULT_OK.
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onRentDataSuccess()
    {
        finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void submitQuestionnaire(ObjStateData data, boolean shouldReturnResult)
    {
        // Starts usage from objData, rentData and getObjStateData rather than from the passed
        // data, and RentCallback decides how the screen ends.
        getTripManager().startUsageFlow(objData, rentData, getObjStateData(), new RentCallback());
    }

    protected void finishWithSuccess()
    {
        finishWithResult(Activity.RESULT_OK);
    }

    @Override
    public void onConnectivityChanged(boolean isConnected)
    {

    }

    /**
     * Handles the start-usage result. Success finishes with RESULT_OK, cancellation only sets
     * usageStarted, and errors are handled according to that flag.
     */
    protected class RentCallback implements BaseController.CancellableResultCallback<RentData>
    {
        @Override
        public void onSuccess(RentData data)
        {
            finishWithSuccess();
        }

        @Override
        public void onCancelled()
        {
            usageStarted = true;
        }

        @Override
        public void onError(int errorCode)
        {
            // Before usage started, error -105 is silent and other codes go to showMessage,
            // leaving the screen open. After it started, -105 finishes with RESULT_OK at once, and
            // other codes show an error dialog whose positive button does the same.
            if(!usageStarted)
            {
                if(errorCode != -105)
                {
                    showMessage(errorCode);
                }
            }
            else
            {
                if(errorCode != -105)
                {
                    ErrorCodeHelper.showErrorDialog(StartRentActivity.this, errorCode, new DialogUtils.DialogListener()
                    {
                        @Override
                        public void onPositive()
                        {
                            finishWithSuccess();
                        }

                        @Override
                        public void onNegative()
                        {

                        }
                    });
                }
                else
                {
                    finishWithSuccess();
                }
            }
        }
    }
}
