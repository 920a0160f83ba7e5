/*
 * Passes errors and completion straight to the wrapped callback; a successful order list is first
 * saved to SelneRiaRepository when the application is in online mode, then forwarded unchanged.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import app.selneria.application.SelneRiaApplication;
import app.coffee.SelneRiaRepository;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;

public final class ServiceOrderCallback implements RequestEngine.Callback<ServiceOrderList> {

    /**
     * Raw-typed, so a callback of any element type can be wrapped; ServiceOrderService passes its
     * polling callback here.
     */
    final private RequestEngine.Callback callback;

    ServiceOrderCallback(RequestEngine.Callback callback) {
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
    public void onSuccess(ServiceOrderList result) {
        if(SelneRiaApplication.getInstance().isOnlineMode()) {
            SelneRiaRepository.INSTANCE.saveServiceOrders(result);
        }
        callback.onSuccess(result);
    }
}
