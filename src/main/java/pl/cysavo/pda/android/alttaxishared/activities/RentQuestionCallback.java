/*
 * Final step of request 703: with the built object state data, it cancels the reservation for the
 * RentData in the EXTRAS_KEY extra of the handler's result intent.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;

import app.history.tasks.RequestEngine;

class RentQuestionCallback implements RequestEngine.SuccessCallback<ObjStateData> {
    final ActivityResultHandler outer;

    RentQuestionCallback(ActivityResultHandler handler) {
        outer = handler;
    }

    @Override
    public void onSuccess(ObjStateData data) {
        outer.mainActivity.cancelReservation((RentData)outer.resultIntent.getSerializableExtra("EXTRAS_KEY"), data);
    }
}
