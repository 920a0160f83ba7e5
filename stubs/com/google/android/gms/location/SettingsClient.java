// Stand-in for Google Play services location (SettingsClient): checks the device's location providers; when
// none is on, the failure can be resolved on the system's location settings screen.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The request's contents are ignored; whether the GPS or network provider is switched on
        // alone decides success.
        if (gps || network) {
            return Tasks.forResult(new LocationSettingsResponse(gps, network));
        }
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location is switched off"),
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
