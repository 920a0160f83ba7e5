package app.client.android.core.shared.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * Starts turn-by-turn navigation to a point in the navigation app the user has.
 */
public class NavigationHelper {

    /**
     * Google Maps navigation when it is installed, otherwise any app that shows a geo point. name
     * labels the point and may be null. Without such an app a toast says so.
     */
    public static void navigate(Context context, LatLng destination, String name) {
        if (destination == null)
            return;

        String coordinates = String.format(Locale.US, "%f,%f", destination.latitude, destination.longitude);
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + coordinates));
        navigation.setPackage("com.google.android.apps.maps");
        navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(navigation);
            return;
        } catch (ActivityNotFoundException e) {
            // no Google Maps, falls back to a geo point below
        }

        String label = name != null ? "(" + Uri.encode(name) + ")" : "";
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates + "?q=" + coordinates + label));
        geo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(geo);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.navigation_app_missing, Toast.LENGTH_SHORT).show();
        }
    }
}
