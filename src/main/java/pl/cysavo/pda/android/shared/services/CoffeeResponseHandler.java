/*
 * Decides what happens after each wait for a coffee-machine reply: it sends the command again
 * while no JSON reply has come, or it ends the session by reporting the outcome and, for on-demand
 * beacons, may drop the link.
 */
package pl.cysavo.pda.android.shared.services;

class CoffeeResponseHandler implements BTCarControlService.CommandResultCallback {

        final CommandSession session;

        CoffeeResponseHandler(CommandSession session) {
            this.session = session;
        }

        @Override
        public void onCoffeeResponse(String result, int attempt) {

            boolean resultBool = result != null;

            // Retries only while the link is up, up to three attempts in all. sendCoffeeCommand
            // clears the stored JSON before writing, so a null result means this attempt got no
            // reply.
            if (result == null && attempt < 3 && session.service.gattConnected.get()) {
                session.service.sendCoffeeCommand(session.command, session.timeoutMs / 3, attempt + 1, this);
            } else {

                if (session.callback != null)
                    session.callback.onResult(resultBool);

                session.service.activeCommand = null;

                if (session.data.BleConnectOnDemand && session.errorListener != null && session.errorListener.parseJsonAndDetermineIfCanDisconnect(result)) {
                    session.service.sleepMs(250);
                    session.service.onGattDisconnected();

                    session.service.logger.info("BT ConnectAndSendCommand MachineCoffee - disconnect after receiving data");
                }

                session.service.logger.info("BT ConnectAndSendCommand MachineCoffee - result: " + resultBool);
            }
        }
    }
