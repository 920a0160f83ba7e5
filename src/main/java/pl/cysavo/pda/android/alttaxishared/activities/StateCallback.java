package pl.cysavo.pda.android.alttaxishared.activities;

import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

/**
 * Last step of the question chain: cancels the reservation with the rent held by
 * QuestionListCallback, or, in the report-problem chain, reports the problem.
 */
class StateCallback implements RequestEngine.SuccessCallback<ObjStateData> {
    final QuestionCallback outer;

    StateCallback(QuestionCallback callback) {
        outer = callback;
    }

    @Override
    public void onSuccess(ObjStateData stateData) {
        if (outer.listCallback != null) {
            onProblemState(outer, stateData);
            return;
        }
        outer.outer.mainActivity.cancelReservation(outer.outer.rentData, stateData);
    }

	private static void onProblemState(QuestionCallback questionCallback, ObjStateData response) {
		// Sends the built state together with the object data held by the question list callback.
		questionCallback.listCallback.activity.sendProblemReport(questionCallback.listCallback.data,
				response);
	}
	
}
