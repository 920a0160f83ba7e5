package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

class QuestionCallback implements RequestEngine.SuccessCallback<ObjStateQuestion> {
    final QuestionListCallback outer;

    QuestionCallback(QuestionListCallback callback) {
        outer = callback;
    }

    @Override
    public void onSuccess(ObjStateQuestion question) {
        // Questions with neither photo nor comment skip the describe screen and build state data
        // with a null condition state.
        if (!question.SupportsPhoto && !question.SupportsComment)
            outer.mainActivity.buildObjStateData(question, null, new StateCallback(this));
        else {
            DescribeActivity.LaunchParams params = new DescribeActivity.LaunchParams(new ConditionState(question.Type), question);
            // The rent travels in extras so that RentQuestionCallback, on result 703, cancels the
            // same reservation. selectedObj must be non-null for the title.
            params.extras = outer.rentData;
            DescribeActivity.start(outer.mainActivity, 703, question.FirstLine,
                    outer.mainActivity.selectedObj.ObjName, outer.mainActivity.getString(R.string.submitText), params);
        }
    }
}
