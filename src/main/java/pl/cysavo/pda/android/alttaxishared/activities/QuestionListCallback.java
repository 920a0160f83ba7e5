/*
 * Starts the cancel-reservation question chain. Once the list loads, it shows the question dialog
 * and hands the chosen question to a QuestionCallback that holds this object, so the rent stays
 * available to later steps.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;

class QuestionListCallback implements RequestEngine.SuccessCallback<ObjStateQuestionList> {
    final MainActivity mainActivity;
    final RentData rentData;

    QuestionListCallback(MainActivity activity, RentData rent) {
        mainActivity = activity;
        rentData = rent;
    }

    @Override
    public void onSuccess(ObjStateQuestionList questions) {
        mainActivity.showQuestionDialog(R.string.questionDialogTitle, questions, new QuestionCallback(QuestionListCallback.this));
    }
}
