package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.history.tasks.SuccessCallback;

import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

class QuestionCallback implements SuccessCallback<ObjStateQuestion> {
	
	final QuestionListCallback2 listCallback;
	QuestionCallback(QuestionListCallback2 listCallback)
	{
		this.listCallback = listCallback;
	}

	@Override
	public void onSuccess(ObjStateQuestion response) {
		// Questions allowing a photo or comment open DescribeActivity with request code 704,
		// passing the object data as extras. Others build the state data at once and report it.
		if(response.SupportsPhoto || response.SupportsComment)
		{

			DescribeActivity.LaunchParams params = new DescribeActivity.LaunchParams(new ConditionState(response.Type), response);
			params.extras = listCallback.data;
			DescribeActivity.start(listCallback.activity,
					704, response.FirstLine,
					listCallback.activity.selectedObj.ObjName, listCallback.activity.getString(R.string.describe_action),
					params);
		}
		else
		{
			listCallback.activity.buildObjStateData(response, null, new StateCallback(this));
		}
	}
}
