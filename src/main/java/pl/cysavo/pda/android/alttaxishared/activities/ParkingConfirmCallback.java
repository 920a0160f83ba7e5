/*
 * OK on the stop-over cost dialog closes the object for rent with the same arguments as
 * ParkingCheckCallback's direct-close paths; cancel does nothing.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.util.DialogUtils;

class ParkingConfirmCallback implements DialogUtils.DialogListener {
    final ParkingCheckCallback outer;

    ParkingConfirmCallback(ParkingCheckCallback callback) {
        outer = callback;
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        outer.mainActivity.getTripManager().closeObjForRent(outer.extended, outer.rentData,
                true, false, false, outer.mainActivity.buildInfoText(outer.extended), 503, null);
    }
}
