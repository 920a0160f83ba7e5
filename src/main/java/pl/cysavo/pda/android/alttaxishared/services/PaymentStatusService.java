/*
 * Polls the client's payment status, every 60 seconds by default or at the interval passed to
 * setIntervalMillis. A successful result is kept in status, saved to SelneRiaRepository in online
 * mode and posted through handler to the listener if one is set; errors are only logged. The
 * listener lives in the untyped field of LoopServiceBase and is cast back to PaymentStatusListener
 * on delivery.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import app.selneria.engine.SelneRiaEngine;
import app.selneria.application.SelneRiaApplication;
import app.coffee.SelneRiaRepository;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

public class PaymentStatusService extends LoopServiceBase {

    public interface PaymentStatusListener {
        void onPaymentStatusLoaded(ClientPaymentStatusData paymentStatus);
    }

    /**
     * Milliseconds returned by getPollInterval; 60000 is one minute.
     */
    private long intervalMillis = 60000;

    private ClientPaymentStatusData status = null;

    @Override
    protected void runIteration(int iteration) {
        long operationStartedMs = System.currentTimeMillis();

        SelneRiaEngine.getClientPaymentStatus(
                new RequestEngine.Callback<ClientPaymentStatusData>() {
                    @Override
                    public void onError(int errorCode) {
                        logger.info("Error in paymentStatusDataLoop, error code: " + errorCode);
                    }
                    @Override
                    public void onFinished() {
                    }
                    @Override
                    public void onSuccess(ClientPaymentStatusData paymentStatusData) {
                        // The posted runnable reads status when it runs, so if a newer result has
                        // been stored by then, that one is delivered.
                        status = paymentStatusData;
                        if(SelneRiaApplication.getInstance().isOnlineMode()) {
                            SelneRiaRepository.INSTANCE.savePaymentStatus(status);
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                if(listener != null) {
                                    ((PaymentStatusListener)listener).onPaymentStatusLoaded(status);
                                }
                            }
                        });
                    }
                }
        );

        long duration = System.currentTimeMillis() - operationStartedMs;
        logger.info("paymentStatusDataLoop sleeping... " +
                "Loading duration: " + ((float)duration / 1000.0f) + "s");
    }

    /**
     * Unlike PollingService.setListener, attaching a listener here does not call refresh, so the
     * first result waits for the next iteration.
     */
    public void setListener(PaymentStatusListener listener) { this.listener = listener; }
    public void setIntervalMillis(long intervalMillis) { this.intervalMillis = intervalMillis; }

    @Override
    protected long getPollInterval() {
        return intervalMillis;
    }
}
