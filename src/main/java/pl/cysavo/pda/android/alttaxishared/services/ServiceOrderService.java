package pl.cysavo.pda.android.alttaxishared.services;

import app.selneria.engine.SelneRiaEngine;
import app.coffee.SelneRiaRepository;
import app.history.tasks.RequestEngine;
import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;

public final class ServiceOrderService extends PollingService<ServiceOrderList> {
    /**
     * Fetches only for servicemen. For any other current user, each check that passes the base
     * check saves an empty order list over the stored one.
     */
    @Override
    protected boolean canFetch(int fetchMode) {
        boolean isServiceman = false;
        // Object data is read only when the base check passes; otherwise isServiceman stays false.
        boolean baseCanFetch = super.canFetch(fetchMode);
        if (baseCanFetch) {
            AppContext appContext = AppContext.getInstance();
            isServiceman = appContext.getObjData().IsSelneRiaServiceman;
        }
        if (baseCanFetch && SelneRiaEngine.hasCurrentUser() && !isServiceman) {
            SelneRiaRepository.INSTANCE.saveServiceOrders(new ServiceOrderList());
        }
        return isServiceman;
    }

    @Override
    protected long getPollInterval() {
        return (long) 10000;
    }

    @Override
    protected void fetchData(int fetchMode, RequestEngine.Callback<ServiceOrderList> dataCallback) {
        SelneRiaEngine.getServiceOrders(new ServiceOrderCallback(dataCallback));
    }
}
