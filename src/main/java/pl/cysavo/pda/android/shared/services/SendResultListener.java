/*
 * Finishes a device-command session when the verdict from CommandStateWaiter arrives. It forwards
 * the verdict to the caller, clears the service's active command, and after 250 ms drops the link
 * if the beacon connects on demand.
 */
package pl.cysavo.pda.android.shared.services;

class SendResultListener implements BTCarControlService.ResultCallback {

        final CommandSession session;

        SendResultListener(CommandSession session) {
            this.session = session;
        }

        @Override
        public void onResult(Boolean success) {

            if (session.callback != null)
                session.callback.onResult(success);

            session.service.activeCommand = null;

            if (session.data.BleConnectOnDemand) {
                session.service.sleepMs(250);
                session.service.onGattDisconnected();
            }

            session.service.logger.info("BT ConnectAndSendCommand - result: " + success);
        }
    }
