/*
 * Polls the beacon's last input state on its own thread to judge whether a device command took
 * effect. It then posts the verdict through a Handler to CommandResultPoster.
 */
package pl.cysavo.pda.android.shared.services;

import android.os.Handler;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;

class CommandStateWaiter implements Runnable {

        final String command;
        final BTCarControlServiceData data;
        final int timeoutMs;
        final Handler handler;
        final BTCarControlService.ResultCallback callback;

        CommandStateWaiter(BTCarControlService service, String command, BTCarControlServiceData data, int timeoutMs, Handler handler, BTCarControlService.ResultCallback callback) {
            this.command = command;
            this.data = data;
            this.timeoutMs = timeoutMs;
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Stays null when no input state that matches the command arrives, and the poster
            // treats null as failure.
            Boolean result = null;

            // these commands count as successful without waiting for an input state
            if (command.equals("4") ||
                    command.startsWith("AC 3") ||
                    command.startsWith("AC 2") ||
                    command.startsWith("AC 0") ||
                    command.startsWith("AC 1") ||
                    command.startsWith("SE") ||
                    command.startsWith("SD") ||
                    command.startsWith("RU")) {
                result = true;
            }

            if (result == null || !result) {

                // Up to 100 polls, each sleeping timeoutMs / 100, so the whole wait is about
                // timeoutMs; with 5000 ms it checks every 50 ms.
                int attempts = 100;

                while (attempts-- > 0) {

                    try {

                        ObjInputStateData state = data.getLastObjInputStateData();

                        if (state != null) {

                            // Lock commands succeed when LocksOpen is false and unlock commands
                            // when it is true. Commands starting with 2 expect StarterLock to be
                            // false, and those starting with 1 expect it to be true. A false
                            // verdict is checked again on the next poll.
                            if (command.startsWith("CL"))
                                result = !state.LocksOpen;
                            else if (command.startsWith("CU1"))
                                result = state.LocksOpen;
                            else if (command.startsWith("CU"))
                                result = state.LocksOpen;
                            else if (command.startsWith("2"))
                                result = !state.StarterLock;
                            else if (command.startsWith("1"))
                                result = state.StarterLock;
                        }

                        // The sleep comes before the break check, so even a success on the first
                        // poll is posted only after one interval.
                        Thread.sleep(timeoutMs / 100);

                        if (result != null && result) {
                            break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            handler.post(new CommandResultPoster(this, result));
        }
    }
