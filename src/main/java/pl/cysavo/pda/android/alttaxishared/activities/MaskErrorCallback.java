/*
 * Listener for the mask prompt shown after a retryable parking-check error; only OK acts,
 * finishing the rent with the last flag set to true.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.util.DialogUtils;

class MaskErrorCallback implements DialogUtils.DialogListener {
    final RentParkingCallback outer;

    MaskErrorCallback(RentParkingCallback callback) {
        outer = callback;
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        outer.mainActivity.confirmFinishRent(outer.rentData, false, true);
    }
}
