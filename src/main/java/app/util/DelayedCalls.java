/*
 * Runs a callback once after a delay on the calling thread's Looper, which must exist when these
 * methods are called.
 */
package app.util;

import android.os.Handler;

public class DelayedCalls {
	public static Handler scheduleDelayed(final DelayedAction action, long delay) {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				action.delayedMethodToCall();
			}
		}, delay);
		// Returned so the caller can cancel the pending call with removeCallbacksAndMessages.
		return handler;
	}

	public static void scheduleCallback(final ValueCallback ok, long delay, final Object data) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ok.onValue(data);
			}
		}, delay);
	}

	public interface DelayedAction {
		public void delayedMethodToCall();
	}

	public interface ValueCallback {
		public void onValue(Object data);
	}
}
