/*
 * Success callback that shows the object state questions for one ClientObjData in a MainActivity
 * dialog, keeping both references for the follow-up callback.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.history.tasks.RequestEngine;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;

class QuestionListCallback2 implements RequestEngine.SuccessCallback<ObjStateQuestionList>{

	final MainActivity activity;
	final ClientObjData data;
	QuestionListCallback2(MainActivity activity, ClientObjData data)
	{
		this.activity = activity;
		this.data = data;
	}
	
	@Override
	public void onSuccess(ObjStateQuestionList response) {
		// The QuestionCallback is built around this instance, which carries the activity and data
		// given at construction.
		activity.showQuestionDialog(R.string.object_state_questions_title, response, new QuestionCallback(this));
	}
	
}
