package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.maps.PendingResult;

import java.util.HashMap;

public class ServiceStarter {
	/**
	 * One main-looper Handler per service class. Retries share it, so stopServiceSafe can cancel
	 * the ones still pending.
	 */
	private static HashMap<Class<?>, Handler> handlers = new HashMap<>();

	/**
	 * Starts service safely with or without intent extras
	 *
	 * @param context     context to start service from
	 * @param serviceType class type of the service to be started
	 * @param extras      optional extras to be added with the intent
	 * @param onStarted   optional callback when service is started
	 */
	public static void startServiceSafe(Context context, Class<?> serviceType, Bundle extras, PendingResult.Callback<Intent> onStarted) {
		Intent intent = new Intent(context, serviceType);
		if (extras != null) {
			intent.putExtras(extras);
		}

		// Below Android O the service starts at once and the callback runs immediately. From O on,
		// the start is deferred and retried.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			context.startService(intent);
			if (onStarted != null) onStarted.onResult(intent);
		} else {
			retryStartService(context, serviceType, intent, onStarted);
		}
	}

	/**
	 * Try to start service if app is in foreground
	 *
	 * @param context   context to start service from
	 * @param intent    Service intent
	 * @param onStarted callback when service is started
	 * @return true if service was started
	 */
	private static boolean tryStartService(Context context, Intent intent, PendingResult.Callback<Intent> onStarted) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Foreground state is judged from the first entry of the running process list only.
		ActivityManager.RunningAppProcessInfo appProcessInfo = activityManager.getRunningAppProcesses().get(0);
		// Lower importance values mean more important, so <= FOREGROUND means foreground.
		if (appProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND /* Still in foreground */) {
			context.startService(intent);
			if (onStarted != null) onStarted.onResult(intent);
			return true;
		}
		return false;
	}

	/**
	 * Stops service by clearing all running messages and invoking stopService after
	 *
	 * @param context     context to stop service from
	 * @param serviceType class type to be stopped
	 */
	public static void stopServiceSafe(Context context, Class<?> serviceType) {
		if (handlers.containsKey(serviceType)) {
			Handler h = handlers.get(serviceType);
			// Drops queued retries so none can start the service after the stop.
			h.removeCallbacksAndMessages(null);
		}
		context.stopService(new Intent(context, serviceType));
	}

	/**
	 * Repeat try to start service after certain amount of time
	 *
	 * @param context     context to start service from
	 * @param serviceType class type of the service, used as the handler key
	 * @param intent      service intent
	 * @param onStarted   callback after service is started
	 */
	private static void retryStartService(final Context context, final Class<?> serviceType, final Intent intent, final PendingResult.Callback<Intent> onStarted) {
		if (!handlers.containsKey(serviceType)) handlers.put(serviceType, new Handler(context.getMainLooper()));
		Handler h = handlers.get(serviceType);
		// Even the first attempt waits 300 ms. Retries repeat every 300 ms with no limit until the
		// app is in foreground or stopServiceSafe clears them.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!ServiceStarter.tryStartService(context, intent, onStarted)) {
					ServiceStarter.retryStartService(context, serviceType, intent, onStarted);
				}
			}
		}, 300);
	}
}
