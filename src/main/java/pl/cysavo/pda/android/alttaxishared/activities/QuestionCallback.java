/*
 * Routes the chosen question to the next step. Questions that support neither photo nor comment go
 * straight to buildObjStateData with a StateCallback. The rest open DescribeActivity with request
 * code 703 or 704, so the user can add a photo or comment.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

/**
 * Takes the question chosen in either question chain: the cancel-reservation chain
 * (QuestionListCallback, request 703) or the report-problem chain (QuestionListCallback2, request 704).
 */
class QuestionCallback implements RequestEngine.SuccessCallback<ObjStateQuestion> {
    final QuestionListCallback outer;
	/**
	 * Exactly one of outer and listCallback is non-null, depending on the constructor used;
	 * onSuccess and StateCallback test listCallback to pick the chain.
	 */
	final QuestionListCallback2 listCallback;

    QuestionCallback(QuestionListCallback callback) {
        outer = callback;
        listCallback = null;
    }

	QuestionCallback(QuestionListCallback2 listCallback)
	{
		this.outer = null;
		this.listCallback = listCallback;
	}

    @Override
    public void onSuccess(ObjStateQuestion question) {
        if (listCallback != null) {
            onReportProblemQuestion(question);
            return;
        }
        if (!question.SupportsPhoto && !question.SupportsComment)
            outer.mainActivity.buildObjStateData(question, null, new StateCallback(this));
        else {
            DescribeActivity.LaunchParams params = new DescribeActivity.LaunchParams(new ConditionState(question.Type), question);
            // The cancel chain passes the rent as launch extras; the report chain passes the list
            // callback's data.
            params.extras = outer.rentData;
            DescribeActivity.start(outer.mainActivity, 703, question.FirstLine,
                    outer.mainActivity.selectedObj.ObjName, outer.mainActivity.getString(R.string.submitText), params);
        }
    }

	private void onReportProblemQuestion(ObjStateQuestion response) {
		// Same split as the cancel chain, but the button uses the describe-action label instead of
		// the submit label.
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
