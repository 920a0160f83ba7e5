/*
 * Listener for the mask prompt shown when parking is not allowed; only OK acts, finishing the rent
 * with confirmFinishRent's last flag set to true.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.util.DialogUtils;

class MaskConfirmCallback implements DialogUtils.DialogListener {
    final RentParkingCallback outer;

    MaskConfirmCallback(RentParkingCallback callback) {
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
