package pl.cysavo.pda.android.alttaxishared.activities;

import app.history.tasks.SuccessCallback;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

class StateCallback implements SuccessCallback<ObjStateData>{

	final QuestionCallback questionCallback;
	StateCallback(QuestionCallback questionCallback)
	{
		this.questionCallback = questionCallback;
	}
	@Override
	public void onSuccess(ObjStateData response) {
		// Sends the built state together with the object data held by the question list callback.
		questionCallback.listCallback.activity.sendProblemReport(questionCallback.listCallback.data,
				response);
	}
	
}
