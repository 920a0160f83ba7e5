/*
 * Turns a request to open, close or unlock an object into a command string chosen by the object's
 * kind, then drives it through a CallbackDispatcher to an outcome on an ActionCallback. The public
 * methods call sendCommand, sendOpenCommand or openTtLock. sendCommand lets executeCommand pick
 * BT, a delayed retry or the network, while sendOpenCommand goes straight to dispatchCommand.
 * dispatchCommand picks a handler family by the command string, and each family's handler, result
 * handler and small Callable tasks pass the outcome back through the dispatcher. The static
 * commandSender is the only shared state, and a handler's confirmingOnServer flag, set in
 * onSuccess, decides which onFinished reaches the callback.
 */
package app.soldarel.commands;

import android.app.Activity;
import android.os.Handler;

import java.util.Date;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;
import pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams;
import pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Actions;
import pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Mediums;
import pl.cysavo.pda.android.alttaxishared.params.ObjActionExecutedParams.Results;
import pl.cysavo.pda.android.shared.activities.CarControlActivity.CarServiceConnection;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.cysavo.pda.android.shared.services.BTCarControlService.CommandType;
import pl.cysavo.pda.android.shared.services.BTCarControlService.ServiceState;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;
import app.selneria.engine.SelneRiaEngine;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.CallbackDispatcher;
import app.util.DialogUtils;

/**
 * Static entry points that send lock, starter-lock, battery, coffee and TTLock commands for an
 * object and pass every outcome to an ActionCallback, which reports it to SelneRiaEngine. A command
 * goes over BT when the beacon is connectable. Otherwise it goes through the server: a GUID
 * request first, then a confirmation check.
 */
public class ObjectCommands {

    private static Logger log = LoggerFactory.getLogger(ObjectCommands.class);
    /**
     * Holds the dispatcher last started by sendCommand or openTtLock and is null until the first
     * such send. Dispatchers from sendOpenCommand are never stored here, so isCommandSenderBusy
     * does not see them.
     */
    private static CallbackDispatcher commandSender = null;

    /**
     * Wraps the caller's RequestEngine callback, so each success or error is reported to
     * SelneRiaEngine with action, medium and elapsed time before it is passed on. onFinished is
     * passed on without a report. A null delegate still gets the report and nothing more.
     */
    public static class ActionCallback implements RequestCallback<Void> {

        /**
         * Used only for the isFinishing check and as the host of the serviceman dialog.
         */
        private Activity activity;
        private RequestEngine.Callback<Void> delegate = null;
        private int objId;
        private int shipmentId;
        /**
         * Null until setMedium is called. Every route here sets it before delivering an outcome:
         * dispatchCommand sets Internet, executeCommand sets BT or Unknown, and openTtLock sets
         * BT. A CU handler that waits on a BT result keeps Internet.
         */
        private Mediums medium;
        private Actions action;
        /**
         * The reported duration runs from construction to the outcome. sendCommand's callers build
         * the callback before the dispatcher starts, so the 100 pause and any 3000 ms retries are
         * counted. sendOpenCommand builds it inside the started task, after its pause.
         */
        private Date startedAt;

        public ActionCallback(Activity activity, final int objId, int shipmentId, Actions action, final RequestEngine.Callback<Void> delegate) {
            this.activity = activity;
            this.delegate = delegate;
            this.objId = objId;
            this.shipmentId = shipmentId;
            this.action = action;
            startedAt = new Date();
        }

        @Override
        public void onSuccess(Void aVoid) {

            // The dialog checks short-circuit in order: a finishing activity, a logged-out session
            // or a non-serviceman user each skip it. Only the Internet medium with an action in
            // the range below shows it. The report and the delegate call that follow run in every
            // case.
            if (!activity.isFinishing()) {

                if (AppContext.getInstance().isLoggedIn()) {

                    if (AppContext.getInstance().getUser().IsSelneRiaServiceman) {

                        if (medium == Mediums.Internet) {

                            // Compares the numeric value fields inclusively, so any Actions
                            // constant whose value lies between these two bounds qualifies too.
                            if (action.value >= Actions.Open.value && action.value <= Actions.OpenStarterLock.value) {

                                DialogUtils.showTitledDialog(activity, R.string.ALT_TAXI_SERVICEMAN_TITLE, R.string.ALT_TAXI_SERVICEMAN_MESSAGE, R.string.OK_BUTTON, null);
                            }
                        }
                    }
                }
            }

            // Elapsed time is now minus startedAt in milliseconds. For example, a callback built
            // at 1000 that succeeds at 4500 reports 3500. The report is made after the dialog call
            // and before the delegate sees the success.
            SelneRiaEngine.reportObjAction(shipmentId, objId, action, Results.Success, medium, new Date().getTime() - startedAt.getTime(), null);

            if (delegate != null) {
                delegate.onSuccess(aVoid);
            }
        }

        /**
         * Must run before onSuccess or onError for the report to carry the medium. A later call
         * only affects later reports.
         */
        public void setMedium(Mediums medium) {

            this.medium = medium;
        }

        @Override
        public void onError(int errorCode) {

            // The error code is logged neither here nor in the report. It only reaches the
            // delegate, after the Results.Error report.
            log.info("Error in LocksHelper action: " + action + ", medium: " + medium + ", shipmentId: " + shipmentId + ", objId: " + objId);
            SelneRiaEngine.reportObjAction(shipmentId, objId, action, Results.Error, medium, new Date().getTime() - startedAt.getTime(), null);

            if (delegate != null) {
                delegate.onError(errorCode);
            }
        }

        /**
         * No report is made for the finish; it only reaches the delegate, if there is one.
         */
        @Override
        public void onFinished() {

            if (delegate != null) {
                delegate.onFinished();
            }
        }
    }

    /**
     * Receives the GUID from getOpenLocksGuid for a CU1 command. On success it either waits for
     * the BT result of the same command, if the beacon is connectable by then, or asks the server
     * through isObjOpened whether that GUID's request opened the object. Errors of the GUID
     * request go to the callback through Cu1ErrorTask.
     */
    private static class Cu1CommandHandler implements RequestCallback<String> {

        final CallbackDispatcher dispatcher;
        final CarServiceConnection connection;
        final int objId;
        final String command;
        final CharSequence sequence;
        final ActionCallback callback;
        final int shipmentId;
        /**
         * Set only on the server branch of onSuccess. While true, onFinished leaves the finish to
         * Cu1ServerResultHandler, so the callback is finished after the confirmation and not after
         * the GUID request.
         */
        boolean confirmingOnServer = false;

        Cu1CommandHandler(CallbackDispatcher dispatcher, CarServiceConnection connection, int objId, String command, CharSequence sequence, ActionCallback callback, int shipmentId) {
            this.dispatcher = dispatcher;
            this.connection = connection;
            this.objId = objId;
            this.command = command;
            this.sequence = sequence;
            this.callback = callback;
            this.shipmentId = shipmentId;
        }

        @Override
        public void onSuccess(String result) {
            // The dispatcher is dismissed as soon as the GUID arrives, before either check has a
            // result.
            dispatcher.dismiss();;
            // BT is checked again here rather than reusing executeCommand's choice, since the
            // beacon may have become connectable while the server request ran. The BT wait uses
            // the command itself, not the GUID, with a 15000 timeout.
            if (isBtConnected(connection, objId)) {
                connection.service.waitForCommandResultAsync(command, 15000, new Cu1BtResultHandler(this));
            }
            else {
                // Set before the server call, so this handler's own onFinished, which follows
                // onSuccess, holds the finish back.
                confirmingOnServer = true;
                SelneRiaEngine.isObjOpened(
                        shipmentId,
                        result,
                        new Cu1ServerResultHandler(this));
            }
        }

        @Override
        public void onError(final int errorCode) {
            // The GUID request's error code reaches the callback unchanged; the finish comes
            // separately from onFinished.
            dispatcher.runOnUi(new Cu1ErrorTask(this, errorCode));
        }

        @Override
        public void onFinished() {
            // When the server check runs, its handler forwards the finish once the result is in.
            if (!confirmingOnServer) {
                // Reached after a GUID error or on the BT branch. On the BT branch this finish can
                // reach the callback before the BT result's onSuccess or onError does.
                callback.onFinished();
            }
        }
    }

    /**
     * Turns the isObjOpened answer into the final outcome. True passes the sequence to
     * runWithMessage and then succeeds; false becomes error -6 through this handler's own onError.
     * On the server branch, its onFinished is the one that finishes the callback.
     */
    private static class Cu1ServerResultHandler implements RequestCallback<Boolean> {

        final Cu1CommandHandler handler;

        Cu1ServerResultHandler(Cu1CommandHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onSuccess(Boolean success) {
            // success is unboxed, so only true leads to success. A false answer goes through
            // onError(-6), so server errors and a negative answer share one path.
            if(success)
                handler.dispatcher.runWithMessage(handler.sequence, new Cu1ServerSuccessTask(this));
            else onError(-6);

        }

        @Override
        public void onError(final int errorCode) {
            handler.dispatcher.runOnUi(new Cu1ServerErrorTask(this, errorCode));
        }

        @Override
        public void onFinished() {
            // Forwards the finish whatever the answer was.
            handler.callback.onFinished();
        }
    }

    /**
     * Handles the BT result awaited on the Cu1 handler's BT branch. Only Boolean.TRUE counts as
     * success; null and false both become -6 through the command handler's onError and then
     * Cu1ErrorTask.
     */
    private static class Cu1BtResultHandler implements BTCarControlService.ResultCallback {

        final Cu1CommandHandler handler;

        Cu1BtResultHandler(Cu1CommandHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(Boolean result) {
            if(result != null && result)
                handler.dispatcher.runWithMessage(handler.sequence, new Cu1BtSuccessTask(this));
            else handler.onError(-6);
        }
    }

    /**
     * Wraps callback.onError as a Callable, so the dispatcher's runOnUi decides where it runs. It
     * returns null because Callable<Void> needs a value.
     */
    private static class Cu1ErrorTask implements Callable<Void> {

        final Cu1CommandHandler handler;
        final int errorCode;

        Cu1ErrorTask (Cu1CommandHandler handler, int errorCode) {
            this.handler = handler;
            this.errorCode = errorCode;
        }

        @Override
        public Void call() {
            handler.callback.onError(errorCode);
            return null;
        }
    }

    /**
     * Run by runWithMessage after the sequence on the server branch. It calls onSuccess(null)
     * because the outcome carries no value.
     */
    private static class Cu1ServerSuccessTask implements Callable<Void> {

        final Cu1ServerResultHandler resultHandler;
        Cu1ServerSuccessTask(Cu1ServerResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public Void call() {
            resultHandler.handler.callback.onSuccess(null);
            return null;
        }
    }

    /**
     * Carries either the server's own error code or -6 for a false answer.
     */
    private static class Cu1ServerErrorTask implements Callable<Void> {

        final Cu1ServerResultHandler resultHandler;
        final int errorCode;

        Cu1ServerErrorTask(Cu1ServerResultHandler resultHandler, int errorCode) {
            this.resultHandler = resultHandler;
            this.errorCode = errorCode;
        }

        @Override
        public Void call() {
            resultHandler.handler.callback.onError(errorCode);
            return null;
        }
    }

    /**
     * Success task for the BT branch. It reaches the callback through two links: the result
     * handler, then the command handler.
     */
    private static class Cu1BtSuccessTask implements Callable<Void> {

        final Cu1BtResultHandler resultHandler;

        Cu1BtSuccessTask(Cu1BtResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public Void call() {
            resultHandler.handler.callback.onSuccess(null);
            return null;
        }
    }

    /**
     * Same flow as the CU1 family, but for a GUID from getOpenObjGuid: commands that start with CU
     * but not with CU1. Each family has its own classes, so a change to one does not reach the
     * other.
     */
    private static class CuCommandHandler implements RequestCallback<String> {

        final CallbackDispatcher dispatcher;
        final CarServiceConnection connection;
        final int objId;
        final String command;
        final CharSequence sequence;
        final ActionCallback callback;
        final int shipmentId;
        /**
         * Set on the server branch only; it keeps onFinished from finishing the callback before
         * CuServerResultHandler does.
         */
        boolean confirmingOnServer = false;

        CuCommandHandler(CallbackDispatcher dispatcher, CarServiceConnection connection, int objId, String command, CharSequence sequence, ActionCallback callback, int shipmentId) {
            this.dispatcher = dispatcher;
            this.connection = connection;
            this.objId = objId;
            this.command = command;
            this.sequence = sequence;
            this.callback = callback;
            this.shipmentId = shipmentId;
        }

        @Override
        public void onSuccess(String result) {

            // Dismissed before either confirmation route starts, as in the CU1 handler.
            dispatcher.dismiss();
            if (isBtConnected(connection, objId)) {
                // The beacon is re-checked after the GUID arrives. The BT wait uses the command
                // and a 15000 timeout.
                connection.service.waitForCommandResultAsync(command, 15000, new CuBtResultHandler(this));
            }
            else {
                // Marks the server route before isObjOpened is called, so the finish waits for
                // CuServerResultHandler.
                confirmingOnServer = true;
                SelneRiaEngine.isObjOpened(
                        shipmentId,
                        result,
                        new CuServerResultHandler(this));
            }
        }

        @Override
        public void onError(final int errorCode) {
            // Errors of the GUID request reach the callback unchanged through CuErrorTask.
            dispatcher.runOnUi(new CuErrorTask(this, errorCode));
        }

        @Override
        public void onFinished() {
            // When the server check runs, its handler forwards the finish once the result is in.
            if (!confirmingOnServer) {
                callback.onFinished();
            }
        }
    }

    /**
     * Confirms through isObjOpened on the CU route. True passes the sequence to runWithMessage and
     * then succeeds; false becomes -6 through onError.
     */
    private static class CuServerResultHandler implements RequestCallback<Boolean> {

        final CuCommandHandler handler;

        CuServerResultHandler(CuCommandHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onSuccess(Boolean success) {
            if(success)
                handler.dispatcher.runWithMessage(handler.sequence, new CuServerSuccessTask(this));
            else onError(-6);

        }

        @Override
        public void onError(final int errorCode) {
            handler.dispatcher.runOnUi(new CuServerErrorTask(this, errorCode));
        }

        @Override
        public void onFinished() {
            // The callback's finish on the server branch, forwarded for any answer.
            handler.callback.onFinished();
        }
    }

    /**
     * On the CU handler's BT branch, only TRUE is success. Null and false both map to -6 through
     * CuCommandHandler.onError, which hands it to CuErrorTask.
     */
    private static class CuBtResultHandler implements BTCarControlService.ResultCallback {

        final CuCommandHandler handler;

        CuBtResultHandler(CuCommandHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(Boolean result) {
            if(result != null && result)
                handler.dispatcher.runWithMessage(handler.sequence, new CuBtSuccessTask(this));
            else handler.onError(-6);
        }
    }

    /**
     * Runs callback.onError from the dispatcher's runOnUi; returns null to satisfy Callable<Void>.
     */
    private static class CuErrorTask implements Callable<Void> {

        final CuCommandHandler handler;
        final int errorCode;

        CuErrorTask (CuCommandHandler handler, int errorCode) {
            this.handler = handler;
            this.errorCode = errorCode;
        }

        @Override
        public Void call() {
            handler.callback.onError(errorCode);
            return null;
        }
    }

    /**
     * Server-confirmed success: onSuccess(null) after the sequence has gone through
     * runWithMessage.
     */
    private static class CuServerSuccessTask implements Callable<Void> {

        final CuServerResultHandler resultHandler;
        CuServerSuccessTask(CuServerResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public Void call() {
            resultHandler.handler.callback.onSuccess(null);
            return null;
        }
    }

    /**
     * Holds the server's error code or the -6 for a false answer.
     */
    private static class CuServerErrorTask implements Callable<Void> {

        final CuServerResultHandler resultHandler;
        final int errorCode;

        CuServerErrorTask(CuServerResultHandler resultHandler, int errorCode) {
            this.resultHandler = resultHandler;
            this.errorCode = errorCode;
        }

        @Override
        public Void call() {
            resultHandler.handler.callback.onError(errorCode);
            return null;
        }
    }

    /**
     * BT-confirmed success, reached through the result handler and then the command handler.
     */
    private static class CuBtSuccessTask implements Callable<Void> {

        final CuBtResultHandler resultHandler;

        CuBtSuccessTask(CuBtResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public Void call() {
            resultHandler.handler.callback.onSuccess(null);
            return null;
        }
    }

    /**
     * Handles the GUID from getCloseObjGuid for CL. Unlike the open handlers, its server branch
     * uses inline anonymous callbacks and asks isObjClosed. A server-confirmed close passes null
     * instead of the sequence to runWithMessage; a BT-confirmed one passes the sequence.
     */
    private static class CloseCommandHandler implements RequestCallback<String> {

        final CallbackDispatcher dispatcher;
        final CarServiceConnection connection;
        final int objId;
        final String command;
        final CharSequence sequence;
        final ActionCallback callback;
        final int shipmentId;
        boolean confirmingOnServer = false;

        CloseCommandHandler(CallbackDispatcher dispatcher, CarServiceConnection connection, int objId, String command, CharSequence sequence, ActionCallback callback, int shipmentId) {
            this.dispatcher = dispatcher;
            this.connection = connection;
            this.objId = objId;
            this.command = command;
            this.sequence = sequence;
            this.callback = callback;
            this.shipmentId = shipmentId;
        }

        @Override
        public void onSuccess(String result) {
            dispatcher.dismiss();
            if (isBtConnected(connection, objId)) {
                connection.service.waitForCommandResultAsync(command, 15000, new CloseBtResultHandler(this));
            }
            else {
                // Marks the server route, so this handler's onFinished defers to the inline
                // callback's onFinished.
                confirmingOnServer = true;
                // The GUID from the close request is what isObjClosed checks.
                SelneRiaEngine.isObjClosed(
                        shipmentId,
                        result,
                        new RequestCallback<Boolean>() {

                            @Override
                            public void onSuccess(Boolean success) {
                                // runWithMessage gets null here, so no sequence goes with a
                                // server-confirmed close. A false answer becomes -6 through the
                                // onError below.
                                if (success)
                                    dispatcher.runWithMessage(null, new Callable<Void>() {

                                        @Override
                                        public Void call() {
                                            callback.onSuccess(null);
                                            return null;
                                        }
                                    });
                                else onError(-6);
                            }

                            @Override
                            public void onError(final int errorCode) {
                                // Both the server's error code and the -6 from a false answer
                                // arrive here.
                                dispatcher.runOnUi(new Callable<Void>() {

                                    @Override
                                    public Void call() {
                                        callback.onError(errorCode);
                                        return null;
                                    }
                                });
                            }

                            @Override
                            public void onFinished() {
                                // The server confirmed the lock: the objects' data is reloaded.
                                AppContext.getInstance().refreshObjects();
                                // The object refresh is started before the caller's finish is
                                // called.
                                callback.onFinished();
                            }
                        });
            }
        }

        @Override
        public void onError(final int errorCode) {
            // Errors of the GUID request reach the callback unchanged.
            dispatcher.runOnUi(new Callable<Void>() {

                @Override
                public Void call() {
                    callback.onError(errorCode);
                    return null;
                }
            });
        }

        @Override
        public void onFinished() {
            // When the server check runs, its handler forwards the finish once the result is in.
            if (!confirmingOnServer) {
                callback.onFinished();
            }
        }
    }

    /**
     * BT branch for CL: only TRUE is success and passes the sequence; null or false becomes -6
     * through the close handler's onError.
     */
    private static class CloseBtResultHandler implements BTCarControlService.ResultCallback {

        final CloseCommandHandler handler;

        CloseBtResultHandler(CloseCommandHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(Boolean result) {
            if (result != null && result)
                handler.dispatcher.runWithMessage(handler.sequence, new CloseBtSuccessTask(this));
            else handler.onError(-6);
        }
    }

    /**
     * Success task for a BT-confirmed close. No object refresh happens on this branch; that
     * happens only in the server check's onFinished.
     */
    private static class CloseBtSuccessTask implements Callable<Void> {

        final CloseBtResultHandler resultHandler;

        CloseBtSuccessTask(CloseBtResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public Void call() {
            resultHandler.handler.callback.onSuccess(null);
            return null;
        }
    }

    /**
     * Handles the GUID from getStarterLockOffGuid for the command "2". Its server branch asks
     * isStarterLockOff with inline callbacks. Like the close handler, it passes null to
     * runWithMessage on a server success, but it does not refresh objects.
     */
    private static class StarterLockCommandHandler implements RequestCallback<String> {

        final CallbackDispatcher dispatcher;
        final CarServiceConnection connection;
        final int objId;
        final String command;
        final CharSequence sequence;
        final ActionCallback callback;
        final int shipmentId;
        boolean confirmingOnServer = false;

        StarterLockCommandHandler(CallbackDispatcher dispatcher, CarServiceConnection connection, int objId, String command, CharSequence sequence, ActionCallback callback, int shipmentId) {
            this.dispatcher = dispatcher;
            this.connection = connection;
            this.objId = objId;
            this.command = command;
            this.sequence = sequence;
            this.callback = callback;
            this.shipmentId = shipmentId;
        }

        @Override
        public void onSuccess(String result) {
            dispatcher.dismiss();
            if (isBtConnected(connection, objId)) {
                connection.service.waitForCommandResultAsync(command, 15000, new StarterLockBtResultHandler(this));
            }
            else {
                confirmingOnServer = true;
                // The state is checked against the GUID of the starter-lock request.
                SelneRiaEngine.isStarterLockOff(
                        shipmentId,
                        result,
                        new RequestCallback<Boolean>() {

                            @Override
                            public void onSuccess(Boolean success) {
                                // A false answer is treated as error -6, as on the other routes.
                                if (success)
                                    dispatcher.runWithMessage(null, new Callable<Void>() {

                                        @Override
                                        public Void call() {
                                            callback.onSuccess(null);
                                            return null;
                                        }
                                    });
                                else onError(-6);
                            }

                            @Override
                            public void onError(final int errorCode) {
                                dispatcher.runOnUi(new Callable<Void>() {

                                    @Override
                                    public Void call() {
                                        callback.onError(errorCode);
                                        return null;
                                    }
                                });
                            }

                            @Override
                            public void onFinished() {
                                // On the server branch, this is the finish that reaches the
                                // callback.
                                callback.onFinished();
                            }
                        });
            }
        }

        @Override
        public void onError(final int errorCode) {
            dispatcher.runOnUi(new Callable<Void>() {

                @Override
                public Void call() {
                    callback.onError(errorCode);
                    return null;
                }
            });
        }

        @Override
        public void onFinished() {
            // When the server check runs, its handler forwards the finish once the result is in.
            if (!confirmingOnServer) {
                callback.onFinished();
            }
        }
    }

    /**
     * BT branch for "2": only TRUE is success and passes the sequence; null or false becomes -6.
     */
    private static class StarterLockBtResultHandler implements BTCarControlService.ResultCallback {

        final StarterLockCommandHandler handler;

        StarterLockBtResultHandler(StarterLockCommandHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResult(Boolean result) {
            if (result != null && result)
                handler.dispatcher.runWithMessage(handler.sequence, new StarterLockBtSuccessTask(this));
            else handler.onError(-6);
        }
    }

    /**
     * Final success for a BT-confirmed starter lock.
     */
    private static class StarterLockBtSuccessTask implements Callable<Void> {

        final StarterLockBtResultHandler resultHandler;

        StarterLockBtSuccessTask(StarterLockBtResultHandler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public Void call() {
            resultHandler.handler.callback.onSuccess(null);
            return null;
        }
    }

    /**
     * Server route for a command: requests a GUID and hands the answer to the handler matching the
     * command string. The medium is set to Internet first, even when the chosen handler later
     * waits on BT. CU1 is tested before CU because every CU1 string also starts with CU.
     */
    private static void dispatchCommand(final CarServiceConnection connection, final int objId, int shipmentId, final String command, final CallbackDispatcher dispatcher, final CharSequence sequence, final ActionCallback callback) {
        callback.setMedium(ObjActionExecutedParams.Mediums.Internet);
        // "CU1" and "CU" match with any parameters after them. Any string not listed (a coffee
        // request) has no server route and is reported as a failed send.
        if(command.startsWith("CU1")) {
            // openObject builds "CU" plus commandParams, so params beginning with 1 ("CU" + "1" =
            // "CU1") take this route with getOpenLocksGuid rather than the CU one.
            SelneRiaEngine.getOpenLocksGuid(shipmentId, new Cu1CommandHandler(dispatcher, connection, objId, command, sequence, callback, shipmentId));
        }
        else if(command.startsWith("CU")) {
            SelneRiaEngine.getOpenObjGuid(shipmentId, new CuCommandHandler(dispatcher, connection, objId, command, sequence, callback, shipmentId));
        }
        else if(command.equals("2")) {
            // Only the exact string "2" matches, and openStarterLock is its only sender here.
            SelneRiaEngine.getStarterLockOffGuid(shipmentId, new StarterLockCommandHandler(dispatcher, connection, objId, command, sequence, callback, shipmentId));
        }
        else if(command.equals("CL")) {
            // Only the exact string "CL", as sent by closeObject.
            SelneRiaEngine.getCloseObjGuid(shipmentId, new CloseCommandHandler(dispatcher, connection, objId, command, sequence, callback, shipmentId));
        }
        else if(command.equals("OpenBattery") ||
                command.equals("BeepOn") ||
                command.equals("BeepOff")) {
            // OpenBattery, BeepOn and BeepOff share one generic GUID request, and no confirmation
            // check follows it.
            SelneRiaEngine.getObjCommandGuid(shipmentId, command, new RequestCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // A non-null GUID runs the sequence message and then reports success.
                    // A null GUID is reported as -1.
                    if(result != null) {
                        dispatcher.runWithMessage(sequence, new Callable<Void>() {

                            @Override
                            public Void call() {
                                callback.onSuccess(null);
                                return null;
                            }
                        });
                    }
                    else dispatcher.runOnUi(new Callable<Void>() {

                        @Override
                        public Void call() {
                            callback.onError(-1);
                            return null;
                        }
                    });
                }

                @Override
                public void onError(final int errorCode) {
                    dispatcher.runOnUi(new Callable<Void>() {

                        @Override
                        public Void call() {
                            callback.onError(errorCode);
                            return null;
                        }
                    });
                }

                @Override
                public void onFinished() {

                    // The finish follows the GUID request directly, since no second request is
                    // made on this route.
                    callback.onFinished();
                }
            });
        }
        else {
            // The unmatched case calls onError(-105) and onFinished in one task, because no
            // request is made that could finish it later.
            dispatcher.runOnUi(new Callable<Void>() {

                @Override
                public Void call() {
                    callback.onError(-105);
                    callback.onFinished();
                    return null;
                }
            });
        }
    }

    /**
     * Sends CL through sendCommand, so BT, retries and the server route all apply, and reports the
     * close as Actions.Close. data is dereferenced for the log first, so it must not be null.
     */
    public static void closeObject(Activity activity,
            final CarServiceConnection connection,
            final int shipmentId,
            final ClientObjDataExtended data,
            CharSequence sequence,
            boolean showProgressLayer,
            boolean cancelable,
            boolean cancelDelayed,
            RequestEngine.Callback<Void> callback) {

        InfoLogger.logInfo("closeObj " + data.ObjName);
        sendCommand(activity, CommandType.DeviceCommand, shipmentId,
                connection,
                "CL",
                data,
                sequence,
                showProgressLayer,
                cancelable,
                cancelDelayed,
                new ActionCallback(activity, data.ObjId, shipmentId, Actions.Close, callback));
    }

    /**
     * Chooses the route by object kind, in order: TTLock, coffee machine, IOT, then any other
     * device. Only the last two use commandParams, and a null value adds nothing: "CU" + null
     * gives "CU", while "CU" + "5" gives "CU5".
     */
    public static void openObject(
            Activity activity,            
            final CarServiceConnection connection,
            final int shipmentId,
            final ClientObjDataExtended data,
            CharSequence sequence,
            boolean showProgressLayer,
            boolean cancelable,
            boolean cancelDelayed,
            RequestEngine.Callback<Void> callback,
            String commandParams) {

        InfoLogger.logInfo("openObj " + data.ObjName);
        if(data.isTTLock()) {
        	// TTLocks ignore connection, showProgressLayer and cancelable: true and false are
        	// passed instead, and only cancelDelayed comes from the caller.
        	openTtLock(activity,            
                    shipmentId,
                    data,
                    sequence,
                    true,
                    false,
                    cancelDelayed,
                    new ActionCallback(activity, data.ObjId, shipmentId, Actions.Open, callback));
        }
        else if(data.isCoffeeMachine()) {
            // The request is a JSON string built for the current user with fixed Americano
            // settings. It is sent as a CoffeeMachineCommand through the same BT-first path as
            // other devices and reported as MakeCoffee.
            String coffeeRequestJson = CoffeeHelper.GetMakeCoffeeRequestJson(SelneRiaEngine.getCurrentUser().UserId,
                0,
                CoffeeType.Americano,
                CoffeeHelper.GetAmericanoParams(true, 10, 10, 10, 10, 10));
            sendCommand(activity,
                CommandType.CoffeeMachineCommand,
                shipmentId,
                connection,
                coffeeRequestJson,
                data,
                sequence,
                showProgressLayer,
                cancelable,
                cancelDelayed,
                new ActionCallback(activity, data.ObjId, shipmentId, Actions.MakeCoffee, callback));
        }
        else if(data.isIOT()) {
            // IOT objects skip executeCommand: sendOpenCommand goes straight to the server route
            // with no BT attempt and no retries. The CU handler can still wait on a BT result if
            // the beacon is connectable once the GUID arrives.
            sendOpenCommand(
                    activity,                    
                    connection,
                    shipmentId,
                    data,
                    sequence,
                    showProgressLayer,
                    cancelable,
                    cancelDelayed,
                    callback,
                    "CU" + (commandParams != null ? commandParams : ""));
        }
        else {
            // Other devices go BT-first through sendCommand and are reported as Actions.Open.
            sendCommand(activity,
                    CommandType.DeviceCommand,
                    shipmentId,
                    connection,
                    "CU" + (commandParams != null ? commandParams : ""),
                    data,
                    sequence,
                    showProgressLayer,
                    cancelable,
                    cancelDelayed,
                    new ActionCallback(activity, data.ObjId, shipmentId, Actions.Open, callback));
        }
    }

    /**
     * Same kind order as openObject, but without a coffee branch. Only a device that is neither
     * TTLock, beacon relay nor IOT gets the CU1 prefix and is reported as OpenLocksAndStarterLock.
     * Beacon relays and IOT objects get plain "CU" plus commandParams.
     */
    public static void openObjectWithStarterLock(Activity activity,
            final CarServiceConnection connection,
            final int shipmentId,
            final ClientObjDataExtended data,
            CharSequence sequence,
            boolean showProgressLayer,
            boolean cancelable,
            boolean cancelDelayed,
            RequestEngine.Callback<Void> callback,
            String commandParams) {

        InfoLogger.logInfo("openObjWithStarterLock " + data.ObjName);
        if(data.isTTLock()) {
        	// Same TTLock call as in openObject, with the caller's showProgressLayer and
        	// cancelable replaced.
        	openTtLock(activity,            
                    shipmentId,
                    data,
                    sequence,
                    true,
                    false,
                    cancelDelayed,
                    new ActionCallback(activity, data.ObjId, shipmentId, Actions.Open, callback));        	
        }
        else {
            if(data.isBeaconRelay()) {       	        
                // Beacon relays take the BT-first CU path and are reported as Actions.Open.
                sendCommand(activity,
                        CommandType.DeviceCommand,
                        shipmentId,
                        connection,
                        "CU" + (commandParams != null ? commandParams : ""),
                        data,
                        sequence,
                        showProgressLayer,
                        cancelable,
                        cancelDelayed,
                        new ActionCallback(activity, data.ObjId, shipmentId, Actions.Open, callback));
            }
            else {
                if(data.isIOT()) {
                    // IOT objects go straight to the server route; sendOpenCommand reports them as
                    // Actions.Open.
                    sendOpenCommand(
                            activity,                    
                            connection,
                            shipmentId,
                            data,
                            sequence,
                            showProgressLayer,
                            cancelable,
                            cancelDelayed,
                            callback,
                            "CU" + (commandParams != null ? commandParams : ""));
                }
                else {
                    // "CU1" plus params goes BT-first. On the server route the CU1 check matches
                    // it, for example "CU1" + null gives "CU1".
                    sendCommand(activity,
                            CommandType.DeviceCommand,
                            shipmentId,
                            connection,
                            "CU1" + (commandParams != null ? commandParams : ""),
                            data,
                            sequence,
                            showProgressLayer,
                            cancelable,
                            cancelDelayed,
                            new ActionCallback(activity, data.ObjId, shipmentId, Actions.OpenLocksAndStarterLock, callback));
                }
            }
        }
    }

    /**
     * TTLocks and beacon relays send nothing. The callback gets onSuccess and onFinished at once,
     * on the caller's thread, and nothing is reported to SelneRiaEngine. With a null callback the
     * call does nothing for them.
     */
    public static void openStarterLock(Activity activity,
            final CarServiceConnection connection,
            final int shipmentId,
            final ClientObjDataExtended data,
            CharSequence sequence,
            boolean showProgressLayer,
            boolean cancelable,
            boolean cancelDelayed,
            RequestEngine.Callback<Void> callback) {

        InfoLogger.logInfo("openStarterLock " + data.ObjName);
        if(data.isTTLock() || data.isBeaconRelay()) {

            if(callback != null) {
                callback.onSuccess(null);
                callback.onFinished();
            }
        }
        else {
            // IOT objects send "2" through sendOpenCommand, which fixes the action, so the outcome
            // is reported as Actions.Open rather than OpenStarterLock.
            if(data.isIOT()) {
                sendOpenCommand(
                        activity,                    
                        connection,
                        shipmentId,
                        data,
                        sequence,
                        showProgressLayer,
                        cancelable,
                        cancelDelayed,
                        callback,
                        "2");
            }
            else {
                // Other devices send "2" BT-first and are reported as OpenStarterLock.
                sendCommand(activity,
                        CommandType.DeviceCommand,
                        shipmentId,
                        connection,
                        "2",
                        data,
                        sequence,
                        showProgressLayer,
                        cancelable,
                        cancelDelayed,
                        new ActionCallback(activity, data.ObjId, shipmentId, Actions.OpenStarterLock, callback));
            }
        }
    }

    /**
     * BT-first sender: it starts a new CallbackDispatcher keyed by data and command and records it
     * as commandSender. Once started, it pauses 100 and then gives executeCommand 5 retries. The
     * caller builds the ActionCallback before this runs.
     */
    private static void sendCommand(
            final Activity activity,
            final CommandType commandType,
            final int shipmentId,
            final CarServiceConnection connection,
            final String command,
            final ClientObjDataExtended data,
            final CharSequence sequence,
            boolean showProgressLayer,
            boolean cancelable,
            boolean cancelDelayed,
            final ActionCallback callback) {

        final CallbackDispatcher sender = new CallbackDispatcher(activity);
        // Replaces commandSender even while a previous dispatcher is still active;
        // isCommandSenderBusy then looks at this one only.
        commandSender = sender;
        sender.start(data, command, new Callable<Void>() {
            
            @Override
            public Void call() {

                sender.pause(100);
                // Five retries allow up to five 3000 ms waits, about 15 s, while the BT service
                // stays a GattClient with no network.
                executeCommand(commandType, data.getObjId(), shipmentId, connection, command, sequence, 5, sender, callback);
                return null;
            }
        }, showProgressLayer, cancelable, cancelDelayed);
    }

    /**
     * Server-only sender: it skips executeCommand, so there is no BT attempt and no retry, and its
     * dispatcher is not recorded in commandSender. It reports Actions.Open for every command it
     * sends, including "2" and "OpenBattery".
     */
    private static void sendOpenCommand(
            final Activity activity,
            final CarServiceConnection connection,
            final int shipmentId,
            final ClientObjDataExtended data,
            CharSequence sequence,
            boolean showProgressLayer,
            boolean cancelable,
            boolean cancelDelayed,
            RequestEngine.Callback<Void> callback,
            final String command) {

        final CallbackDispatcher dispatcher = new CallbackDispatcher(activity);
        dispatcher.start(data, command, new Callable<Void>() {
            
            @Override
            public Void call() {

                dispatcher.pause(100);
                // The callback is created after the pause, so its elapsed time does not include
                // the dispatcher's start.
                dispatchCommand(connection, data.ObjId, shipmentId, command, dispatcher, sequence, new ActionCallback(activity, data.ObjId, shipmentId, Actions.Open, callback));
                return null;
            }
        }, showProgressLayer, cancelable, cancelDelayed);
    }

    /**
     * Picks the route for each attempt in a fixed order. A connectable beacon means BT. Otherwise
     * a GattClient state with retries left means another try after 3000 ms. Otherwise an available
     * network means the server route, and failing that, the offline error. Each attempt re-reads
     * the BT state and the network, so a later attempt can take a different branch.
     */
    private static void executeCommand(final CommandType commandType, final int objId, final int shipmentId, final CarServiceConnection connection, final String command, final CharSequence sequence, final int retries, final CallbackDispatcher dispatcher, final ActionCallback callback) {

        // A null connection or service rules out both the BT branch and the retry branch, leaving
        // the network route or the offline error.
        final BTCarControlService btService = connection != null ? connection.service : null;
        if(btService != null && btService.isBeaconConnectable(objId)) {

            log.info("Execute command with BT: " + command);
            // Sends over BT with a 15000 timeout and the caller's command type. Unlike the server
            // route, no GUID or confirmation is involved.
            btService.connectAndSendCommand(objId, command, 15000, commandType, false, new BTCarControlService.ResultCallback() {

                @Override
                public void onResult(Boolean success) {

                    // Three outcomes: null becomes -9, true is success, false is -105. Each sets
                    // BT as the medium and finishes the callback in the same task.
                    if (success == null) {

                        dispatcher.runOnUi(new Callable<Void>() {

                            @Override
                            public Void call() {
                                callback.setMedium(Mediums.BT);
                                callback.onError(-9);
                                callback.onFinished();
                                return null;
                            }
                        });
                    }
                    else if (success) {

                        // Success passes the sequence to runWithMessageDelayed with a 50 delay;
                        // the two failures use runOnUi without a message.
                        dispatcher.runWithMessageDelayed(sequence, new Callable<Void>() {

                            @Override
                            public Void call() {
                                
                                callback.setMedium(Mediums.BT);
                                callback.onSuccess(null);
                                callback.onFinished();
                                return null;
                            }
                        }, 50);
                    }
                    else {

                        dispatcher.runOnUi(new Callable<Void>() {

                            @Override
                            public Void call() {

                                callback.setMedium(Mediums.BT);
                                callback.onError(-105);
                                callback.onFinished();
                                return null;
                            }
                        });
                    }
                }
            }, null);
        }
        else if(btService != null && btService.getState() == ServiceState.GattClient && retries > 0) {

            // Retry later; once the network is available the next attempt is the last one.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // The Handler is bound to the Looper of the thread running this attempt, so
                    // the retry runs there. With retries 5 and no network, later attempts get 4,
                    // 3, 2, 1 and 0. At 0 this branch is skipped, and the offline branch gives -9
                    // if the state is still GattClient. Once the network is up, the next attempt
                    // gets 0 and goes BT if the beacon is connectable, otherwise to the server.
                    executeCommand(commandType, objId, shipmentId, connection, command, sequence, NetworkMonitor.isNetworkAvailable(dispatcher.getContext()) ? 0 : retries-1, dispatcher, callback);
                }
            }, 3000);
        }
        else if(NetworkMonitor.isNetworkAvailable(dispatcher.getContext())) {

            log.info("Execute command with internet: " + command);
            // dispatchCommand sets the medium to Internet itself.
            dispatchCommand(connection, objId, shipmentId, command, dispatcher, sequence, callback);
        }
        else {

            log.error("Command execution failed due to no internet nor bt");
            final BTCarControlService service = btService;
            dispatcher.runOnUi(new Callable<Void>() {

                @Override
                public Void call() {

                    callback.setMedium(Mediums.Unknown);
                    // The state is read again inside the task: still GattClient gives -9, while
                    // another state or no service gives -4.
                    callback.onError(service != null && service.getState() == ServiceState.GattClient ? -9 : -4);
                    callback.onFinished();
                    return null;
                }
            });
        }
    }

    protected static boolean isBtConnected(CarServiceConnection connection, int objId) {

        // The same beacon check as in executeCommand, but null-safe. The handlers call it after
        // the GUID arrives to choose between a BT wait and a server check.
        return connection != null && connection.service != null && connection.service.isBeaconConnectable(objId);
    }

    public static boolean isCommandSenderBusy() {

        // Reflects only the most recent dispatcher from sendCommand or openTtLock, and is false
        // before any such send.
        return commandSender != null && commandSender.isActive();
    }

    /**
     * Always the server route, with the progress layer shown and cancelable set. It is reported as
     * Actions.Open.
     */
    public static void openBatteryCover(Activity activity,
            final CarServiceConnection connection,
            final int shipmentId,
            final ClientObjDataExtended data,
            CharSequence sequence,
            RequestEngine.Callback<Void> callback) {

        InfoLogger.logInfo("openBatteryCover " + data.ObjName);
        // "OpenBattery" is one of the three strings that dispatchCommand sends through
        // getObjCommandGuid.
        sendOpenCommand(
                activity,                
                connection,
                shipmentId,
                data,
                sequence,
                true,
                true,
                false,
                callback,
                "OpenBattery");
    }

    /**
     * No command string reaches executeCommand or dispatchCommand on this path. Once the
     * dispatcher has started and paused 100, UnlockManager.startUnlock receives the dispatcher,
     * the sequence and the callback. The dispatcher is keyed by the fixed name TTLOCK_OPEN and
     * recorded as commandSender.
     */
    private static void openTtLock(Activity activity,
            final int shipmentId,
            final ClientObjDataExtended data,
            final CharSequence sequence,
            boolean showProgressLayer,
            boolean cancelable,
            boolean cancelDelayed,
            final ActionCallback callback) {

        InfoLogger.logInfo("openTTLock " + data.ObjName);

        // Set before the dispatcher starts, so any outcome UnlockManager delivers is reported as
        // BT.
        callback.setMedium(Mediums.BT);

        final CallbackDispatcher sender = new CallbackDispatcher(activity);
        commandSender = sender;
        sender.start(data, "TTLOCK_OPEN", new Callable<Void>() {
            
            @Override
            public Void call() {

                sender.pause(100);
                UnlockManager.startUnlock(data, sequence, sender, callback);
                return null;
            }
        }, showProgressLayer, cancelable, cancelDelayed);
    }

}
