/*
 * Lets the user choose a location for a shipment, either by tapping an area drawn from
 * server-supplied KML on a Google map or by picking a base from a list, and returns that choice to
 * the caller. setupContent builds the toolbar, map fragment, labels and accept button. When the
 * base class reports data ready, a map helper is created once and loadLocations fetches the areas,
 * parses each placemark into a BaseData and fits the camera to them. Both tapping an area and
 * picking from the list set the shared fields selectedBase, locationName and selectedPosition and
 * then call showSelection. The accept button copies those fields into the result Intent.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.kml.KmlContainer;
import com.google.maps.android.data.kml.KmlLayer;
import com.google.maps.android.data.kml.KmlPlacemark;

import java.util.ArrayList;

import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;
import n.a.a.a.b.overlays.MapItemManager;
import app.map.overlay.GoogleMapHelper;
import map.items.AbstractMarkerItem;
import map.items.MarkerMapItem;
import map.items.PolygonMapItem;
import map.items.PolylineMapItem;
import app.history.tasks.RequestEngine.Callback;
import app.util.KmlLoader;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.selneria.engine.SelneRiaEngine;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.BaseData;
import pl.cysavo.pda.android.shared.fragments.GoogleMapFragment;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class SelectLocationActivity extends BaseSelneRiaActivity {

    /**
     * Extra keys: the first carries the shipment id into this activity, and the other four carry
     * the chosen location back to the caller.
     */
    private static final String SHIPMENT_ID_REQUEST_KEY = "SHIPMENT_ID_REQUEST_KEY";
    private static final String LOCATION_NAME_RESULT_KEY = "LOCATION_NAME_RESULT_KEY";
    private static final String LATITUDE_RESULT_KEY = "LATITUDE_RESULT_KEY";
    private static final String LONGITUDE_RESULT_KEY = "LONGITUDE_RESULT_KEY";
    private static final String BASE_RESULT_KEY = "BASE_RESULT_KEY";

    /**
     * The caller's onActivityResult receives requestCode and, on RESULT_OK, the name, latitude,
     * longitude and BaseData extras set by the accept button.
     */
    public static void start(Activity activity, int requestCode, int shipmentId) {
        Intent intent = new Intent(activity, SelectLocationActivity.class);
        intent.putExtra(SHIPMENT_ID_REQUEST_KEY, shipmentId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Set to -1 when the start Intent has no shipment id, and passed as-is to getCurrentAreas.
     */
    private int shipmentId;

    /**
     * The marker item currently drawn for the selection, kept so updateMapArea can remove it
     * before drawing a replacement.
     */
    private AbstractMarkerItem mapArea;
    /**
     * Stays null until a KML load succeeds. It is replaced on each later load, searched by id on
     * feature clicks and passed to the base list screen.
     */
    private ArrayList<BaseData> bases;
    /**
     * Selection state, written by the feature click listener and by onActivityResult, and read by
     * the accept button.
     */
    private LatLng selectedPosition;
    private String locationName;
    private BaseData selectedBase;

    private GoogleMapFragment mapFragment;
    private TextView nameView;
    private TextView addressView;
    private TextView rangeView;

    @Override
    protected void setupContent(Bundle inState) {
        super.setupContent(inState);
        // Read before the layout is set, so every later call sees the shipment id.
        shipmentId = getIntent().getIntExtra(SHIPMENT_ID_REQUEST_KEY, -1);

        setContentView(R.layout.activitySelectLocation);

        createToolbar(R.id.toolbar, getString(R.string.selectLocationTitle),
                null, getAccentColor(), false,
                new Toolbar.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.listMenuItem) {
                            // Request code 104 is matched in onActivityResult to read the base
                            // chosen from the list.
                            BaseListActivity.start(SelectLocationActivity.this, 104, bases);
                        }
                        // Returning false reports the click as not consumed, even for the list
                        // item.
                        return false;
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        // The bottom margin of 40 dp is converted to pixels for the current screen density.
        mapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.setLocateButtonVisible(true);
        mapFragment.setBottomMargin((int) DisplayUtils.dpToPx(40, this));

        nameView = (TextView) findViewById(R.id.nameText);
        // Placeholder text shown until the first selection replaces it in showSelection.
        nameView.setText(R.string.noLocationChosen);
        addressView = (TextView) findViewById(R.id.addressText);
        rangeView = (TextView) findViewById(R.id.rangeText);

        FloatingActionButton accept = (FloatingActionButton) findViewById(R.id.acceptButton);
        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Accepting needs a name plus either a position or a base. Otherwise only a toast
                // is shown and the activity stays open.
                if ((selectedPosition != null || selectedBase != null) && locationName != null) {
                    Intent intent = new Intent();
                    intent.putExtra(LOCATION_NAME_RESULT_KEY, locationName);
                    intent.putExtra(LATITUDE_RESULT_KEY, selectedPosition.latitude);
                    intent.putExtra(LONGITUDE_RESULT_KEY, selectedPosition.longitude);
                    intent.putExtra(BASE_RESULT_KEY, selectedBase);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(R.string.noLocationSelected);
                }
            }
        });
    }

    @Override
    protected BaseController createTripManager() {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // ignore
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(R.id.progressLayout);
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData extendedData, boolean isNew) {
        // On the first call there is no helper yet, so loading waits for the map, builds the
        // helper and then loads. Later calls reuse the helper and fetch the areas again.
        if (pendingLoader == null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Every map event handler is empty, so selection happens only through the KML
                    // layer's feature click listener added in loadLocations.
                    pendingLoader = new GoogleMapHelper(SelectLocationActivity.this, mapFragment, googleMap, new MapItemManager.MapEventListener() {

                        @Override
                        public void onPolylineClick(PolylineMapItem item) {
                        }

                        @Override
                        public void onPolygonClick(PolygonMapItem item) {
                        }

                        @Override
                        public void onMarkerClick(MarkerMapItem item) {
                        }

                        @Override
                        public void onMapClick(LatLng latLng) {
                        }

                        @Override
                        public void onMapLongClick(LatLng latLng) {
                        }
                    }, null, true, false);
                    loadLocations();
                }
            });
        } else {
            loadLocations();
        }
    }

    private void loadLocations() {
        // The progress view shown here is hidden in onFinished.
        showProgress();
        SelneRiaEngine.getCurrentAreas(shipmentId, 8, new Callback<String>() {

            @Override
            public void onFinished() {
                hideProgress();
            }

            @Override
            public void onSuccess(String result) {
                // Results that arrive after the activity has started finishing are dropped.
                if (isFinishing()) {
                    return;
                }

                if (result != null) {
                    try {
                        // Parses the KML string into a layer bound to the helper's host map.
                        KmlLayer kmlLayer = KmlLoader.loadKml(SelectLocationActivity.this, pendingLoader.getHost(), result);
                        if (kmlLayer != null) {
                            // A fresh list is built, so bases from an earlier load are replaced
                            // rather than merged.
                            bases = new ArrayList<>();
                            for (KmlContainer container : kmlLayer.getContainers()) {
                                for (KmlPlacemark placemark : container.getPlacemarks()) {
                                    BaseData base = new BaseData();
                                    // A missing or malformed property throws here. The catch below
                                    // then shows it, bases keeps only the placemarks parsed so
                                    // far, and the camera is not moved.
                                    base.Id = Integer.parseInt(placemark.getProperty("id"));
                                    base.Name = placemark.getProperty("name");
                                    base.Address = placemark.getProperty("address");
                                    base.Description = placemark.getProperty("description");
                                    base.Cost = Double.parseDouble(placemark.getProperty("cost"));
                                    base.Range = Integer.parseInt(placemark.getProperty("range"));
                                    // centerGps holds "longitude,latitude"
                                    String[] parts = placemark.getProperty("centerGps").split(",");
                                    // For example, "19.94,50.06" gives parts[1] = 50.06 as Lat and
                                    // parts[0] = 19.94 as Lon.
                                    base.Lat = Double.parseDouble(parts[1]);
                                    base.Lon = Double.parseDouble(parts[0]);
                                    bases.add(base);
                                }
                            }
                            kmlLayer.setOnFeatureClickListener(new Layer.OnFeatureClickListener() {

                                @Override
                                public void onFeatureClick(Feature feature) {
                                    // Clicks on features without an id are ignored, so the current
                                    // selection stays as it was.
                                    if (feature == null || feature.getProperty("id") == null) {
                                        return;
                                    }

                                    // If no base has this id, selectedBase is cleared, and the
                                    // name and position below still come from the clicked
                                    // feature.
                                    int id = Integer.parseInt(feature.getProperty("id"));
                                    // Cleared before the search so that a previous base is never
                                    // kept for a different area.
                                    selectedBase = null;
                                    for (BaseData base : bases) {
                                        if (base.Id == id) {
                                            selectedBase = base;
                                            break;
                                        }
                                    }
                                    locationName = feature.getProperty("name");
                                    String address = feature.getProperty("address");
                                    String[] parts = feature.getProperty("centerGps").split(",");
                                    selectedPosition = new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
                                    // The view zooms two levels past maxZoom, and animate is
                                    // false.
                                    showSelection(Integer.parseInt(feature.getProperty("range")), locationName, address, GoogleMapHelper.maxZoom + 2, false);
                                }
                            });
                        }

                        // This also covers a null kmlLayer, in which case bases still holds the
                        // previous load's list or null. With no bases, the camera centers on the
                        // device location if known, otherwise on DEFAULT_CENTER, at maxZoom.
                        if (bases == null || bases.size() <= 0) {
                            pendingLoader.moveCamera2(pendingLoader.getMyLocation() != null ? pendingLoader.getMyLocation() : MapItemManager.DEFAULT_CENTER, GoogleMapHelper.maxZoom, null);
                        } else {
                            // The camera is fitted to the center point of every parsed base, using
                            // the helper's grid size.
                            LatLng[] coords = new LatLng[bases.size()];
                            for (int i = 0; i < bases.size(); i++) {
                                coords[i] = new LatLng(bases.get(i).Lat, bases.get(i).Lon);
                            }
                            pendingLoader.fitCoordinates(coords, pendingLoader.getGridSize(), null);
                        }
                    } catch (Exception e) {
                        // Any exception during parsing or camera moves is shown to the user as its
                        // raw text.
                        Toast.makeText(SelectLocationActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null result moves the camera the same way as a load that yields no bases.
                    pendingLoader.moveCamera2(pendingLoader.getMyLocation() != null ? pendingLoader.getMyLocation() : MapItemManager.DEFAULT_CENTER, GoogleMapHelper.maxZoom, null);
                }
            }

            @Override
            public void onError(int errorId) {
            }
        });
    }

    /**
     * The work is deferred through runWhenLoaded until the helper is ready. Any earlier area is
     * always removed first. A new marker is built only when animate is true, while the camera
     * moves to selectedPosition whenever one is set.
     */
    private void updateMapArea(final int range, final float zoom, final boolean animate) {
        runWhenLoaded(new MapItemManager.ReadyListener() {

            @Override
            public void onReady() {
                if (mapArea != null) {
                    pendingLoader.removeItem(mapArea, false);
                }
                if (animate) {
                    // The marker reads locationName and selectedPosition each time it is queried,
                    // so it reflects the fields as they are at that moment, not a copy.
                    mapArea = new AbstractMarkerItem() {

                        @Override
                        public int getAdditionalAreaColorResId() {
                            return R.color.selectedArea;
                        }

                        @Override
                        public int getAdditionalAreaRange() {
                            // A range of zero or less falls back to 300, for example when no range
                            // was stored for the base.
                            return range > 0 ? range : 300;
                        }

                        @Override
                        public int getZIndex() {
                            return 0;
                        }

                        @Override
                        public String getName(Context context) {
                            return locationName;
                        }

                        @Override
                        public LatLng getPosition() {
                            return selectedPosition;
                        }

                        @Override
                        public Bitmap getMapImage(Context context) {
                            return BitmapUtils.fromResource(SelectLocationActivity.this, R.drawable.locationMarker);
                        }

                        @Override
                        public boolean supportsDynamicMapActions() {
                            return false;
                        }
                    };
                    // The second argument is true exactly when indoor mode is off on the helper.
                    pendingLoader.refreshItem(mapArea, pendingLoader.isIndoorEnabled() ? false : true);
                }

                if (selectedPosition != null) {
                    pendingLoader.moveCamera2(selectedPosition, zoom, null);
                }
            }
        });
    }

    /**
     * Updates the three labels and then the map. The range, name and address come from either a
     * clicked feature or a base chosen from the list.
     */
    private void showSelection(int range, String name, String address, float zoom, boolean animate) {
        nameView.setText(name);
        addressView.setText(address);
        // The address row is hidden when the address is null or empty.
        addressView.setVisibility(address != null && address.length() > 0 ? View.VISIBLE : View.GONE);
        // With a range of 500, the label is the rangeLabel text, a space, the rangePrefix text, a
        // space, 500 and the metersUnit text. With a range of 0 or less, only the rangeLabel text
        // is shown.
        rangeView.setText(getString(R.string.rangeLabel) + (range <= 0 ? "" : (" " + getString(R.string.rangePrefix) + " " + range + getString(R.string.metersUnit))));
        updateMapArea(range, zoom, animate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and only for request code 104 from the base list.
        // Other results change nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 104) {
                selectedBase = (BaseData) data.getSerializableExtra("SELECTED_BASE_KEY");
                // A list choice is named with the basePrefix text before the base name, unlike a
                // map click, which uses the feature's name as-is.
                locationName = getString(R.string.basePrefix) + " " + selectedBase.Name;
                selectedPosition = new LatLng(selectedBase.Lat, selectedBase.Lon);
                // Uses the same zoom and animate values as a map click, so both paths show the
                // selection the same way.
                showSelection(selectedBase.Range, locationName, selectedBase.Address, GoogleMapHelper.maxZoom + 2, false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated selectLocation menu visible.
        getMenuInflater().inflate(R.menu.selectLocation, menu);
        return true;
    }
}
