/*
 * Reads this app's own package info and returns its version code or version name as a string. If
 * the package lookup fails, the error is logged and "?" is returned.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class AppVersion {

    public static String getVersionCode(Context context) {
        String code = "?";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists only from API 28, so older devices read the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                code = "" + pInfo.getLongVersionCode();
            } else {
                code = "" + pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", "Error Package name not found ", e);
        }
        return code;
    }

    public static String getVersionName(Context context) {
        String name = "?";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest declares none, so this can return null rather
            // than "?".
            name = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", "Error Package name not found ", e);
        }
        return name;
    }

}
