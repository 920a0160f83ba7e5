/*
 * Draws map items onto a GoogleMap and sends the map's touch, camera and permission events back to
 * a MapEventListener. The inherited MapItemManager chooses what to show, and the draw*, show* and
 * hide* overrides here create, update in place or remove Google markers, circles, polylines and
 * polygons. Each created object is stored in a per-type HashMap keyed by its item; the canShow*
 * checks, click hit-tests, zoom updates and onClear all read these maps. The constructor wires the
 * listeners and a camera-idle handler that refreshes the cached padded bounds, reapplies marker
 * area circles and notifies the zoom and idle listeners. Camera moves depend on the fragment's
 * view and are skipped while that view is null.
 */
package app.map.overlay;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n.a.a.a.b.overlays.MapItemManager;
import map.items.CircleMapItem;
import map.items.KmlMapLayer;
import map.items.LatLngPair;
import map.items.MarkerMapItem;
import map.items.PolygonMapItem;
import map.items.PolylineMapItem;
import app.util.GeoUtils;

import org.xmlpull.v1.XmlPullParserException;

import pl.cysavo.pda.android.shared.fragments.GoogleMapFragment;

/**
 * Handles map, marker, long-press and info-window clicks itself, so a single instance must be
 * registered on the map, which the constructor does.
 */
public class GoogleMapHelper extends MapItemManager  implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener, ActivityCompat.OnRequestPermissionsResultCallback, GoogleMap.OnInfoWindowClickListener {

    private static final PatternItem dotPattern = new Dot();
    /**
     * Dash and gap lengths are in pixels; the Dot item has no length of its own.
     */
    private static final PatternItem dashPattern = new Dash(20);
    private static final PatternItem gapPattern = new Gap(20);

    /**
     * Mutable statics shared by every instance; getMinZoom and getMaxZoom return them.
     */
    public static float minZoom = 10f;
    public static float maxZoom = 15f;

    /**
     * Integer zoom seen at the last camera-idle event. It starts at 0, so the first idle at a
     * nonzero zoom reports a change from 0 to the zoom listener.
     */
    private int lastZoom = 0;

    /** line patterns for polyline and polygon strokes using a combination of gap and dot/dash patterns. */
    private static final List<PatternItem> dashedPatterns = Arrays.asList(gapPattern, dashPattern);
    /**
     * Each list starts with a gap before the dot or dash. Dashed takes precedence over dotted
     * wherever both flags are set, and null gives a solid line.
     */
    private static final List<PatternItem> dottedPatterns = Arrays.asList(gapPattern, dotPattern);

    private GoogleMapFragment mapFragment;

    /**
     * Cached padded camera bounds. The first holds the larger latitude and smaller longitude, the
     * second the smaller latitude and larger longitude. The value is only as fresh as the last
     * constructor run, camera idle or padding change.
     */
    private Pair<LatLng,LatLng> visibleBounds;

    /**
     * One Google object per item. Presence of a key is what the canShow* methods report, and hide*
     * and onClear remove the object from the map before dropping the key.
     */
    private HashMap<MarkerMapItem, Marker> markers = new HashMap<MarkerMapItem, Marker>();
    /**
     * Optional range circle drawn under a marker. It exists only while the item has a position and
     * a positive getAdditionalAreaRange().
     */
    private HashMap<MarkerMapItem, Circle> areaCircles = new HashMap<MarkerMapItem, Circle>();
    private HashMap<PolylineMapItem, Polyline> polylines = new HashMap<PolylineMapItem, Polyline>();
    private HashMap<PolygonMapItem, Polygon> polygons= new HashMap<PolygonMapItem, Polygon>();
    private HashMap<CircleMapItem, Circle> circles= new HashMap<CircleMapItem, Circle>();

    /**
     * Filled with 21 entries, one per zoom level 0 to 20. Only index 20 is read, by
     * getTouchTolerance.
     */
    private ArrayList<Float> zoomResolutions = new ArrayList<Float>();

    /**
     * Reuses a descriptor for a Bitmap key, so the same icon is not converted again on every
     * marker update. Entries are never evicted.
     */
    private HashMap<Bitmap, BitmapDescriptor> iconCache = new HashMap<Bitmap, BitmapDescriptor>();

    /**
     * Marker whose info window was opened through selectItem; null when nothing is selected.
     */
    private Marker selectedMarker = null;

    public GoogleMapHelper(Activity activity, GoogleMapFragment mapFragment, GoogleMap map, MapEventListener listener, IdleListener idleListener, boolean projectionSupport, boolean myLocationEnabled) {
        super(activity, map, listener, idleListener, projectionSupport);
        this.mapFragment = mapFragment;
        // Computes the bounds before any camera event, so getCameraBounds has a value right after
        // construction.
        this.updateVisibleBounds();

        //init listeners
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMapLongClickListener(this);
        map.setOnInfoWindowClickListener(this);

        //if the initial camera location is not sensible, go to the default location
        if(map.getProjection().getVisibleRegion().farLeft.longitude < 0) {
            animateTo(DEFAULT_CENTER);
        }

        //apply personal map location settings
        map.getUiSettings().setMyLocationButtonEnabled(myLocationEnabled);

        // Must run before getTouchTolerance is called, because that method reads index 20 of this
        // list.
        initZoomResolutions(zoomResolutions);

        //setup listener for camera change - it fires when camera becomes idle - so it means user ends user input

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                updateVisibleBounds();
                // The float zoom is compared with the stored truncated int, so at a fractional
                // zoom such as 12.5 this branch runs on every idle event.
                if (map.getCameraPosition().zoom!=lastZoom) {
                    // reflect zoom range
                    boolean compactMode = isCompactLayout();
                    // Iterates over a copy of the keys because showMarker can remove an entry from
                    // areaCircles when the range has dropped to zero, which would break iteration
                    // over the live key set. Reshowing recomputes the radius floor and the
                    // zoom-dependent visibility.
                    for (MarkerMapItem areaItem : new ArrayList<MarkerMapItem>(areaCircles.keySet())){
                        showMarker(areaItem,compactMode, true);
                    }

                    if (zoomListener!=null) {
                        zoomListener.onZoomChange(lastZoom, (int) map.getCameraPosition().zoom);
                    }
                    // Stored only after the listener call, so onZoomChange receives the previous
                    // value as its first argument.
                    lastZoom =(int) map.getCameraPosition().zoom;
                }
                if (GoogleMapHelper.this.idleListener!=null){
                    GoogleMapHelper.this.idleListener.onIdle();
                }
            }
        });
    }

    /**
     * Does nothing when the item has no position or a non-positive range, and then nothing is
     * recorded. The radius is the larger of the range and getPixelSize(), so a small area still
     * shows. Stroke colour 0 has zero alpha, so the 3-pixel border is not visible.
     */
    private void addAreaCircle(MarkerMapItem mapItem, boolean compactView) {
        if(mapItem.getPosition()!=null && mapItem.getAdditionalAreaRange()>0) {
            int fillColor = getAreaColor(mapItem);
            CircleOptions circleOptions = new CircleOptions().
                    center(mapItem.getPosition())
                    .radius(Math.max(mapItem.getAdditionalAreaRange(),getPixelSize()))
                    .fillColor(fillColor)
                    .strokeColor(0)
                    .strokeWidth(3f)
                    .visible(mapItem.isVisible(compactView,getZoom()));

            // getHost() returns the GoogleMap cast from the base class.
            Circle areaCircle = getHost().addCircle(circleOptions);
            areaCircles.put(mapItem, areaCircle);
        }
    }

    /**
     * Runs the camera animation and calls the listener with this helper once it finishes. With no
     * fragment view the method returns early, and the listener is never called; an interrupted
     * animation also skips the listener, because onCancel is empty.
     */
    private void animateCameraWithCallback(CameraUpdate cameraUpdate, int duration, final MapReadyCallback listener){
        if (mapFragment.getView() == null) return;

        GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (listener!=null) listener.onMapReady(GoogleMapHelper.this);
            }

            @Override
            public void onCancel() {
            }
        };

        getHost().animateCamera(cameraUpdate, duration, callback);
    }

    /**
     * Padding for fitting bounds. It takes the largest of the four paddings, capped at a third of
     * the smaller view dimension. Example: paddings up to 400 on a 900x600 view give min(400,
     * min(300, 200)) = 200. With no padding it falls back to getDefaultPadding().
     */
    private int computeFitPadding(){
        if (mapFragment.getView() == null) return 0;
        if (hasPadding()){
            int maxPadding = Math.max(paddingRight,Math.max(paddingLeft,Math.max(paddingTop,paddingBottom)));
            return Math.min(maxPadding, Math.min(mapFragment.getView().getWidth()/3,mapFragment.getView().getHeight()/3));
        }
        else
            return getDefaultPadding();
    }

    /**
     * Returns a cached descriptor when the Bitmap is already a key; otherwise it converts the
     * Bitmap once and stores the result.
     */
    private BitmapDescriptor getIconDescriptor(Bitmap icon){
        BitmapDescriptor iconDescriptor=null;
        if (iconCache.containsKey(icon))
            iconDescriptor = iconCache.get(icon);
        else {
            iconDescriptor = BitmapDescriptorFactory.fromBitmap(icon);
            iconCache.put(icon,iconDescriptor);
        }
        return iconDescriptor;
    }

    /**
     * Index in the list equals the zoom level, with entry 0 set to 0. Adding or removing entries
     * shifts every later level.
     */
    private void initZoomResolutions(ArrayList<Float> zoomResolutions) {
        zoomResolutions.add(0f);
        zoomResolutions.add(5.9165754E8f);
        zoomResolutions.add(2.9582877E8f);
        zoomResolutions.add(1.4791438E8f);
        zoomResolutions.add(7.395719E7f);
        zoomResolutions.add(3.6978596E7f);
        zoomResolutions.add(1.8489298E7f);
        zoomResolutions.add(9244649.0f);
        zoomResolutions.add(4622324.5f);
        zoomResolutions.add(2311162.2f);
        zoomResolutions.add(1155581.1f);
        zoomResolutions.add(577790.56f);
        zoomResolutions.add(288895.28f);
        zoomResolutions.add(144447.64f);
        zoomResolutions.add(72223.82f);
        zoomResolutions.add(36111.91f);
        zoomResolutions.add(18055.955f);
        zoomResolutions.add(9027.978f);
        zoomResolutions.add(4513.989f);
        zoomResolutions.add(2256.9944f);
        zoomResolutions.add(1128.4972f);
    }

    /**
     * Moves the top-left visible corner (farLeft) out by the left and top paddings, and the
     * bottom-right corner (nearRight) out by the right and bottom paddings, working in screen
     * pixels. It then projects both back to LatLng. Taking the min and max of each coordinate
     * keeps the pair ordered even if the projected corners swap.
     */
    private void updateVisibleBounds() {
        LatLng leftBottomCorner = getHost().getProjection().getVisibleRegion().farLeft;
        Point leftBottomCornerPoint = getHost().getProjection().toScreenLocation(leftBottomCorner);
        leftBottomCornerPoint = new Point(leftBottomCornerPoint.x - paddingLeft,
                                            leftBottomCornerPoint.y - paddingTop);
        LatLng leftBottomCornerPadded = getHost().getProjection().fromScreenLocation(leftBottomCornerPoint);

        LatLng rightCornerTop = getHost().getProjection().getVisibleRegion().nearRight;
        Point rightCornerTopPoint = getHost().getProjection().toScreenLocation(rightCornerTop);
        rightCornerTopPoint = new Point(rightCornerTopPoint.x + paddingRight,
                                            rightCornerTopPoint.y + paddingBottom);
        LatLng rightCornerTopPadded = getHost().getProjection().fromScreenLocation(rightCornerTopPoint);

        // The first corner has the northern latitude and the western longitude.
        LatLng truePaddedLeftBottom = new LatLng(Math.max(leftBottomCornerPadded.latitude,rightCornerTopPadded.latitude),
                Math.min(leftBottomCornerPadded.longitude,rightCornerTopPadded.longitude));
        LatLng truePaddedRightTop = new LatLng(Math.min(leftBottomCornerPadded.latitude,rightCornerTopPadded.latitude),
                Math.max(leftBottomCornerPadded.longitude,rightCornerTopPadded.longitude));
        this.visibleBounds = new Pair<LatLng,LatLng>(truePaddedLeftBottom,truePaddedRightTop);
    }

    @Override
    protected void showGroundOverlay(CircleMapItem groundOverlay, boolean compactView, boolean positionChanged) {
        // Ground overlays are never updated in place: the old circle is removed and a new one is
        // added with the current item values.
        hideGroundOverlay(groundOverlay,positionChanged);
        drawGroundOverlay(groundOverlay,compactView,positionChanged);
    }

    @Override
    public Pair<LatLng, LatLng> getCameraBounds() {
        // Returns the cached pair, not a fresh projection, so during a camera move it still shows
        // the bounds from the last idle.
        return this.visibleBounds;
    }

    @Override
    protected void showMarker(MarkerMapItem mapItem, boolean compactView, boolean positionChanged) {
        // When a marker already exists it is updated in place, which keeps its identity and any
        // open info window. A missing marker is only created once the item has a position.
        Marker marker = markers.get(mapItem);
        if (marker!=null) {
            marker.setTitle(mapItem.getName(activity));
            marker.setSnippet(mapItem.getDetails(activity));
            marker.setZIndex(mapItem.getZIndex());

            // Positions are compared by reference, so setPosition runs unless the item returns the
            // same LatLng object the marker holds.
            if (mapItem.getPosition()!=null && marker.getPosition() !=mapItem.getPosition()) {
                marker.setPosition(mapItem.getPosition());
            }
            if(mapItem.getMapImage(activity)!=null){
                marker.setIcon(getIconDescriptor(mapItem.getMapImage(activity)));
            }
            marker.setVisible(mapItem.isVisible(compactView,getZoom()));
            // Reopening an info window that is already shown makes it pick up the new title and
            // snippet.
            if (marker.isInfoWindowShown()) marker.showInfoWindow();
        }
        else if (mapItem.getPosition()!=null){
            // drawMarker also adds the area circle, so the lookup below finds it and updates it
            // instead of adding a second one.
            drawMarker(mapItem,compactView,positionChanged);
        }
        Circle mapItemArea = areaCircles.get(mapItem);
        if (mapItemArea!=null){
            if (mapItem.getAdditionalAreaRange()>0) {
                mapItemArea.setRadius(Math.max(mapItem.getAdditionalAreaRange(),getPixelSize()));
                if (mapItem.getPosition()!=null && mapItemArea.getCenter() !=mapItem.getPosition()) mapItemArea.setCenter(mapItem.getPosition());
                mapItemArea.setVisible(mapItem.isVisible(compactView,getZoom()));
            }
            else {
                // When the range drops to zero or below, the circle is removed from the map and
                // forgotten; a later positive range recreates it through addAreaCircle.
                areaCircles.get(mapItem).remove();
                areaCircles.remove(mapItem);
            }
        }
        else {
            // Creates the circle only when the item now has a position and a positive range;
            // otherwise nothing happens.
            addAreaCircle(mapItem, compactView);
        }
    }

    @Override
    public int getZoom(){
        // Truncates the camera zoom, so 14.7 is reported as 14.
        return (int) getHost().getCameraPosition().zoom;
    }

    @Override
    public void showPolyline(PolygonMapItem polygon, boolean compactView, boolean positionChanged) {
        // Polygons built from PolygonMapItem are redrawn rather than updated: the existing Polygon
        // is removed first so it is not left on the map.
        hidePolyline(polygon,positionChanged);
        drawPolyline(polygon, compactView, positionChanged);
    }

    @Override
    protected void showPolygon(PolylineMapItem polyline, boolean compactView, boolean positionChanged) {
        // PolylineMapItem objects are drawn as Polylines and updated in place when one already
        // exists. Points, width, z-index, colour, pattern and visibility are all reapplied.
        Polyline googlePolyline = polylines.get(polyline);
        if (googlePolyline!=null){
            googlePolyline.setPoints(polyline.getPoints());
            googlePolyline.setWidth(polyline.getWidth(activity));
            googlePolyline.setZIndex(polyline.getZIndex());
            googlePolyline.setColor(polyline.getStrokeColor(activity));
            googlePolyline.setPattern(polyline.isDashed()? dashedPatterns : polyline.isDotted()? dottedPatterns : null);
            googlePolyline.setVisible(polyline.isVisible(compactView,getZoom()));
        }
        else {
            drawPolygon(polyline, compactView, positionChanged);
        }
    }

    @Override
    public float getMinZoom() {
        return maxZoom;
    }

    @Override
    protected void showTileOverlay(KmlMapLayer layer, boolean compactView, boolean positionChanged) {
        // Only adds the layer when it is not already on the map; an existing layer is not
        // refreshed.
        if (!layer.isLayerOnMap()){
            drawTileOverlay(layer,compactView,positionChanged);
        }
    }

    @Override
    public float getMaxZoom() {
        return minZoom;
    }

    @Override
    public LatLng getCameraCenter() {
        // Camera target, which is the centre of the map without any padding adjustment.
        return getHost().getCameraPosition().target;
    }

    @Override
    public LatLngPair getVisibleRegion2() {
        // Raw visible corners with no padding adjustment, unlike getCameraBounds.
        VisibleRegion visibleRegion = this.getHost().getProjection().getVisibleRegion();
        return new LatLngPair(visibleRegion.farLeft,visibleRegion.nearRight);
    }

    /**
     * Returns null when the item has no drawn marker.
     */
    public LatLng getMarkerPosition(MarkerMapItem mapItem) {
        Marker marker = markers.get(mapItem);
        return marker != null ? marker.getPosition() : null;
    }

    @Override
    public GoogleMap getHost() {
        return (GoogleMap) super.getHost();
    }

    @Override
    protected boolean canShowGroundOverlay(CircleMapItem mapItem) {
        // True while a Circle drawn by drawGroundOverlay is stored for the item.
        return circles.containsKey(mapItem);
    }
    @Override
    protected boolean canShowMarker(MarkerMapItem mapItem){
        return markers.containsKey(mapItem);
    }

    @Override
    protected boolean canShowPolyline(PolygonMapItem mapItem) {
        // Checks the polygons map, which drawPolyline fills.
        return polygons.containsKey(mapItem);
    }

    /**
     * Scales the level-20 entry by a power of two for the current integer zoom. At zoom 15 this
     * gives 2^5 * 1128.4972 / 1000 ≈ 36.11, and at zoom 20 it gives ≈ 1.128. Each zoom step out
     * doubles the value passed to GeoUtils.isLocationOnPath.
     */
    public float getTouchTolerance() {
        int zoom = getZoom();
        float zoomResolution = zoomResolutions.get(20);
        return (float) Math.pow(2, 20-zoom) * zoomResolution / 1000f;
    }

    public int getDefaultPadding() {
        if (mapFragment.getView() == null) return 0;
        // Ten percent of the smaller view dimension; a 1080x1920 view gives 108. It returns 0
        // before the fragment has a view.
        return (int) (Math.min(mapFragment.getView().getWidth(),mapFragment.getView().getHeight())*0.1);
    }

    @Override
    protected boolean canShowPolygon(PolylineMapItem mapItem) {
        // Checks the polylines map, which drawPolygon fills.
        return polylines.containsKey(mapItem);
    }

    /**
     * Finds the selectable item whose marker lies at the position of the provided marker;
     * if several match, the one with the highest z-index is returned.
     */
    public MarkerMapItem findItemForMarker(Marker marker){
        // Positions are matched with equals, so only markers at exactly the same LatLng count, and
        // items that are not selectable are skipped.
        List<MarkerMapItem> options = new ArrayList<MarkerMapItem>();

        for (Map.Entry<MarkerMapItem, Marker> entry:markers.entrySet()){
            if (entry.getKey().isSelectable())
                if (entry.getValue().getPosition().equals(marker.getPosition())){
                    options.add(entry.getKey());
                }
        }
        if (options.size()>0){
            // Sorts in ascending z-index, so the last element has the highest. Ties keep their
            // HashMap iteration order because the sort is stable.
            Collections.sort(options, new Comparator<MarkerMapItem>() {
                @Override
                public int compare(MarkerMapItem lhs, MarkerMapItem rhs) {
                    if (lhs.getZIndex()>rhs.getZIndex())
                        return 1;
                    else if (lhs.getZIndex()<rhs.getZIndex())
                        return -1;
                    else
                        return 0;
                }
            });
            // Returns null when nothing selectable matches, and onMarkerClick then passes that
            // null on to the listener.
            return options.get(options.size()-1);
        }
        return null;
    }

    @Override
    public boolean isCameraMoving() {
        LatLng farLeft = getHost().getProjection().getVisibleRegion().nearLeft;
        LatLng nearRight = getHost().getProjection().getVisibleRegion().farRight;
        return (farLeft.latitude!=0d || farLeft.longitude!=0d || nearRight.latitude != 0d || nearRight.longitude != 0d);
    }

    public ArrayList<MarkerMapItem> getMarkerItems() {
        // Returns a new list, so callers can change it without affecting the stored markers.
        return new ArrayList<MarkerMapItem>(markers.keySet());
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        MarkerMapItem mapItem = findItemForMarker(marker);
        if (this.listener!=null) this.listener.onMarkerClick(mapItem);
        // Returning true consumes the click, so GoogleMap's default behaviour for a marker tap
        // (centring and opening the info window) does not run.
        return true; //event has been consumed
    }

    public LatLng getMyLocation() {
        // Returns null when the my-location layer is off or no fix is available yet.
        return (getHost().isMyLocationEnabled() && getHost().getMyLocation()!=null)?
                new LatLng(getHost().getMyLocation().getLatitude(),getHost().getMyLocation().getLongitude())
                :null;
    }

    @Override
    public void moveCamera(LatLng latLng, float zoom) {
        // Without a fragment view the call is silently ignored.
        if (mapFragment.getView() != null) {
            getHost().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    @Override
    public void animateToZoom(LatLng latLng, float zoom) {
        // The animation duration comes from getGridSize(), and no completion callback is passed.
        animateCamera2(latLng, zoom, getGridSize(), null);
    }

    @Override
    protected void onPaddingChanged() {
        // The map padding is applied first, then the cached bounds are recomputed with the new
        // padding values.
        getHost().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        updateVisibleBounds();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The plain map click is always reported first. Then at most one selectable polyline
        // within the touch tolerance and at most one selectable polygon containing the point are
        // reported, because each loop breaks on its first hit. Which hit wins depends on HashMap
        // iteration order.
        if (listener != null) {
            listener.onMapClick(latLng);
            for(PolylineMapItem polyline : polylines.keySet()){
                if (polyline.isSelectable())
                    if(GeoUtils.isLocationOnPath(latLng, polyline.getPoints(), false,getTouchTolerance() )) {
                        listener.onPolylineClick(polyline);
                        break;
                    }
            }
            for (PolygonMapItem polygon : polygons.keySet()) {
                if (polygon.isSelectable())
                    if (GeoUtils.containsLocation(latLng,polygon.getPoints(), false)){
                        listener.onPolygonClick(polygon);
                        break;
                    }
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        if (listener != null) {
            // Long presses go through the same hit-tests as clicks and report hits through the
            // same onPolylineClick and onPolygonClick callbacks.
            listener.onMapLongClick(latLng);
            for(PolylineMapItem polyline : polylines.keySet()){
                if (polyline.isSelectable())
                    if(GeoUtils.isLocationOnPath(latLng, polyline.getPoints(), false, getTouchTolerance() )) {
                        listener.onPolylineClick(polyline);
                        break;
                    }
            }
            for (PolygonMapItem polygon : polygons.keySet()) {
                if (polygon.isSelectable())
                    if (GeoUtils.containsLocation(latLng,polygon.getPoints(), false)){
                        listener.onPolygonClick(polygon);
                        break;
                    }
            }
        }
    }

    /**
     * An item without a drawn marker has no window shown.
     */
    public boolean isWindowShown(MarkerMapItem mapItem){
        Marker marker = markers.get(mapItem);
        return marker != null && marker.isInfoWindowShown();
    }

    public void hideSelectedWindow(){
        if (this.selectedMarker != null){
            // Hiding the window does not remove the marker; only the selection reference is
            // cleared.
            selectedMarker.hideInfoWindow();
        }
        selectedMarker = null;
    }

    public void selectItem(MarkerMapItem mapItem) {
        // The previous selection is closed first, so at most one window is opened through this
        // method. An item without a marker leaves nothing selected.
        hideSelectedWindow();
        Marker marker = markers.get(mapItem);
        selectedMarker = marker;
        if (marker!=null) marker.showInfoWindow();
    }

    @Override
    protected void drawGroundOverlay(CircleMapItem groundOverlay, boolean compactView, boolean positionChanged) {
        // Stroke colour 0 has zero alpha, so useStroke() false gives a circle with fill only. The
        // circle is recorded so that hideGroundOverlay can remove it.
        Circle circle =  getHost().addCircle(new CircleOptions()
                .center(groundOverlay.getCenterPoint())
                .radius(groundOverlay.getRange())
                .zIndex(groundOverlay.getZIndex())
                .fillColor(groundOverlay.getFillColor(activity))
                .strokeColor(groundOverlay.useStroke() ? groundOverlay.getStrokeColor(activity) : 0)
                .visible(groundOverlay.isVisible(compactView,getZoom())));
        circles.put(groundOverlay, circle);
    }

    @Override
    protected void drawMarker(MarkerMapItem mapItem, boolean compactView, boolean positionChanged) {
        MarkerOptions marker = new MarkerOptions()
                .title(mapItem.getName(activity))
                .snippet(mapItem.getDetails(activity))
                .rotation(0f)
                .anchor(mapItem.anchorX(),mapItem.anchorY())
                .position(mapItem.getPosition())
                .zIndex(mapItem.getZIndex())
                .visible(mapItem.isVisible(compactView, getZoom()));

        // Without a map image the marker keeps GoogleMap's default icon.
        marker = (mapItem.getMapImage(activity)!=null)?
                    marker.icon(getIconDescriptor(mapItem.getMapImage(activity))):
                    marker;
        Marker mapMarker = getHost().addMarker(marker);

        // The marker must be stored before addAreaCircle runs, and showMarker relies on both
        // entries existing once this method returns.
        markers.put(mapItem, mapMarker);
        addAreaCircle(mapItem, compactView);
    }

    @Override
    public void drawPolyline(PolygonMapItem item, boolean compactView, boolean positionChanged) {
        // Polygon edges are straight on the screen (geodesic false), and a transparent stroke is
        // used when the item has none.
        Polygon polygon = getHost().addPolygon(new PolygonOptions()
                .addAll(item.getPoints())
                .geodesic(false)
                .zIndex(item.getZIndex())
                .fillColor(item.getFillColor(activity))
                .strokeColor(item.useStroke()? item.getStrokeColor(activity):0)
                .strokePattern(item.isDashed()? dashedPatterns : item.isDotted()? dottedPatterns : null)
                .visible(item.isVisible(compactView,getZoom())));
        polygons.put(item,polygon);
    }

    @Override
    protected void hideGroundOverlay(CircleMapItem groundOverlay, boolean positionChanged) {
        // Removing an item that was never drawn is a no-op.
        if (circles.containsKey(groundOverlay)) {
            circles.get(groundOverlay).remove();
            circles.remove(groundOverlay);
        }
    }

    @Override
    protected void drawPolygon(PolylineMapItem item, boolean compactView, boolean positionChanged) {
        // Unlike the polygons, these lines follow great-circle paths (geodesic true).
        Polyline polyline = getHost().addPolyline(new PolylineOptions()
                .addAll(item.getPoints())
                .width(item.getWidth(activity))
                .geodesic(true)
                .zIndex(item.getZIndex())
                .color(item.getStrokeColor(activity))
                .pattern(item.isDashed()? dashedPatterns : item.isDotted()? dottedPatterns : null)
                .visible(item.isVisible(compactView,getZoom())));
        polylines.put(item,polyline);
    }

    @Override
    protected void hideMarker(MarkerMapItem mapItem, boolean positionChanged) {
        Marker marker = markers.get(mapItem);
        Circle circle = areaCircles.get(mapItem);
        if (marker!=null) {
            marker.remove();
            markers.remove(mapItem);
            // Clears the selection only when the removed marker was the selected one, so a stale
            // reference to a removed marker is not kept.
            if (marker == this.selectedMarker) {
                hideSelectedWindow();
            }
        }
        if (circle!=null){
            circle.remove();
            areaCircles.remove(mapItem);
        }
    }
    @Override
    protected void drawTileOverlay(KmlMapLayer layer, boolean compactView,boolean positionChanged){
        // Parsing or I/O failures are only logged; the layer stays off the map and no error
        // reaches the caller.
        try{
            layer.addLayerToMap();
        } catch (IOException e) {
            Log.e("GoogleMapHelper", e.toString());
        } catch (XmlPullParserException e) {
            Log.e("GoogleMapHelper", e.toString());
        }
    }

    @Override
    public void hidePolyline(PolygonMapItem item, boolean positionChanged) {
        if (polygons.containsKey(item)) {
            polygons.get(item).remove();
            polygons.remove(item);
        }
    }

    @Override
    public void animateCamera2(LatLng latLng, float zoom, int duration, final MapReadyCallback listener) {
        // Sets only target and zoom, so the bearing and tilt of the resulting position are reset
        // to their defaults.
        CameraPosition cp = CameraPosition.builder().target(latLng).zoom(zoom).build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cp);
        animateCameraWithCallback(cameraUpdate, duration, listener);
    }

    @Override
    protected void hidePolygon(PolylineMapItem item, boolean positionChanged) {
        if (polylines.containsKey(item)) {
            polylines.get(item).remove();
            polylines.remove(item);
        }
    }

    @Override
    protected void hideTileOverlay(KmlMapLayer layer,boolean positionChanged){
        try {
            // Any exception is logged and swallowed, including the parse and I/O errors that
            // drawTileOverlay catches separately.
            layer.removeLayerFromMap();
        } catch (Exception e) {
            Log.e("GoogleMapHelper",e.toString());
        }
    }

    @Override
    protected void onClear() {
        // Each Google object is removed from the map before the maps are cleared; clearing alone
        // would leave the objects drawn. Tile layers are not touched.
        for (Marker marker: this.markers.values())
            marker.remove();
        for (Circle area: this.areaCircles.values())
            area.remove();
        for (Polyline polyline: this.polylines.values())
            polyline.remove();
        for (Polygon polygon:this.polygons.values())
            polygon.remove();
        for (Circle circle: this.circles.values())
            circle.remove();
        this.markers.clear();
        this.areaCircles.clear();
        this.polylines.clear();
        this.polygons.clear();
        this.circles.clear();
    }

    @Override
    protected void updateZoomRange(int oldZoom, int newZoom) {
        // Only visibility is recomputed, using the newZoom argument rather than the camera, for
        // every object in all five maps. Geometry and styling stay unchanged.
        boolean compactMode = isCompactLayout();
        for (Map.Entry<MarkerMapItem, Marker> markerEntry : markers.entrySet()){
            markerEntry.getValue().setVisible(markerEntry.getKey().isVisible(compactMode, newZoom));
        }
        for (Map.Entry<MarkerMapItem, Circle> areaEntry : areaCircles.entrySet()){
            areaEntry.getValue().setVisible(areaEntry.getKey().isVisible(compactMode, newZoom));
        }
        for (Map.Entry<PolylineMapItem, Polyline> areaEntry : polylines.entrySet()){
            areaEntry.getValue().setVisible(areaEntry.getKey().isVisible(compactMode, newZoom));
        }
        for (Map.Entry<PolygonMapItem, Polygon> areaEntry : polygons.entrySet()){
            areaEntry.getValue().setVisible(areaEntry.getKey().isVisible(compactMode, newZoom));
        }
        for (Map.Entry<CircleMapItem, Circle> areaEntry : circles.entrySet()){
            areaEntry.getValue().setVisible(areaEntry.getKey().isVisible(compactMode, newZoom));
        }
    }

    @Override
    public boolean isIndoorEnabled() {
        // Always false for this implementation.
        return false;
    }

    @Override
    public void refreshMap() {
    }

    @Override
    public void fitCoordinates(LatLng[] latLngs, int duration, MapReadyCallback callback) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // an empty array fails here. Padding 0 lets the points touch the view edges.
        for (LatLng latLng : latLngs) builder.include(latLng);
        LatLngBounds bounds = builder.build();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,0);
        animateCameraWithCallback(cameraUpdate,getGridSize(),callback);
    }

    @Override
    public boolean isLoaded() {
        // Always true, so callers never wait for a load signal.
        return true; //in this lib we do not sense if map is ready
    }

    @Override
    public void setupMap(boolean isMyLocationEnabled) {
        //check permission to location
        if (isMyLocationEnabled && (
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == 0 ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == 0)){
                getHost().setMyLocationEnabled(isMyLocationEnabled);
                // The built-in my-location button is switched off in both branches, which
                // overrides the myLocationEnabled setting applied in the constructor.
                getHost().getUiSettings().setMyLocationButtonEnabled(false);
        }
        else {
            getHost().setMyLocationEnabled(false);
            getHost().getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    @Override
    public void takeSnapshot(final SnapshotListener listener) {
        // The map calls the listener asynchronously once the snapshot bitmap is ready.
        getHost().snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                listener.onSnapshotReady(bitmap);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled, and only the first grant result is checked; other
            // codes fall through without any change.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getHost().getUiSettings().setMyLocationButtonEnabled(true);

                } else {

                    getHost().getUiSettings().setMyLocationButtonEnabled(false);

                }
                return;
            }
        }
    }

    @Override
    public void zoomToPolygons(Collection<PolylineMapItem> polygons, int duration, MapReadyCallback listener) {
        // Bounds come from buildBounds in the base class, and the padding from computeFitPadding,
        // which scales with the map padding but stays within a third of the view.
        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(buildBounds(polygons), computeFitPadding());

        animateCameraWithCallback(cu, duration, listener);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Handled exactly like tapping the marker; the boolean result of onMarkerClick is ignored
        // here.
        onMarkerClick(marker);
    }
}
