/*
 * Holds one pending command and sends it once the service reports a GATT connection. The service
 * stores it as activeCommand and calls onConnected from onGattConnected, or calls it directly from
 * connectAndSendCommand when a link already exists. Each command type takes its own path to a
 * result.
 */
package pl.cysavo.pda.android.shared.services;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;

class CommandSession implements BTCarControlService.ConnectionListener {

    final BTCarControlService service;
    final BTCarControlService.ResultCallback callback;
    final BTCarControlService.CommandType type;
    final String command;
    final int timeoutMs;
    final BTCarControlServiceData data;
    final BTCarControlService.CommandErrorListener errorListener;

    CommandSession(BTCarControlService service, BTCarControlService.ResultCallback callback, BTCarControlService.CommandType type, String command, int timeoutMs, BTCarControlServiceData data, BTCarControlService.CommandErrorListener errorListener) {
        this.service = service;
        this.callback = callback;
        this.type = type;
        this.command = command;
        this.timeoutMs = timeoutMs;
        this.data = data;
        this.errorListener = errorListener;
    }

    @Override
    public void onConnected(boolean result) {

        // connectAndSendCommand clears commandSent and this method sets it below, so a second
        // connected event for the same session does not send the command again.
        if (result && service.commandSent.get()) {
            service.logger.info("BT ConnectAndSendCommand - command already sent to device");
            return;
        }

        if (result) {

            // Cancels the connection-timeout action that connectAndSendCommand scheduled, which
            // would otherwise report failure after timeoutMs plus 1000 ms.
            if (service.timeoutHandler != null) {
                service.timeoutHandler.removeCallbacksAndMessages(null);
                service.timeoutHandler = null;
            }

            service.logger.info("BT ConnectAndSendCommand - connected");

            if (type.code == BTCarControlService.CommandType.DeviceCommand.code) {
                service.sendDeviceCommand(command, timeoutMs, new SendResultListener(this));

            } else if (type.code == BTCarControlService.CommandType.ServerCommand.code) {

                // Server commands get no reply check: they are written without encryption and
                // reported as sent at once.
                service.sendServerCommand(data.MacAddress, command);

                if (callback != null)
                    callback.onResult(true);

                service.activeCommand = null;

                // This one-second pause blocks the calling thread before an on-demand link is torn
                // down.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    service.logger.error(e.toString());
                }

                if (data.BleConnectOnDemand) {
                    service.onGattDisconnected();
                    service.currentObjId.set(-1);
                }

                service.logger.info("BT ConnectAndSendCommand - command sent directly");

            } else if (type.code == BTCarControlService.CommandType.CoffeeMachineCommand.code) {

                CoffeeResponseHandler handler = new CoffeeResponseHandler(this);

                // Each attempt waits a third of the timeout, and CoffeeResponseHandler allows up
                // to three attempts; for example, 9000 ms gives three waits of about 3000 ms.
                service.sendCoffeeCommand(command, timeoutMs / 3, 1, handler);
            }
            service.commandSent.set(true);
        } else {

            service.logger.info("BT ConnectAndSendCommand - disconnected.");
        }
    }

    @Override
    public void onConnectFailed() {
    }
}
