// Stand-in for Google Play services Maps (GoogleMap): keeps the markers, lines, areas and circles it is given,
// answers camera and projection from its own state and the size of its view, and hands on the clicks it is handed.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final int[] padding = new int[4];

    private View view;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;

    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;

    /** Made by SupportMapFragment for the view it shows. */
    GoogleMap(View view) {
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    int getWidth() {
        return view != null ? view.getWidth() : 0;
    }

    int getHeight() {
        return view != null ? view.getHeight() : 0;
    }

    // ---- shapes

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options, polygons);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    /** What is on the map now (read by tests; the real map only draws them). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
    }

    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<Polygon>(polygons));
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<Circle>(circles));
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        // The projection here ignores the camera's tilt and bearing, which the real map takes into
        // account.
        return new Projection(camera, getWidth(), getHeight(), padding.clone());
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The move is applied at once; the callback then finishes and the camera goes idle. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored and onCancel is never called, since nothing can interrupt the
        // move; the real map animates for that time and calls onCancel when another move cuts it
        // short.
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void applyCamera(CameraUpdate update, int reason) {
        CameraPosition next = update.move.apply(this);
        // Zoom is clamped to the fixed range of 2 to 21 here, whereas the real map's limits depend
        // on the map type and the place shown.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        // Tilt and bearing are stored as given, while the real map limits tilt according to zoom.
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    // ---- settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        // Any int is stored and nothing draws differently, since this stub shows no tiles; the
        // real map switches its tiles by type.
        this.mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Like the real map, turning the layer on needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        this.myLocationEnabled = enabled;
    }

    /** The newest last-known fix of the device's location providers while the layer is on. */
    public Location getMyLocation() {
        // The newest last-known fix from LocationManager is used here, while the real map reports
        // the location its own my-location layer shows.
        if (!myLocationEnabled || view == null || !hasLocationPermission()) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private boolean hasLocationPermission() {
        if (view == null) return false;
        Context context = view.getContext();
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        this.polygonClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        this.cameraMoveStartedListener = listener;
    }

    /** The stand-in has no tiles to fetch: it counts as loaded once its view is laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null || view == null) return;
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** Draws the map's view into a bitmap and hands it over on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        if (view != null) {
            view.draw(new Canvas(bitmap));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    // ---- clicks handed to the map (by a test or a touch)

    public void clickMap(LatLng latLng) {
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }

    public void longClickMap(LatLng latLng) {
        if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(latLng);
    }

    /**
     * A click on a marker that is on the map: the listener may consume it; otherwise the map
     * centres on the marker and opens its info window, as the real map does.
     */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) return;
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    public void clickInfoWindow(Marker marker) {
        if (marker.isInfoWindowShown() && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Only clickable polygons on the map report clicks; others let the click through to the map. */
    public void clickPolygon(Polygon polygon) {
        if (polygons.contains(polygon) && polygon.isClickable() && polygonClickListener != null) {
            polygonClickListener.onPolygonClick(polygon);
        }
    }
}
