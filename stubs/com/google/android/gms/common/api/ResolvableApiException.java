// Stand-in for Google Play services (ResolvableApiException): a failure the user can fix on a settings screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {
    private final Intent resolution;

    public ResolvableApiException(Status status, Intent resolution) {
        super(status);
        this.resolution = resolution;
    }

    /** Opens the screen that resolves the failure; its result comes back to the activity under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null || resolution.resolveActivity(activity.getPackageManager()) == null) {
            throw new IntentSender.SendIntentException("no screen resolves " + getMessage());
        }
        activity.startActivityForResult(resolution, requestCode);
    }
}
