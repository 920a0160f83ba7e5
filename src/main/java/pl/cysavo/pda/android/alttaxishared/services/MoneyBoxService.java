/*
 * Polls the money box every 10 seconds, routing each fetch through MoneyBoxCallback so online
 * results are saved before PollingService posts them to its listener.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import app.selneria.engine.SelneRiaEngine;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;

public final class MoneyBoxService extends PollingService<MultiMoneyBox> {
    @Override
    protected long getPollInterval() {
        return (long) 10000;
    }

    @Override
    protected void fetchData(int fetchMode, RequestEngine.Callback<MultiMoneyBox> dataCallback) {
        SelneRiaEngine.fetchMoneyBox(new MoneyBoxCallback(dataCallback));
    }
}
