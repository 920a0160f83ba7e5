/*
 * Singleton that reports exceptions as long Toasts, posted through a Handler bound to the thread
 * that first called getInstance, so callers on any thread get the Toast on that thread. The int
 * code is used as a string resource id for the Toast text. handleException logs and passes false
 * to NetworkMonitor.setEnabled. It then shows connection and unknown-host failures itself, and
 * sends every other exception to showErrorToast, which logs it a second time.
 */
package app.error;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.UnknownHostException;

import app.log.Logger2;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

public class ErrorHandler implements pl.garbevio.m.comboclientmobile.engine.ErrorHandler {

    private static ErrorHandler instance = null;
    private Context context = null;
    private Handler handler = null;

    private ErrorHandler(Context context) {
        this.context = context;
        handler = new Handler();
    }

    /**
     * Only the first context passed is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized ErrorHandler getInstance(Context context) {
        if (instance == null)
            instance = new ErrorHandler(context);
        return instance;
    }

    @Override
    public void handleException(final Exception ex, final int code) {
        NetworkMonitor.setEnabled(false);
        Logger2.error("ExceptionHandler", ex.toString());

        if (ex instanceof ConnectException || ex instanceof UnknownHostException) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, code, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            showErrorToast(ex, code);
        }
    }

    @Override
    public void showErrorToast(final Exception ex, final int code) {
        Logger2.error("ExceptionHandler", ex.toString());
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, code, Toast.LENGTH_LONG).show();
            }
        });
    }
}
