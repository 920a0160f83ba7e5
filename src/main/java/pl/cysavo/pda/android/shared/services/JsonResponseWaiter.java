/*
 * Polls on its own thread for the JSON reply that handleDeviceTx stores on the beacon, then posts
 * the outcome through the given Handler.
 */
package pl.cysavo.pda.android.shared.services;

import android.os.Handler;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;

class JsonResponseWaiter implements Runnable {

        final BTCarControlServiceData data;
        final int timeoutMs;
        final Handler handler;
        final BTCarControlService.CommandResultCallback callback;
        final int attempt;

        JsonResponseWaiter(BTCarControlService service, BTCarControlServiceData data, int timeoutMs, Handler handler, BTCarControlService.CommandResultCallback callback, int attempt) {
            this.data = data;
            this.timeoutMs = timeoutMs;
            this.handler = handler;
            this.callback = callback;
            this.attempt = attempt;
        }

        @Override
        public void run() {
            Boolean result = null;

            // At most 100 polls of timeoutMs / 100 each; for a 3000 ms attempt that is a check
            // every 30 ms for about 3 seconds, ending early once a JSON string is present.
            int attempts = 100;

            while (attempts-- > 0) {

                try {

                    result = data.getLastJsonString() != null;

                    Thread.sleep(timeoutMs / 100);

                    if (result != null && result) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An interrupted sleep ends the wait and posts whatever was last polled.
                    break;
                }
            }

            handler.post(new JsonResponsePoster(this, result));
        }
    }
