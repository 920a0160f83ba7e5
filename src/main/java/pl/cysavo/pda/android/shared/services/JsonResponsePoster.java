/*
 * Runs on the waiter's Handler and gives the callback the beacon's JSON string as read at this
 * moment, together with the attempt number. The polled flag only decides whether a failure is
 * logged.
 */
package pl.cysavo.pda.android.shared.services;

class JsonResponsePoster implements Runnable {

        final JsonResponseWaiter waiter;
        final Boolean result;

        JsonResponsePoster(JsonResponseWaiter waiter, Boolean result) {
            this.waiter = waiter;
            this.result = result;
        }

        @Override
        public void run() {
            if (waiter.callback != null)
                waiter.callback.onCoffeeResponse(waiter.data.getLastJsonString(), waiter.attempt);

            if (result == null || !result)
                BTCarControlService.logger.info("CofeeMachine Command Failed");
        }
    }
