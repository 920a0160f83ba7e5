/*
 * Second step of MyAccountActivity's data load: it stores the received payment list in the
 * activity and rebinds the cards view if that view is open. Errors and the progress spinner are
 * handled only when the UserDataCallback it was created with asked for progress.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.views.PaymentCardsView;

class PaymentListCallback implements RequestEngine.Callback<ClientPaymentDataList> {

    final UserDataCallback callback;

    PaymentListCallback(UserDataCallback callback){
        this.callback = callback;
    }

    @Override
    public void onError(int error) {
        if(callback.withProgress) {
            ErrorCodeHelper.showError(callback.activity, error);
        }
    }

    @Override
    public void onSuccess(ClientPaymentDataList data) {
        // Data arriving after the activity started finishing is dropped.
        if(callback.activity.isFinishing()){
            return;
        }
        callback.activity.paymentDataList = data;
        // Only a PaymentCardsView is rebound here; other views get the list the next time they are
        // shown.
        if(callback.activity.getCurrentView() != null && callback.activity.getCurrentView() instanceof PaymentCardsView) {
            ((PaymentCardsView)callback.activity.getCurrentView()).bind(callback.activity.userData, callback.activity.paymentDataList, null);
        }
    }

    @Override
    public void onFinished() {
        if(callback.withProgress) {
            callback.activity.hideProgress();
        }
    }
}
