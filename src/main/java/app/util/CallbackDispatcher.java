package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.Callable;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

/**
 * Runs one car command for an activity: start shows a progress layer over the screen and runs the
 * command on the main thread; the command's outcome comes back through runOnUi or runWithMessage,
 * which take the layer down and run the outcome on the main thread. The dispatcher is active from
 * start until an outcome has been run.
 */
public class CallbackDispatcher {

    private static Logger logger = LoggerFactory.getLogger(CallbackDispatcher.class);

    /**
     * With cancelDelayed the layer can be cancelled only after this time.
     */
    private static final long CANCEL_DELAY = 5000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private volatile boolean active;

    public CallbackDispatcher(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Shows the progress layer (when showProgressLayer is set) titled with the object's name, then
     * runs task. A cancelable layer can be dismissed with back; cancelDelayed allows that only
     * after CANCEL_DELAY. Cancelling hides the layer only; the command's outcome is still run.
     */
    public void start(ClientObjDataExtended data, String command, final Callable<Void> task,
                      boolean showProgressLayer, boolean cancelable, boolean cancelDelayed) {
        active = true;
        logger.info("start " + command + (data != null ? " for " + data.ObjName : ""));

        if (showProgressLayer && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            if (data != null)
                progressDialog.setTitle(data.ObjName);
            progressDialog.setMessage(activity.getString(R.string.obj_command_message));
            progressDialog.setCancelable(cancelable && !cancelDelayed);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            if (cancelable && cancelDelayed) {
                final ProgressDialog dialog = progressDialog;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setCancelable(true);
                    }
                }, CANCEL_DELAY);
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                call(task);
            }
        });
    }

    /**
     * Waits the given time on the calling thread, so the progress layer shows before the command
     * goes out.
     */
    public void pause(long millis) {
        SystemClock.sleep(millis);
    }

    /**
     * Takes the progress layer down; the dispatcher stays active until an outcome is run.
     */
    public void dismiss() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    /**
     * Ends the command and runs task on the main thread.
     */
    public void runOnUi(final Callable<Void> task) {
        runWithMessageDelayed(null, task, 0);
    }

    public void dispatch(Callable<Void> task) {
        runOnUi(task);
    }

    /**
     * Ends the command, shows message (when not null) and runs task (when not null) on the main
     * thread.
     */
    public void runWithMessage(CharSequence message, Callable<Void> task) {
        runWithMessageDelayed(message, task, 0);
    }

    public void runWithMessageDelayed(final CharSequence message, final Callable<Void> task, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                active = false;
                if (message != null && !activity.isFinishing())
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                if (task != null)
                    call(task);
            }
        }, delayMillis);
    }

    public void dispatchDelayed(CharSequence message, Callable<Void> task, long delayMillis) {
        runWithMessageDelayed(message, task, delayMillis);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !activity.isDestroyed())
                progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void call(Callable<Void> task) {
        try {
            task.call();
        } catch (Exception e) {
            logger.error("dispatched task failed: " + e);
            if (active)
                runWithMessage(null, null);
        }
    }
}
