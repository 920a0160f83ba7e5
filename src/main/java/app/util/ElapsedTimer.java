/*
 * Reports elapsed seconds to a listener at a fixed period, using a Handler bound to the looper of
 * the thread that built the timer. The start time comes from startTicking, and setStartDate can
 * move it. Each tick measures from that time, calls onTick and posts itself again. stop sets a
 * flag, removes every pending message on the handler and then calls onStopped.
 */
package app.util;

import android.os.Handler;

import java.util.Date;

public class ElapsedTimer {

    public interface TimerListener {
        void onTick(double elapsed);
        void onStopped();
    }

    private boolean running = false;
    private boolean stopped = false;
    private Date startDate;

    Handler handler = new Handler();

    private long periodMillis;
    private TimerListener listener;

    public ElapsedTimer(long periodMillis, TimerListener listener) {
        this.periodMillis = periodMillis;
        this.listener = listener;
    }

    Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // The flag is never cleared, so after stop this task returns without ticking, even if
            // startTicking is called again.
            if(stopped) {
                return;
            }
            // Minutes are turned into seconds, so 1.5 minutes since the start is reported as 90.0.
            double diff = DateUtils.diffInMinutesFloat(DateUtils.now(), startDate);
            listener.onTick(diff * 60);
            handler.postDelayed(this, periodMillis);
        }
    };

    public static ElapsedTimer start(long periodMillis, TimerListener listener) {
        ElapsedTimer timer = new ElapsedTimer(periodMillis, listener);
        timer.startTicking();
        return timer;
    }

    public void startTicking() {
        startDate = DateUtils.now();
        handler.postDelayed(tickTask, periodMillis);
        running = true;
    }

    public void stop() {
        stopped = true;
        running = false;
        handler.removeCallbacksAndMessages(null);
        listener.onStopped();
    }

    public boolean isRunning() {
        return running;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

}
