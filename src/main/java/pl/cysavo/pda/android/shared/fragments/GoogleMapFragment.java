/*
 * Wraps a SupportMapFragment child with overlay controls: three map type buttons, a traffic
 * toggle, a my-location button, a floating button that swaps places with an info panel, and a
 * bottom panel. All map access goes through getMapAsync. A callback asked for before the view
 * exists waits in pendingMapCallback until onCreateView hands it to the map. Map type and traffic
 * are read from UserSettings when the view is built, and written back and saved on each button
 * click. The margins live in fields so they can be reapplied whenever the view is recreated.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.settings.UserSettings;
import app.util.FragmentTransactions;

import pl.cysavo.pda.android.shared.view.MapControlButtonView;

public class GoogleMapFragment extends Fragment implements View.OnClickListener {

    /**
     * Called after the user taps the info panel to close it.
     */
    public interface DismissListener {
        void onDismiss();
    }

    private DismissListener dismissListener;
    /**
     * Holds only one callback, so a second early getMapAsync replaces the first.
     */
    private OnMapReadyCallback pendingMapCallback;

    private MapControlButtonView normalTypeButton;
    private MapControlButtonView satelliteTypeButton;
    private MapControlButtonView terrainTypeButton;
    private MapControlButtonView trafficButton;
    private FloatingActionButton fab;
    private ViewGroup infoPanel;
    private LinearLayout bottomPanel;
    private SupportMapFragment mapFragment;

    /**
     * Decides whether closing the info panel brings the floating button back. setFabVisible keeps
     * this in step with the button.
     */
    private boolean fabEnabled = true;
    /**
     * Applied to the info panel and floating button each time onCreateView runs.
     */
    private int topMargin = 0;
    /**
     * Reapplied to the bottom panel whenever the view is created.
     */
    private int bottomMargin = 0;

    /**
     * Must be called after onCreateView, because fab is assigned there.
     */
    public void setFabVisible(final boolean visible) {
        fabEnabled = visible;
        fab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs the view to exist, since it looks the button up through getView().
     */
    public void setLocateButtonVisible(final boolean visible) {
        this.getView().findViewById(R.id.my_location_button).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Always stores the margin. If the view already exists it is applied now; otherwise
     * onCreateView applies the stored value later.
     */
    public void setBottomMargin(final int margin) {
        applyBottomMargin(this.getView(), margin);
    }

    public void setDismissListener(final DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Unlike the floating button's own tap handler, this leaves the floating button as it is.
     */
    public void showInfoPanel() {
        infoPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the current zoom and moves only the target. Nothing happens if the my-location layer
     * is off or no location fix is known yet.
     */
    private void centerOnMyLocation(final View view) {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                if (map.isMyLocationEnabled() && map.getMyLocation() != null) {
                    final CameraPosition cameraPosition = CameraPosition.builder().target(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude())).zoom(map.getCameraPosition().zoom).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });
    }

    /**
     * Routes straight to the map child once it exists; before that, the callback is parked for
     * onCreateView.
     */
    public void getMapAsync(final OnMapReadyCallback mapReadyCallback) {
        if (mapFragment != null) {
            mapFragment.getMapAsync(mapReadyCallback);
        } else {
            pendingMapCallback = mapReadyCallback;
        }
    }

    /**
     * The view argument serves only as a null check. The margins are written to the infoPanel and
     * fab fields, so both must already have been found.
     */
    private void applyTopMargin(final View view, final int margin) {
        topMargin = margin;

        if (view != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoPanel.getLayoutParams();
            params.setMargins(0, margin, 0, 0);
            infoPanel.setLayoutParams(params);

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) fab.getLayoutParams();
            params2.setMargins(0, margin, 0, 0);
            fab.setLayoutParams(params2);
        }
    }

    /**
     * Same pattern as applyTopMargin, applied to bottomPanel.
     */
    private void applyBottomMargin(final View view, final int margin) {
        bottomMargin = margin;

        if (view != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomPanel.getLayoutParams();
            params.setMargins(0, 0, 0, margin);
            bottomPanel.setLayoutParams(params);
        }
    }

    /**
     * Only a saved type equal to normal, satellite or terrain checks a button. Any other value
     * checks none but is still set on the map. The callback reads button fields that onCreateView
     * assigns after this call, so it depends on running after onCreateView returns.
     */
    private void applyMapType(final View view, final UserSettings settings) {
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                if (settings.getGoogleMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    normalTypeButton.setChecked(true);
                } else if (settings.getGoogleMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
                    satelliteTypeButton.setChecked(true);
                } else if (settings.getGoogleMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
                    terrainTypeButton.setChecked(true);
                }

                trafficButton.setChecked(settings.isMapTrafficEnabled());

                googleMap.setMapType(settings.getGoogleMapType());
                googleMap.setTrafficEnabled(settings.isMapTrafficEnabled());
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_google_map, container, false);

        // Adds a map only when none is present, so a child restored after recreation is reused
        // rather than added twice.
        if (getChildFragmentManager().findFragmentById(R.id.map_container) == null) {
            FragmentTransactions.addFragment(getChildFragmentManager(), R.id.map_container, SupportMapFragment.newInstance(), false);
        }

        // Read back by id so that both the newly added and the restored case end up in
        // mapFragment.
        mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container));

        // Delivers the parked callback once, then clears it so it is not delivered again on a
        // later view creation.
        if (pendingMapCallback != null) {
            mapFragment.getMapAsync(pendingMapCallback);
            pendingMapCallback = null;
        }

        applyMapType(view, UserSettings.Companion.getInstance());

        view.findViewById(R.id.my_location_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                centerOnMyLocation(v);
            }
        });

        fab = view.findViewById(R.id.map_fab);
        // Tapping the floating button hides it and shows the info panel. infoPanel is assigned
        // just below, and this listener reads it only when tapped.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fab.setVisibility(View.GONE);
                infoPanel.setVisibility(View.VISIBLE);
            }
        });

        infoPanel = view.findViewById(R.id.map_info_panel);
        // Closing the panel shows the floating button again only if fabEnabled is true, then
        // notifies the dismiss listener if one is set.
        infoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                infoPanel.setVisibility(View.GONE);

                if (fabEnabled) {
                    fab.setVisibility(View.VISIBLE);
                }

                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        // Comes after the fab and infoPanel lookups because applyTopMargin writes to both.
        applyTopMargin(view, topMargin);

        normalTypeButton = view.findViewById(R.id.map_type_normal_button);
        normalTypeButton.setImage(R.drawable.ic_map_type_normal);
        normalTypeButton.setText(R.string.map_type_normal);
        normalTypeButton.setOnClickListener(this);

        satelliteTypeButton = view.findViewById(R.id.map_type_satellite_button);
        satelliteTypeButton.setImage(R.drawable.ic_map_type_satellite);
        satelliteTypeButton.setText(R.string.map_type_satellite);
        satelliteTypeButton.setOnClickListener(this);

        terrainTypeButton = view.findViewById(R.id.map_type_terrain_button);
        terrainTypeButton.setImage(R.drawable.ic_map_type_terrain);
        terrainTypeButton.setText(R.string.map_type_terrain);
        terrainTypeButton.setOnClickListener(this);

        trafficButton = view.findViewById(R.id.map_traffic_button);
        trafficButton.setImage(R.drawable.ic_map_traffic);
        trafficButton.setText(R.string.map_traffic);
        // Only the traffic button is given deselection. The three type buttons clear one another
        // in onClick.
        trafficButton.setAllowDeselection(true);
        trafficButton.setOnClickListener(this);

        // Must be assigned before applyBottomMargin below, which writes to this panel.
        bottomPanel = view.findViewById(R.id.map_bottom_panel);

        applyBottomMargin(view, bottomMargin);

        return view;
    }

    /**
     * A type button sets that map type, stores it in UserSettings and unchecks the other two. For
     * example, tapping satellite leaves normal and terrain unchecked. The traffic branch reads
     * trafficButton.isChecked() twice: once for the setting now, and once for the map when it is
     * ready.
     */
    @Override
    public void onClick(final View view) {
        if (view == normalTypeButton) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            });

            UserSettings.Companion.getInstance().setMapType(GoogleMap.MAP_TYPE_NORMAL);
            satelliteTypeButton.setChecked(false);
            terrainTypeButton.setChecked(false);
        } else if (view == satelliteTypeButton) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            });

            UserSettings.Companion.getInstance().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            normalTypeButton.setChecked(false);
            terrainTypeButton.setChecked(false);
        } else if (view == terrainTypeButton) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
            });

            UserSettings.Companion.getInstance().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            normalTypeButton.setChecked(false);
            satelliteTypeButton.setChecked(false);
        } else if (view == trafficButton) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    googleMap.setTrafficEnabled(trafficButton.isChecked());
                }
            });

            UserSettings.Companion.getInstance().setMapTrafficEnabled(trafficButton.isChecked());
        }

        // Reached after every branch, so each click saves the settings once.
        UserSettings.Companion.getInstance().save();
    }

}
