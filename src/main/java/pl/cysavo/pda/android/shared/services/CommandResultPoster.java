/*
 * Runs on the Handler that CommandStateWaiter was given. It passes the polled result to the
 * caller's callback and logs a failure when the result is null or false.
 */
package pl.cysavo.pda.android.shared.services;

class CommandResultPoster implements Runnable {

        final CommandStateWaiter waiter;
        final Boolean result;

        CommandResultPoster(CommandStateWaiter waiter, Boolean result) {
            this.waiter = waiter;
            this.result = result;
        }

        @Override
        public void run() {
            if (waiter.callback != null)
                waiter.callback.onResult(result);

            if (result == null || !result)
                BTCarControlService.logger.info("BT Command Failed: " + waiter.command);
        }
    }
