package pl.cysavo.pda.android.shared.services.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Starts and stops the foreground data-sync services of a screen (ObjDataSyncActivity).
 */
public final class ServiceController {

    private ServiceController() {
    }

    public static void startService(Context context, Class<? extends Service> serviceClass, Bundle extras) {
        Intent intent = new Intent(context, serviceClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // Background start refused (app not in the foreground); the next resume starts it.
            Log.w("ServiceController", e.toString());
        }
    }

    public static void stopService(Context context, Class<? extends Service> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }
}
