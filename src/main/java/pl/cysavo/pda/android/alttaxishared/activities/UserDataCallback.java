/*
 * First step of MyAccountActivity's data load. On success it stores a copy of the user data and
 * requests payment data, chaining a PaymentListCallback that holds this object. In progress mode a
 * failure hides the spinner and shows the error; otherwise the failure is silent.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;

class UserDataCallback implements RequestEngine.Callback<SelneRiaUserData> {

    final MyAccountActivity activity;
    final boolean withProgress;

    UserDataCallback(MyAccountActivity activity, boolean withProgress){
        this.activity = activity;
        this.withProgress = withProgress;
    }

    @Override
    public void onError(int error) {
        if(withProgress) {
            activity.hideProgress();
            ErrorCodeHelper.showError(activity, error);
        }
    }

    @Override
    public void onSuccess(SelneRiaUserData data) {
        this.activity.userData = new SelneRiaUserData(data);
        SelneRiaEngine.getPaymentData(new PaymentListCallback(this));
    }

    @Override
    public void onFinished() {

    }
}
