/*
 * Handles the parking check made in stop-over mode before an object is closed for rent. A failed
 * request or a null payload closes the object anyway. Allowed parking with a stop-over cost asks
 * first and closes only through ParkingConfirmCallback. Allowed parking without a cost field
 * closes at once, and disallowed parking only shows the reason.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import java.util.Locale;

import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

class ParkingCheckCallback implements RequestEngine.Callback<RentParkingData> {
    final MainActivity mainActivity;
    final ClientObjDataExtended extended;
    final RentData rentData;

    ParkingCheckCallback(MainActivity activity, ClientObjDataExtended obj, RentData rent) {
        mainActivity = activity;
        extended = obj;
        rentData = rent;
    }

    @Override
    public void onError(int result) {
        // The error is logged but does not block: the object is closed for rent as if parking were
        // allowed.
        LoggerFactory.getLogger(MainActivity.class).error("Error in getCurrentParking in stop over mode; error code: " + result);
        mainActivity.getTripManager().closeObjForRent(extended, rentData, true, false, false,
                mainActivity.buildInfoText(extended), 503, null);
    }

    @Override
    public void onFinished() {
        // The progress indicator is hidden only here, never in onSuccess or onError.
        mainActivity.hideProgress();
    }

    @Override
    public void onSuccess(RentParkingData data) {
        if (data != null) {
            String message = null;

            if (data.IsParkingAllowed) {
                // The cost is in hundredths. 250 is formatted as 2.50, with the device locale's
                // decimal separator, plus the currency symbol. A cost of zero or less uses the
                // free-stop-over text.
                if (data.StopOverCost != null)
                    message = data.StopOverCost > 0 ?
                            mainActivity.getString(R.string.stopOverCostFormat, String.format(Locale.getDefault(), "%.2f", (float)data.StopOverCost / 100) +
                                    " " + mainActivity.getResources().getString(R.string.currencySymbol)) :
                            mainActivity.getString(R.string.stopOverFree);
                else {
                    // With no cost field there is nothing to confirm, so the object closes
                    // directly and message stays null, which skips the dialog.
                    mainActivity.getTripManager().closeObjForRent(extended, rentData, true, false, false,
                            mainActivity.buildInfoText(extended), 503, null);
                }
            } else
                message = mainActivity.getParkingNotAllowedReasonText(data.ParkingNotAllowedReason);

            if (message != null) {
                // No dialog is shown on a finishing activity; the direct-close paths above have
                // already run by then.
                if (mainActivity.isFinishing())
                    return;

                // Only the allowed case gets a listener; the reason dialog has none, so the object
                // is not closed.
                if (data.IsParkingAllowed)
                    DialogUtils.showOkCancelDialog(mainActivity, message, mainActivity.getString(R.string.buttonContinue),
                            mainActivity.getString(R.string.cancelLabel), mainActivity.getString(R.string.dialogTitle), new ParkingConfirmCallback(ParkingCheckCallback.this));
                else
                    DialogUtils.showTitledDialogWithButton(mainActivity, message, mainActivity.getString(R.string.cancelLabel),
                            mainActivity.getString(R.string.okLabel), null);
            }
        } else
            mainActivity.getTripManager().closeObjForRent(extended, rentData, true, false, false,
                    mainActivity.buildInfoText(extended), 503, null);
    }
}
