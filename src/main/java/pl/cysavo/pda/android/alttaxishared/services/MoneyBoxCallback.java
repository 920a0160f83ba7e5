/*
 * Wraps another callback for money-box fetches: errors and completion go straight through, while a
 * successful result is first saved to SelneRiaRepository when the application is in online mode
 * and then handed on unchanged.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import app.selneria.application.SelneRiaApplication;
import app.coffee.SelneRiaRepository;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;

public final class MoneyBoxCallback implements RequestEngine.Callback<MultiMoneyBox> {
    final private RequestEngine.Callback callback;

    MoneyBoxCallback(RequestEngine.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(int errorCode) {
        callback.onError(errorCode);
    }

    @Override
    public void onFinished() {
        callback.onFinished();
    }

    @Override
    public void onSuccess(MultiMoneyBox moneyBox) {

        // Offline, the result is forwarded without being saved.
        if(SelneRiaApplication.getInstance().isOnlineMode()) {
            SelneRiaRepository.INSTANCE.saveMoneyBox(moneyBox);
        }
        callback.onSuccess(moneyBox);

    }
}
