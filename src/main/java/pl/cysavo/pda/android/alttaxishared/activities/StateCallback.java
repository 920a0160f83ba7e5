package pl.cysavo.pda.android.alttaxishared.activities;

import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

/**
 * Last step of the question chain: cancels the reservation with the rent held by
 * QuestionListCallback.
 */
class StateCallback implements RequestEngine.SuccessCallback<ObjStateData> {
    final QuestionCallback outer;

    StateCallback(QuestionCallback callback) {
        outer = callback;
    }

    @Override
    public void onSuccess(ObjStateData stateData) {
        outer.outer.mainActivity.cancelReservation(outer.outer.rentData, stateData);
    }
}
