/*
 * Handles the parking check made before a rent is finished. Errors and null data fall back to
 * confirmFinishRent, but a retryable error on a mask-served rent first asks through
 * MaskErrorCallback. On success, a stop-over cost message appears only for mixed private/corporate
 * rents that carry a cost. Disallowed parking shows its reason, or the mask prompt for mask-served
 * rents.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import java.util.Locale;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;

class RentParkingCallback implements RequestEngine.Callback<RentParkingData> {
    final MainActivity mainActivity;
    final RentData rentData;

    RentParkingCallback(MainActivity activity, RentData rent) {
        mainActivity = activity;
        rentData = rent;
    }

    @Override
    public void onError(int result) {
        // Code -118 and fatal codes are not shown to the user; the rent still goes on to finish or
        // to the mask prompt below.
        if (result != -118 && !ErrorCodeHelper.isFatalCode(result)) {
            ErrorCodeHelper.showError(mainActivity, result);
        }

        if (ErrorCodeHelper.isRetryableCode(result) && rentData.isServiceByMask()) {
            DialogUtils.showOkCancelDialog(mainActivity, mainActivity.getString(R.string.maskServiceMessage), mainActivity.getString(R.string.buttonContinue),
                    mainActivity.getString(R.string.cancelLabel), mainActivity.getString(R.string.dialogTitle), new MaskErrorCallback(RentParkingCallback.this));
        } else
            mainActivity.confirmFinishRent(rentData, false, false);
    }

    @Override
    public void onFinished() {
        mainActivity.hideProgress();
    }

    @Override
    public void onSuccess(RentParkingData data) {
        // Nothing runs on a finishing activity, not even the fallback finish.
        if (mainActivity.isFinishing())
            return;
        if (data == null) {
            mainActivity.confirmFinishRent(rentData, false, false);
            return;
        }
        String message = null;
        // a mixed private/corporate rent is stored back as allowed parking
        boolean parkingAllowed = data.IsParkingAllowed |= rentData.isPrivateCorporateMixed();
        if (parkingAllowed) {
            // Only mixed rents with a cost get a message: 250 becomes 2.50 plus the currency
            // symbol, and zero or less uses the free text. Every other allowed case finishes at
            // once.
            if (data.StopOverCost == null || !rentData.isPrivateCorporateMixed()) {
                mainActivity.confirmFinishRent(rentData, false, false);
            } else {
                message = data.StopOverCost > 0 ?
                        mainActivity.getString(R.string.stopOverCostFormat, String.format(Locale.getDefault(), "%.2f", (float) data.StopOverCost / 100) +
                                " " + mainActivity.getResources().getString(R.string.currencySymbol)) :
                        mainActivity.getString(R.string.stopOverFree);
            }
        } else
            message = mainActivity.getParkingNotAllowedReasonText(data.ParkingNotAllowedReason);
        if (message != null) {
            // For a mask-served rent where parking is not allowed, the mask prompt replaces the
            // reason text. Otherwise StopOverDialogCallback gets parkingAllowed, so OK finishes
            // the rent only when parking was allowed.
            if (!parkingAllowed && rentData.isServiceByMask())
                DialogUtils.showOkCancelDialog(mainActivity, mainActivity.getString(R.string.maskServiceMessage), mainActivity.getString(R.string.buttonContinue),
                        mainActivity.getString(R.string.cancelLabel), mainActivity.getString(R.string.dialogTitle), new MaskConfirmCallback(RentParkingCallback.this));
            else
                DialogUtils.showTitledDialogWithButton(mainActivity, message,
                        mainActivity.getString(R.string.cancelLabel), mainActivity.getString(R.string.okLabel), new StopOverDialogCallback(RentParkingCallback.this, parkingAllowed));
        }
    }
}
