/*
 * Keeps map items indexed by the zoom level from which each becomes visible, and decides which of
 * them to draw, show or hide as the camera zooms, goes idle or items change. Drawing, camera moves
 * and the visibility queries are left to a subclass through abstract methods, while this class
 * keeps the two zoom indices and the routing by item type. Items that report dynamic map actions
 * are indexed and filtered by zoom and camera bounds; the rest are drawn or shown whenever they
 * have a position. The idle and zoom listeners built in the constructor are the entry points that
 * re-run this filtering, and any bucket scan ends with refreshMap.
 */
package n.a.a.a.b.overlays;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import map.items.CircleMapItem;
import map.items.KmlMapLayer;
import map.items.LatLngPair;
import map.items.MapItem;
import map.items.MarkerMapItem;
import map.items.PolygonMapItem;
import map.items.PolylineMapItem;
import app.util.GeoUtils;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public abstract class MapItemManager {

    public interface SnapshotListener {

        void onSnapshotReady(Bitmap bm);
    }

    public interface ReadyListener {

        void onReady();
    }

    public interface IdleListener {

        void onIdle();
    }

    public interface MapReadyCallback {

        void onMapReady(MapItemManager manager);
    }

    public interface ZoomChangeListener {

        void onZoomChange(int oldZoomLevel, int newZoomLevel);
    }

    /**
     * Receives clicks on the map and on items; the manager only stores it in the listener field
     * for subclasses.
     */
    public interface MapEventListener {

        void onPolygonClick(PolygonMapItem poly);

        void onPolylineClick(PolylineMapItem poly);

        void onMarkerClick(MarkerMapItem marker);

        void onMapClick(LatLng position);

        void onMapLongClick(LatLng position);
    }

    abstract protected void hidePolyline(PolygonMapItem polygon, boolean animateChange);

    /**
     * setupMap runs inside this constructor, before zoomListener is assigned and before any
     * subclass field initializers run, so a subclass's setupMap sees zoomListener as null and its
     * own fields at their defaults.
     */
    public MapItemManager(Activity mapHost, Object host, MapEventListener listener, final IdleListener idleCallback, boolean isPreview) {
        this.activity = mapHost;
        this.host = host;
        this.listener = listener;
        // refresh the dynamic items first, then forward the idle event to the caller
        this.idleListener = new IdleListener() {

            @Override
            public void onIdle() {
                refreshVisibleItems();
                if (idleCallback != null) {
                    idleCallback.onIdle();
                }
            }
        };
        setupMap(isPreview);
        // Routes zoom steps into onZoomChanged, which updates visibility for only the zoom levels
        // crossed.
        zoomListener = new ZoomChangeListener() {
            @Override
            public void onZoomChange(int oldZoom, int newZoom) {
                onZoomChanged(oldZoom, newZoom);
            }
        };
    }

    // drops the item from its previous zoom bucket and registers it again for the current layout
    private void unregister(MapItem item, boolean isCompactLayout) {
        // If the item was indexed, its recorded zoom is assumed to still have a bucket; register
        // always creates one and unindex never removes a bucket, so the lookup does not return
        // null.
        if (zoomByItem.containsKey(item)) {
            int zoom = zoomByItem.get(item);
            zoomByItem.remove(item);
            itemsByZoom.get(zoom).remove(item);
        }
        // Re-registering under the current threshold matters because register never overwrites an
        // existing zoomByItem entry; without the removal above a changed threshold would leave
        // stale indices.
        register(item, isCompactLayout);
    }

    public abstract void animateToZoom(LatLng position, float zoom);


    /**
     * Routes by concrete type: PolygonMapItem goes to showPolyline and PolylineMapItem to
     * showPolygon, and the draw, hide and canShow dispatchers pair the types the same way. Any
     * other type throws.
     */
    private void showItem(MapItem item, boolean isCompactLayout, boolean animated) {
        if (item instanceof MarkerMapItem) {
            showMarker((MarkerMapItem) item, isCompactLayout, animated);
        } else if (item instanceof PolygonMapItem) {
            showPolyline((PolygonMapItem) item, isCompactLayout, animated);
        } else if (item instanceof PolylineMapItem) {
            showPolygon((PolylineMapItem) item, isCompactLayout, animated);
        } else if (item instanceof CircleMapItem) {
            showGroundOverlay((CircleMapItem) item, isCompactLayout, animated);
        } else if (item instanceof KmlMapLayer) {
            showTileOverlay((KmlMapLayer) item, isCompactLayout, animated);
        } else {
            throw new RuntimeException("This type is not supported");
        }
    }

    /**
     * Walks every bucket whose threshold is at or below the current zoom and shows or hides each
     * dynamic item by whether it lies in the camera bounds; buckets above the zoom are skipped, so
     * their items are neither shown nor hidden here.
     */
    private void refreshVisibleItems() {
        Pair<LatLng, LatLng> bounds = getExpandedBounds(getViewportOffset());
        for (int i : itemsByZoom.keySet()) {
            if (getZoom() < i) {
                continue;
            }
            ArrayList<MapItem> items = itemsByZoom.get(i);
            boolean isCompactLayout = isCompactLayout();
            for (MapItem item : items) {
                if (!item.supportsDynamicMapActions()) {
                    continue;
                }
                if (item.isInBounds(bounds)) {
                    showItem(item, isCompactLayout, false);
                } else {
                    hideItem(item, false);
                }
            }
        }
        refreshMap();
    }

    /**
     * On zoom-in, items already eligible are first hidden if outside the bounds, then the buckets
     * newly crossed are shown. For example, going from 10 to 12 shows in-bounds items of buckets
     * 11 and 12. On zoom-out from 12 to 10, in-bounds items of buckets 12 and 11 are hidden, then
     * bucket 10 is shown again.
     */
    private void onZoomChanged(int oldZoom, int newZoom) {
        if (oldZoom == newZoom) {
            return;
        }
        Pair<LatLng, LatLng> bounds = getExpandedBounds(getViewportOffset());
        boolean isCompactLayout = isCompactLayout();
        if (newZoom > oldZoom) {
            hideOutsideBounds(bounds, oldZoom);
            for (int z = oldZoom + 1; z <= newZoom; z++) {
                ArrayList<MapItem> items = itemsByZoom.get(z);
                if (items != null) {
                    for (MapItem item : items) {
                        if (!item.supportsDynamicMapActions()) {
                            continue;
                        }
                        if (item.isInBounds(bounds)) {
                            showItem(item, isCompactLayout, false);
                        }
                    }
                }
            }
        } else {
            for (int z = oldZoom; z > newZoom; z--) {
                ArrayList<MapItem> items = itemsByZoom.get(z);
                if (items != null) {
                    for (MapItem item : items) {
                        if (!item.supportsDynamicMapActions()) {
                            continue;
                        }
                        if (item.isInBounds(bounds)) {
                            hideItem(item, false);
                        }
                    }
                }
            }
            ArrayList<MapItem> items = itemsByZoom.get(newZoom);
            if (items != null) {
                for (MapItem item : items) {
                    if (!item.supportsDynamicMapActions()) {
                        continue;
                    }
                    if (item.isInBounds(bounds)) {
                        showItem(item, isCompactLayout, false);
                    }
                }
            }
        }
        // Passes old then new zoom, so on zoom-out the first argument is the larger one.
        updateZoomRange(oldZoom, newZoom);
        refreshMap();
    }

    /**
     * Dynamic items are registered even when they have no position; only drawing is skipped for
     * them. Items that fail the visibility or bounds test are not hidden here, only left undrawn.
     */
    private void applyItemState(MapItem item, boolean animated, int zoom, boolean isCompactLayout, Pair<LatLng, LatLng> bounds) {
        if (item.supportsDynamicMapActions()) {
            register(item, isCompactLayout);
        }
        if (!item.hasPosition()) {
            return;
        }
        if (!item.supportsDynamicMapActions()
                || (item.isVisible(isCompactLayout, zoom) && item.isInBounds(bounds))) {
            drawItem(item, isCompactLayout, animated);
        }
    }

    private void drawItem(MapItem item, boolean isCompactLayout, boolean animateChange) {
        if (item instanceof MarkerMapItem) {
            drawMarker((MarkerMapItem) item, isCompactLayout, animateChange);
        } else if (item instanceof PolygonMapItem) {
            drawPolyline((PolygonMapItem) item, isCompactLayout, animateChange);
        } else if (item instanceof PolylineMapItem) {
            drawPolygon((PolylineMapItem) item, isCompactLayout, animateChange);
        } else if (item instanceof CircleMapItem) {
            drawGroundOverlay((CircleMapItem) item, isCompactLayout, animateChange);
        } else if (item instanceof KmlMapLayer) {
            drawTileOverlay((KmlMapLayer) item, isCompactLayout, animateChange);
        } else {
            throw new RuntimeException("This type is not supported");
        }
    }

    /**
     * Unlike unregister, nothing is added back; a missing entry in zoomByItem makes this a no-op.
     */
    private void unindex(MapItem item) {
        boolean isCompactLayout = isCompactLayout();
        Integer zoom = zoomByItem.remove(item);
        // The bucket is found from the recorded zoom. Lists left empty stay in
        // itemsByZoom.
        if (zoom != null && itemsByZoom.containsKey(zoom)) {
            itemsByZoom.get(zoom).remove(item);
        }
    }

    private void hideItem(MapItem item, boolean animated) {
        if (item instanceof MarkerMapItem) {
            hideMarker((MarkerMapItem) item, animated);
        } else if (item instanceof PolygonMapItem) {
            hidePolyline((PolygonMapItem) item, animated);
        } else if (item instanceof PolylineMapItem) {
            hidePolygon((PolylineMapItem) item, animated);
        } else if (item instanceof CircleMapItem) {
            hideGroundOverlay((CircleMapItem) item, animated);
        } else if (item instanceof KmlMapLayer) {
            hideTileOverlay((KmlMapLayer) item, animated);
        } else {
            throw new RuntimeException("This type is not supported");
        }
    }

    /**
     * The bucket key is the item's visibleFromZoom for the given layout, recomputed on each use.
     * An item is added to a bucket once, and its first recorded zoom in zoomByItem is kept, so a
     * later call with another layout adds it to a second bucket without changing zoomByItem.
     */
    private void register(MapItem item, boolean isCompactLayout) {
        if ((!itemsByZoom.containsKey(item.visibleFromZoom(isCompactLayout)))) {
            itemsByZoom.put(item.visibleFromZoom(isCompactLayout), new ArrayList<MapItem>());
        }
        if (!itemsByZoom.get(item.visibleFromZoom(isCompactLayout)).contains(item)) {
            itemsByZoom.get(item.visibleFromZoom(isCompactLayout)).add(item);
        }
        if (!zoomByItem.containsKey(item)) {
            zoomByItem.put(item, item.visibleFromZoom(isCompactLayout));
        }
    }

    // hides dynamic items visible up to the given zoom that are outside the bounds
    private void hideOutsideBounds(Pair<LatLng, LatLng> bounds, int currentZoom) {
        // The list first created here is replaced by each bucket in turn; only the bucket lists
        // are read.
        ArrayList<MapItem> items = new ArrayList<>();
        for (int i : itemsByZoom.keySet()) {
            if (i > currentZoom) {
                continue;
            }
            items = itemsByZoom.get(i);
            for (MapItem item : items) {
                if (!item.supportsDynamicMapActions()) {
                    continue;
                }
                if (!item.isInBounds(bounds)) {
                    hideItem(item, false);
                }
            }
        }
        refreshMap();
    }

    protected abstract void hideTileOverlay(KmlMapLayer layer, boolean animated);

    public static final LatLng DEFAULT_CENTER = new LatLng(52.249663, 21.008480);


    /**
     * Maps a zoom threshold to the items that become visible from it; zoomByItem is the reverse
     * index used to find an item's bucket when it is removed or re-registered. Both hold only
     * items with dynamic map actions.
     */
    private HashMap<Integer, ArrayList<MapItem>> itemsByZoom = new HashMap<>();
    private HashMap<MapItem, Integer> zoomByItem = new HashMap<>();

    abstract protected void updateZoomRange(int minZoomLevel, int maxZoomLevel);


    protected Activity activity = null;
    protected Object host = null;
    protected MapEventListener listener;
    protected IdleListener idleListener;
    protected ZoomChangeListener zoomListener;

    protected int paddingLeft = 0;
    protected int paddingTop = 0;
    protected int paddingRight = 0;
    protected int paddingBottom = 0;


    /**
     * Caches resolved colors by resource id for getAreaColor.
     */
    protected HashMap<Integer, Integer> colorCache = new HashMap<>();

    abstract protected boolean canShowGroundOverlay(CircleMapItem circleMapItem);

    abstract protected boolean canShowPolygon(PolylineMapItem polylineMapItem);

    abstract protected boolean canShowPolyline(PolygonMapItem polygonMapItem);

    abstract protected boolean canShowMarker(MarkerMapItem markerMapItem);

    protected abstract void onClear();

    abstract protected void showTileOverlay(KmlMapLayer layer, boolean isCompactLayout, boolean animated);

    abstract protected void showGroundOverlay(CircleMapItem circle, boolean isCompactLayout, boolean animated);

    abstract protected void showPolyline(PolygonMapItem polygon, boolean isCompactLayout, boolean animated);

    abstract protected void showMarker(MarkerMapItem marker, boolean isCompactLayout, boolean animated);

    abstract protected void hideGroundOverlay(CircleMapItem circle, boolean animate);


    abstract protected void hidePolygon(PolylineMapItem polyline, boolean animate);

    abstract protected void hideMarker(MarkerMapItem marker, boolean animate);

    /**
     * Null until the first isCompactLayout call, then fixed for the life of this manager.
     */
    private Boolean compactLayoutCache = null;


    abstract protected void drawTileOverlay(KmlMapLayer layer, boolean isCompactLayout, boolean animated);

    abstract protected void drawGroundOverlay(CircleMapItem circle, boolean isCompactLayout, boolean animated);

    abstract protected void drawPolygon(PolylineMapItem polyline, boolean isCompactLayout, boolean animated);

    abstract protected void drawPolyline(PolygonMapItem polygon, boolean isCompactLayout, boolean animated);

    abstract protected void drawMarker(MarkerMapItem marker, boolean isCompactLayout, boolean animated);

    /**
     * When the target is already near the center, the zoom switches: if the current zoom is at or
     * below the maximum it goes to the minimum, otherwise to the maximum. Otherwise the current
     * zoom is kept when above 1, else the maximum is used.
     */
    public void centerOn(LatLng position) {
        if (isNearCenter(position)) {
            moveCamera2(position, getZoom() <= getMaxZoom() ? getMinZoom() : getMaxZoom(), null);
        } else {
            moveCamera2(position, getZoom() > 1 ? getZoom() : getMaxZoom(), null);
        }
    }

    /**
     * A near-center target zooms to fit the whole collection, otherwise only the given item, both
     * with padding getGridSize()/2, which is 600.
     */
    public void focusPolygon(PolylineMapItem mapItem, Collection<PolylineMapItem> polylines) {
        if (isNearCenter(mapItem.getCenterPoint())) {
            zoomToPolygons(polylines, getGridSize()/2, null);
        } else {
            zoomToPolygon(mapItem, getGridSize()/2, null);
        }
    }

    /**
     * Each item is updated without animation; the animated flag only decides whether one
     * refreshMap follows the batch.
     */
    public void updateItems(Collection<MapItem> items, boolean animated) {
        for (MapItem item : items) {
            updateItem(item, false);
        }
        if (animated) {
            refreshMap();
        }
    }

    abstract public void refreshMap();

    /**
     * The first lookup for a resource id resolves it through the activity's resources; later
     * lookups come from colorCache.
     */
    protected int getAreaColor(MarkerMapItem markerMapItem) {
        int textColor;
        if (colorCache.containsKey(markerMapItem.getAdditionalAreaColorResId())) {
            textColor = colorCache.get(markerMapItem.getAdditionalAreaColorResId());
        } else {
            textColor = activity.getResources().getColor(markerMapItem.getAdditionalAreaColorResId());
            colorCache.put(markerMapItem.getAdditionalAreaColorResId(), textColor);
        }
        return textColor;
    }

    protected abstract void showPolygon(PolylineMapItem mapItem, boolean isCompactLayout, boolean animated);

    /**
     * Dynamic items are re-indexed under the current layout before the visibility test, so a
     * changed threshold takes effect. Items without a position are hidden; non-dynamic items are
     * always shown otherwise.
     */
    public void updateItem(MapItem item, boolean animated) {
        if (item.supportsDynamicMapActions()) {
            unregister(item, isCompactLayout());
        }
        if (!item.hasPosition()) {
            hideItem(item, animated);
        } else {
            if (!item.supportsDynamicMapActions()
                    || (item.isVisible(isCompactLayout(), getZoom()) && item.isInBounds(getExpandedBounds(getViewportOffset())))) {
                showItem(item, isCompactLayout(), animated);
            } else {
                hideItem(item, animated);
            }
        }
    }

    abstract public void takeSnapshot(SnapshotListener listener);

    /**
     * Starts from sentinel extremes so any real coordinate replaces them; an empty list returns
     * those sentinels. The first corner pairs the largest latitude with the smallest longitude,
     * the second the smallest latitude with the largest longitude.
     */
    protected Pair<LatLng, LatLng> computeBounds(List<LatLng> locations) {
        double topRightLongitude = -180;
        double topRightLatitude = -90;
        double bottomLeftLongitude = 180;
        double bottomLeftLatitude = 90;
        for (LatLng location : locations) {
            if (location.latitude < bottomLeftLatitude) {
                bottomLeftLatitude = location.latitude;
            }
            if (location.longitude < bottomLeftLongitude) {
                bottomLeftLongitude = location.longitude;
            }
            if (location.latitude > topRightLatitude) {
                topRightLatitude = location.latitude;
            }
            if (location.longitude > topRightLongitude) {
                topRightLongitude = location.longitude;
            }
        }
        LatLng topRightCorner = new LatLng(topRightLatitude, bottomLeftLongitude);
        LatLng bottomLeftCorner = new LatLng(bottomLeftLatitude, topRightLongitude);
        return new Pair<>(topRightCorner, bottomLeftCorner);
    }

    /**
     * LatLngBounds.Builder.build throws IllegalStateException when no point was included, so an
     * empty collection or items with no points fail here.
     */
    protected LatLngBounds buildBounds(Collection<PolylineMapItem> polylines) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (PolylineMapItem item : polylines) {
            for (LatLng location : item.getPoints()) {
                builder.include(location);
            }
        }
        return builder.build();
    }

    abstract public void zoomToPolygons(Collection<PolylineMapItem> polylines, int padding, final MapReadyCallback callback);

    /**
     * Latitude widens outward from each corner, while the longitude shifts use the opposite signs.
     * Within this class byValue is always getViewportOffset(), which is 0, so the camera bounds
     * come back unchanged.
     */
    public Pair<LatLng, LatLng> getExpandedBounds(float byValue) {
        Pair<LatLng, LatLng> bounds = getCameraBounds();
        LatLng topRight = new LatLng(bounds.first.latitude + byValue, bounds.first.longitude - byValue);
        LatLng bottomLeft = new LatLng(bounds.second.latitude - byValue, bounds.second.longitude + byValue);
        return new Pair<>(topRight, bottomLeft);
    }

    public Object getHost() {
        return host;
    }

    /**
     * Takes the first value GeoUtils.toMetersOffset returns for the visible region's start and end
     * and divides it by 16.
     */
    protected double getPixelSize() {
        LatLngPair bounds = getVisibleRegion2();
        double diag = GeoUtils.toMetersOffset(bounds.getStart(), bounds.getEnd()).first;
        return diag / 16;
    }

    /**
     * Used both as padding for fit operations and as the animation time in moveCamera2; 300 * 4 is
     * 1200.
     */
    public int getGridSize() {
        return 300 * 4;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * KmlMapLayer has no branch here, so it falls through to the exception.
     */
    public boolean canShowItem(MapItem mapItem) {
        if (mapItem instanceof MarkerMapItem) {
            return canShowMarker((MarkerMapItem) mapItem);
        } else if (mapItem instanceof PolygonMapItem) {
            return canShowPolyline((PolygonMapItem) mapItem);
        } else if (mapItem instanceof PolylineMapItem) {
            return canShowPolygon((PolylineMapItem) mapItem);
        } else if (mapItem instanceof CircleMapItem) {
            return canShowGroundOverlay((CircleMapItem) mapItem);
        } else {
            throw new RuntimeException("This type is not supported");
        }
    }

    /**
     * An empty array reaches latLngs[0] and throws ArrayIndexOutOfBoundsException; one point goes
     * to maximum zoom instead of a fit.
     */
    public void zoomToCoordinates(LatLng[] latLngs, MapReadyCallback callback) {
        if (latLngs.length > 1) {
            fitCoordinates(latLngs, getGridSize(), callback);
        } else {
            moveToMaxZoom(latLngs[0], callback);
        }
    }

    /**
     * A point counts as near when it is within 2% of the visible span on both axes; with a
     * latitude span of 0.5 degrees the limit is 0.01 degrees.
     */
    public boolean isNearCenter(LatLng targetPoint) {
        LatLng center = getCameraCenter();
        LatLngPair bounds = getVisibleRegion2();
        double factor = 2;

        return(
            Math.abs(center.latitude - targetPoint.latitude) < factor * (Math.abs(bounds.getStart().latitude - bounds.getEnd().latitude))/100
                     &&
            Math.abs(center.longitude - targetPoint.longitude) < factor * (Math.abs(bounds.getEnd().longitude - bounds.getStart().longitude))/100
            );
    }

    public boolean hasPadding() {
        return (paddingLeft != 0 || paddingTop != 0 || paddingRight != 0 || paddingBottom != 0);
    }

    abstract public boolean isLoaded();

    abstract public LatLngPair getVisibleRegion2();

    abstract public LatLng getCameraCenter();

    abstract public void moveCamera(LatLng position, float zoom);

    public void moveToMaxZoom(LatLng position, MapReadyCallback callback) {
        moveCamera2(position, getMaxZoom(), callback);
    }

    abstract public float getMaxZoom();

    abstract public float getMinZoom();

    public void zoomToPolygonAuto(PolylineMapItem mapItem, MapReadyCallback callback) {
        zoomToPolygon(mapItem, getGridSize(), callback);
    }

    private float getViewportOffset() {
        return 0;
    }

    /**
     * The cached value is whatever DisplayUtils.isLargeScreen returns for the activity on the
     * first call.
     */
    public boolean isCompactLayout() {
        if (compactLayoutCache != null) {
            return compactLayoutCache;
        }
        compactLayoutCache = DisplayUtils.isLargeScreen(activity);

        return compactLayoutCache;
    }

    public void animateTo(LatLng target) {
        animateToZoom(target, getMaxZoom());
    }

    public void zoomToPolygon(PolylineMapItem mapItem, int padding, MapReadyCallback callback) {
        ArrayList<PolylineMapItem> polylines = new ArrayList<>();
        polylines.add(mapItem);
        zoomToPolygons(polylines, padding, callback);
    }

    /**
     * Hands getGridSize(), 1200, to animateCamera2 as its animation time.
     */
    public void moveCamera2(LatLng position, float zoom, MapReadyCallback callback) {
        animateCamera2(position, zoom, getGridSize(), callback);
    }

    /**
     * An empty list reaches items.get(0), which throws IndexOutOfBoundsException for the standard
     * list types.
     */
    public void zoomToPoints(List<LatLng> items, MapReadyCallback callback) {
        if (items.size() > 1) {
            fitCoordinates(items.toArray(new LatLng[items.size()]), getGridSize(), callback);
        } else {
            moveToMaxZoom(items.get(0), callback);
        }
    }

    public abstract boolean isCameraMoving();

    /**
     * An empty collection returns without moving the camera; a single marker ends up at maximum
     * zoom through zoomToCoordinates.
     */
    public void zoomToMarkers(Collection<MarkerMapItem> items, MapReadyCallback callback) {
        if (items.size() == 0) {
            return;
        }
        LatLng[] latLngs = new LatLng[items.size()];
        int i = 0;
        for (MarkerMapItem marker : items) {
            latLngs[i] = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
            i++;
        }
        if (latLngs.length > 1) {
            fitCoordinates(latLngs, getGridSize(), callback);
        } else {
            zoomToCoordinates(latLngs, callback);
        }
    }

    public abstract void fitCoordinates(LatLng[] latLngs, int gridSize, MapReadyCallback callback);

    /**
     * Both indices are emptied before the subclass clears what it drew, so no dynamic item stays
     * indexed after this call.
     */
    public void clearItems() {
        itemsByZoom.clear();
        zoomByItem.clear();
        onClear();
    }

    public abstract void animateCamera2(LatLng position, float zoom, int animationTime, MapReadyCallback callback);

    /**
     * Zoom, layout and bounds are read once for the whole batch; each item is applied without
     * animation, and refreshMap runs once only when animated is true.
     */
    public void applyItems(Collection<MapItem> items, boolean animated) {
        int zoom = getZoom();
        boolean isCompactLayout = isCompactLayout();
        Pair<LatLng, LatLng> bounds = getExpandedBounds(getViewportOffset());
        for (MapItem mapItem : items) {
            applyItemState(mapItem, false, zoom, isCompactLayout, bounds);
        }
        if (animated) {
            refreshMap();
        }
    }

    /**
     * Reads zoom, layout and bounds afresh, unlike the batch path in applyItems.
     */
    public void refreshItem(MapItem item, boolean animated) {
        applyItemState(item, animated, getZoom(), isCompactLayout(), getExpandedBounds(getViewportOffset()));
    }

    /**
     * Stores all four values before the subclass hook runs, so onPaddingChanged sees the new
     * padding through the getters.
     */
    public void setPadding2(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        onPaddingChanged();
    }

    abstract protected void onPaddingChanged();

    public void removeItems(Collection<MapItem> items, boolean animated) {
        for (MapItem item : items) {
            removeItem(item, false);
        }
        if (animated) {
            refreshMap();
        }
    }

    public void removeItem(MapItem item, boolean animated) {
        // The item is hidden whether or not it was indexed; only dynamic items are taken out of
        // the zoom indices.
        hideItem(item, animated);
        if (item.supportsDynamicMapActions()) {
            unindex(item);
        }
    }

    abstract public int getZoom();

    abstract public Pair<LatLng, LatLng> getCameraBounds();

    abstract public boolean isIndoorEnabled();

    abstract public void setupMap(boolean isPreview);
}
