/*
 * Base activity that, when a subclass requires location, checks location permissions and the
 * device's location settings. It then streams fused-provider fixes into lastLocation and the data
 * view model's location value. The lifecycle drives it: setupContent builds the request and
 * callback and asks for permissions, onResume runs the settings check and starts updates, and
 * onPause stops them. Once a settings-resolution dialog returns through onActivityResult, later
 * resumes skip the check, and the saved-state bundle carries that choice across recreation.
 * Separately, a Google API client is built from the subclass's API list and connected between
 * onStart and onStop.
 */
package pl.cysavo.pda.android.shared.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DialogUtils;

public abstract class LocationActivity extends ObjDataSyncActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Built only when getApiList returns a non-empty list; otherwise it stays null and hasApis
     * keeps onStart and onStop from touching it.
     */
    private GoogleApiClient apiClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;
    private Location lastLocation;
    /**
     * True until the settings-resolution dialog returns, after which resumes start updates without
     * checking settings again; saved and restored under CHECK_LOCATION_SETTINGS_KEY.
     */
    private boolean checkLocationSettings = true;
    /**
     * Guards against registering the callback twice, for example when onResume and a permission
     * result both reach startLocationUpdates.
     */
    private boolean requestingUpdates = false;

    /**
     * Does nothing unless both location permissions are held. A successful settings check starts
     * updates. A resolvable failure opens the system dialog under request code 3456, whose answer
     * arrives in onActivityResult. Any other failure leaves updates unstarted until the next call.
     */
    private void checkLocationSettingsAndStartRequest(boolean checkLocationSettings) {
        logger.info("checkLocationSettingsAndStartRequest, checkLocationSettings=" + checkLocationSettings);

        if (hasLocationPermission()) {
            if (!checkLocationSettings) {
                startLocationUpdates(locationRequest);
            } else {
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .setAlwaysShow(true)
                        .addLocationRequest(locationRequest);

                SettingsClient client = LocationServices.getSettingsClient(this);
                Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
                // These listeners are bound to the activity, so the Tasks API drops them when the
                // activity stops.
                task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        startLocationUpdates(locationRequest);
                    }
                });
                task.addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        if (e instanceof ResolvableApiException) {
                            try {
                                logger.error("checkLocationSettingsAndStartRequest, onFailure, exception: " + e.toString());
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                // 3456 must match the code tested in onActivityResult, or the
                                // dialog's answer falls through to the superclass.
                                resolvable.startResolutionForResult(LocationActivity.this, 3456);
                            } catch (IntentSender.SendIntentException sendEx) {
                                logger.error(sendEx.toString());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Treats both a null and an empty list as having no APIs.
     */
    private boolean hasApis() {
        return getApiList() != null && getApiList().size() > 0;
    }

    private void startLocationUpdates(final LocationRequest request) {
        if (requestingUpdates) {
            return;
        }

        // Set before the asynchronous lookup so a second call made while it is pending returns
        // early.
        requestingUpdates = true;

        // The cached location is delivered first, so a position exists before the first fresh fix.
        // Updates are requested only after this lookup succeeds, and only if not stopped meanwhile.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {

            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    onLocationChanged(location);
                }

                // Re-checked because stopLocationUpdates may have run while the lookup was
                // pending; without this check, updates would resume after onPause.
                if (requestingUpdates) {
                    fusedLocationClient.requestLocationUpdates(request, locationCallback, null /* Looper */);
                }
            }
        });
    }

    private void stopLocationUpdates() {
        // Removing a callback that was never registered is harmless. Clearing the flag lets the
        // next resume start updates again.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        requestingUpdates = false;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // The null check keeps one client if setupContent runs more than once.
        if (apiClient == null && hasApis()) {
            // Create an instance of GoogleAPIClient.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .enableAutoManage(this, this);

            if (getApiList() != null) {
                for (Api<? extends Api.ApiOptions.NotRequiredOptions> api : getApiList()) {
                    builder.addApi(api);
                }
            }

            apiClient = builder.build();
        }

        if (isLocationRequired()) {

            if (savedInstanceState != null) {
                // Read here as well as in onRestoreInstanceState so the value is already correct
                // if the check runs before restoration.
                checkLocationSettings = savedInstanceState.getBoolean("CHECK_LOCATION_SETTINGS_KEY", true);
            }

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null || locationResult.getLastLocation() == null) {
                        return;
                    }

                    onLocationChanged(locationResult.getLastLocation());
                }
            };

            // With the defaults, the interval is 10000 ms, the fastest interval is 10000 / 3 =
            // 3333 ms (integer division), and the smallest displacement is 2 m.
            locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setSmallestDisplacement(getSmallestDisplacement())
                    .setInterval(getUpdateInterval())
                    .setFastestInterval(getUpdateInterval() / 3);

            boolean hasAccessFineLocationPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean hasAccessCoarseLocationPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // Both permissions are required. Below API 23 no runtime request is made, so neither
            // the hook nor updates start from here.
            if (!hasAccessFineLocationPermission || !hasAccessCoarseLocationPermission) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1444
                    );
                }
            } else {
                // Only calls the hook; updates themselves start in onResume.
                onLocationPermissionGranted();
            }
        }
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> statuses) {
        super.showShipmentStatusToasts(statuses);

        // Statuses are left unchanged until the first fix arrives, and only those with a valid
        // position are updated relative to it.
        if (lastLocation != null) {
            for (ClientObjDataExtended status : statuses) {
                if (status.hasValidPosition()) {
                    status.updateByLocation(getLatitude2(), getLongitude2());
                }
            }
        }
    }

    protected abstract ArrayList<Api<? extends Api.ApiOptions.NotRequiredOptions>> getApiList();

    protected double getLatitude2() {
        // Returns 0.0 when no fix exists, so callers cannot tell "no fix" from a real 0° position;
        // getLastLatLng returns null instead.
        return lastLocation != null ? lastLocation.getLatitude() : 0.0; // Null Island
    }

    protected Location getLastLocation() {
        return lastLocation;
    }

    protected LatLng getLastLatLng() {
        return lastLocation != null ? new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()) : null;
    }

    protected double getLongitude2() {
        return lastLocation != null ? lastLocation.getLongitude() : 0.0; // Null Island
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result code, including a cancelled dialog, turns the settings check off and starts
        // updates; the flag prevents a duplicate start from the following onResume.
        if (requestCode == 3456) {
            checkLocationSettings = false;
            startLocationUpdates(locationRequest);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        onApiClientConnected(connectionHint);
    }

    /**
     * Empty hook for subclasses, reached through onConnected.
     */
    protected void onApiClientConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The ConnectionResult is not inspected, so every failure shows the same long toast.
        String errorMessage = getString(R.string.connectionFailedMessage);

        Log.w("Toast", errorMessage);
        Toast.makeText(this, R.string.connectionFailedMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while the activity is finishing are dropped.
        if (isFinishing()) {
            return;
        }

        if (location != null) {
            Log.d("LocationObjDataActivity", "current location: " + location.toString());

            lastLocation = location;

            if (dataViewModel != null) {
                // postValue can be called from any thread. lastLocation is updated even when no
                // view model exists.
                dataViewModel.getLocation().postValue(location);
            }
        }
    }

    protected abstract boolean isLocationRequired();

    @Override
    protected void onPause() {
        // Guarded because fusedLocationClient and locationCallback are created only when location
        // is required.
        if (isLocationRequired()) {
            stopLocationUpdates();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {

        // An empty result array, as from an interrupted request, is ignored. Only the first entry,
        // ACCESS_FINE_LOCATION, decides the outcome.
        if (requestCode == 1444 && grantResult.length > 0) {
            if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
                // Needed because an onResume that ran before the grant found no permission and did
                // nothing.
                checkLocationSettingsAndStartRequest(checkLocationSettings);
            } else {
                DialogUtils.showTitledDialog(this, R.string.locationPermissionMessage,
                        R.string.locationPermissionTitle,
                        R.string.locationPermissionButton, null);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            checkLocationSettings = savedInstanceState.getBoolean("CHECK_LOCATION_SETTINGS_KEY", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isLocationRequired()) {
            checkLocationSettingsAndStartRequest(checkLocationSettings);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity skip the settings dialog once it has been answered.
        outState.putBoolean("CHECK_LOCATION_SETTINGS_KEY", checkLocationSettings);
    }

    @Override
    protected void onStart() {
        if (hasApis()) {
            // Connects before super.onStart and disconnects before super.onStop, mirroring each
            // other.
            apiClient.connect();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        if (hasApis()) {
            apiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Both fine and coarse permissions must be granted; either one alone returns false.
     */
    protected boolean hasLocationPermission() {
        boolean hasAccessFineLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean hasAccessCoarseLocationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return hasAccessFineLocationPermission && hasAccessCoarseLocationPermission;
    }

    @Override
    public void onConnectionSuspended(int result) {
    }

    /**
     * Interval in milliseconds for a location update.
     */
    protected long getUpdateInterval() {
        // Ten seconds by default; the fastest interval is derived as one third of this value.
        return 10000;
    }

    /**
     * Minimum displacement in ['m'] for a location update.
     */
    protected long getSmallestDisplacement() {
        // Two metres by default; subclasses may override this value.
        return 2;
    }

    /**
     * Runs from setupContent when permissions are already held, or after the user grants them.
     */
    protected void onLocationPermissionGranted() {
    }
}
