/*
 * Runs as a WorkManager job that uploads the application log, using a LoginModel passed in as JSON
 * under the "LOGIN_MODEL" input key. doWork decodes the model and hands it to sendLog. sendLog
 * first calls the engine's onFinished. If the request engine reports no session, it fetches config
 * data for the model's company and user, and logs in from the success callback. It then uploads
 * logs only when a session exists. The boolean that sendLog returns becomes a success or a retry
 * result, so a failed upload is scheduled again.
 */
package pl.cysavo.pda.android.alttaxishared.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.jvm.internal.Ref;

import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.log.Logger2;
import app.history.tasks.RequestEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.ConfigData;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

public final class SendApplicationLogWorker extends Worker {
    private final Logger logger = LoggerFactory.getLogger(SendApplicationLogWorker.class);

    public SendApplicationLogWorker(final Context appContext, final WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Returns true only when the upload success callback has set the flag before the return
     * statement reads it. Every other path gives false and so a retry, including a session still
     * missing after the login attempt.
     */
    private boolean sendLog(final LoginModel loginModel) {
        Logger2.info("SendApplicationLogWorker", "Sending log...");
        // A mutable holder lets the anonymous upload callback change the result, since it can only
        // capture effectively final locals.
        final Ref.BooleanRef sent = new Ref.BooleanRef();
        sent.element = false;

        SelneRiaEngine.onFinished();

        // When a session already exists, the login branch is skipped. The separate isLoggedIn
        // check below runs after this branch, so a login completed here lets the upload happen in
        // the same attempt.
        if (!RequestEngine.isLoggedIn()) {
            final SelneRiaUserData data = new SelneRiaUserData();
            // The user data is serialized to JSON and sent as the startup params' AdditionalData.
            // It marks the email as verified and copies the company string from the login model.
            data.UserEmailVerified = true;
            data.CompanyName = loginModel.CompanyString;
            final ComboStartupParams startupParams = new ComboStartupParams();
            startupParams.AdditionalData = JsonUtils.toJson(data);

            // Login
            SelneRiaEngine.fetchConfigDataSync(SelneRiaApplication.getApplication().getDomain(),
                    loginModel.CompanyString, loginModel.UserString, new RequestEngine.Callback<ConfigData>() {
                        @Override
                        public void onError(final int errorCode) {
                            logger.info("Error in getConfigDataSync; errorCode: " + errorCode);
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(final ConfigData configData) {
                            // Login uses the client web API address from the fetched config. The
                            // two false flags are passed on unchanged.
                            SelneRiaEngine.login(getApplicationContext(),
                                    loginModel,
                                    configData.getClientWebApiAddress(),
                                    startupParams,
                                    false,
                                    false);
                        }
                    });
        }

        if (RequestEngine.isLoggedIn()) {
            // Upload logs
            SelneRiaEngine.uploadLogs(true, "Nieprzechwycony wyj\u0105tek (wywa\u0142ka aplikacji)", new RequestEngine.Callback<Void>() {
                @Override
                public void onError(final int errorCode) {
                    logger.info("Error in application log sending; errorCode: " + errorCode);
                    Logger2.info("SendApplicationLogWorker", "Error in application log sending; errorCode: " + errorCode);
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(final Void result) {
                    logger.info("Application log was sent successfully");
                    Logger2.info("SendApplicationLogWorker", "Application log was sent successfully");
                    // Only this callback sets the flag. onError leaves it false, which makes
                    // doWork ask for a retry.
                    sent.element = true;
                }
            });

            return sent.element;
        } else
            return false;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Logger2.info("SendApplicationLogWorker", "doWork()");
        // The input must hold the JSON form of a LoginModel under this exact key.
        final LoginModel loginModel = JsonUtils.fromJson(getInputData().getString("LOGIN_MODEL"), LoginModel.class);
        // A false result becomes retry rather than failure, so WorkManager keeps rescheduling the
        // job under its backoff policy until an upload succeeds.
        return sendLog(loginModel) ? ListenableWorker.Result.success() : ListenableWorker.Result.retry();
    }
}
