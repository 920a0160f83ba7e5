/*
 * Listener for the stop-over or parking-reason dialog. OK finishes the rent only when parking was
 * allowed, so on the reason dialog neither button does anything here.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.util.DialogUtils;

class StopOverDialogCallback implements DialogUtils.DialogListener {
    final RentParkingCallback outer;
    final boolean allowed;

    StopOverDialogCallback(RentParkingCallback callback, boolean parkingAllowed) {
        outer = callback;
        allowed = parkingAllowed;
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        if (allowed)
            outer.mainActivity.confirmFinishRent(outer.rentData, false, false);
    }
}
