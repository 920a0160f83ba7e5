/*
 * Adds the window flag that keeps the screen on while the activity is visible; clearKeepScreenOn
 * removes it again.
 */
package app.util;

import android.view.WindowManager;

public class ScreenFlags {

	public static void keepScreenOn(androidx.appcompat.app.AppCompatActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public static void clearKeepScreenOn(androidx.appcompat.app.AppCompatActivity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
