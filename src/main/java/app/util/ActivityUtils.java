/*
 * Static helpers that finish an activity, with finishAfterTransition from Lollipop on, or move its
 * whole task to the background.
 */
package app.util;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import pl.cysavo.pda.android.shared.activities.BaseActivity;

public class ActivityUtils {

    public static void finishActivity(BaseActivity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            context.finishAfterTransition();
        else
            context.finish();
    }

    public static void moveTaskToBack(AppCompatActivity context) {
        context.moveTaskToBack(true);
    }
}
