/*
 * Opens a Street View panorama at a location passed in the launch intent. launchStreetView packs
 * title, subtitle, direction, an optional panorama id and coordinates into extras, preferring
 * coordinates from the metadata. setupContent reads them back, builds the toolbar and
 * asynchronously obtains the panorama from the layout's fragment, which is positioned directly
 * when a panorama id came in and otherwise after StreetViewLoader returns metadata. A change
 * listener reports missing imagery with a dialog, and the progress overlay shown in setupContent
 * is hidden one second after each resume. The shared-element transition names must match between
 * startWithTransition and getSharedElements.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.util.ArrayList;
import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ActivityUtils;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.util.StreetViewLoader;

import pl.cysavo.pda.android.shared.data.StreetViewMetadata;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class StreetViewActivity extends ProgressActivity {
    /**
     * With both views present the header and content animate as shared elements under fixed
     * transition names that getSharedElements pairs with this screen's own header and progress
     * views; with either missing only a plain scene transition runs, and before API 21 no options
     * are passed.
     */
    private static void startWithTransition(Intent launchIntent, Activity activity, View transitionView, View contentView) {
        if (Build.VERSION.SDK_INT >= 21) {
            if (transitionView == null || contentView == null) {
                activity.startActivity(launchIntent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
            } else {
                activity.startActivity(launchIntent, ActivityOptions.makeSceneTransitionAnimation(activity,
                        new Pair<View, String>(transitionView, "HEADER_SHARED_ELEMENT_ANIMATION_TRANSITION_NAME"),
                        new Pair<View, String>(contentView, "CONTENT_SHARED_ELEMENT_ANIMATION_TRANSITION_NAME")).toBundle());
            }
        } else {
            activity.startActivity(launchIntent);
        }
    }

    public static void launchStreetView(ProgressActivity activity, String title, String subtitle,
                                        double lattitude, double longitude, int direction, StreetViewMetadata streetViewMetadata, View transitionView, View contentView) {

        Intent intent = new Intent(activity, StreetViewActivity.class);
        intent.putExtra("TITLE_BUNDLE_KEY", title);
        intent.putExtra("SUBTITLE_BUNDLE_KEY", subtitle);
        intent.putExtra("DIRECTION_BUNDLE_KEY", direction);

        if (streetViewMetadata != null) {
            intent.putExtra("PANO_ID_BUNDLE_KEY", streetViewMetadata.pano_id);
            // Each coordinate is taken from the metadata only when it is non-zero, independently
            // of the other: metadata location (0, 21.0) with caller coordinates (52.2, 20.9) sends
            // lat 52.2 and lon 21.0. Without metadata no panorama id extra is written, so
            // setupContent reads null.
            intent.putExtra("LAT_BUNDLE_KEY", streetViewMetadata.location != null && streetViewMetadata.location.lat != 0D ? streetViewMetadata.location.lat : lattitude);
            intent.putExtra("LON_BUNDLE_KEY", streetViewMetadata.location != null && streetViewMetadata.location.lng != 0D ? streetViewMetadata.location.lng : longitude);
        } else {
            intent.putExtra("LAT_BUNDLE_KEY", lattitude);
            intent.putExtra("LON_BUNDLE_KEY", longitude);
        }
        startWithTransition(intent, activity, transitionView, contentView);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_street_view);

        // getExtras is dereferenced without a null check, so the activity has to be started with
        // these extras, as launchStreetView does.
        LatLng latLng = new LatLng(getIntent().getExtras().getDouble("LAT_BUNDLE_KEY"), getIntent().getExtras().getDouble("LON_BUNDLE_KEY"));
        int direction = getIntent().getExtras().getInt("DIRECTION_BUNDLE_KEY");
        String panoId = getIntent().getExtras().getString("PANO_ID_BUNDLE_KEY");

        createToolbar(R.id.street_view_header, getIntent().getExtras().getString("TITLE_BUNDLE_KEY"), getIntent().getExtras().getString("SUBTITLE_BUNDLE_KEY"), getAccentColor(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                    @Override
                    public void delayedMethodToCall() {
                        ActivityUtils.finishActivity(StreetViewActivity.this);
                    }
                }, 200L);
            }
        });

        final String finalPanoId = panoId;
        final LatLng finalLatLng = latLng;
        StreetViewPanoramaFragment streetViewPanoramaFragment =
                (StreetViewPanoramaFragment) getFragmentManager()
                        .findFragmentById(R.id.street_view_panorama);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(
                new OnStreetViewPanoramaReadyCallback() {
                    @Override
                    public void onStreetViewPanoramaReady(final StreetViewPanorama panorama) {
                        panorama.setOnStreetViewPanoramaChangeListener(
                                new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
                                    @Override
                                    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {
                                        // A null location, or one with no links, is treated as no
                                        // panorama at this place; OK on the dialog resets the app
                                        // and the negative path does nothing.
                                        if (streetViewPanoramaLocation == null || streetViewPanoramaLocation.links == null) {
                                            DialogUtils.showPositiveResDialog(StreetViewActivity.this, R.string.street_view_unavailable, R.string.ok, new DialogUtils.DialogListener() {

                                                @Override
                                                public void onPositive() {
                                                    resetApp();
                                                }

                                                @Override
                                                public void onNegative() {
                                                    //Ignored
                                                }
                                            });
                                        }
                                    }
                                }
                        );


                        // A non-empty panorama id only chooses this branch; the panorama is still
                        // positioned by coordinates, searching within a 50 metre radius of them.
                        if (finalPanoId != null && !finalPanoId.isEmpty()) {
                            panorama.setPosition(finalLatLng, 50);
                        } else {
                            // Without a panorama id the position is taken from the loaded metadata when it has one.
                            StreetViewLoader.loadStreetView(StreetViewActivity.this, finalLatLng.latitude, finalLatLng.longitude, direction, false, getString(R.string.maps_api_key), new StreetViewLoader.StreetViewCallback() {
                                @Override
                                public void onStreetViewLoaded(double latitude, double longitude, Bitmap bitmap, StreetViewMetadata metadata) {
                                    // Here the fallback needs both coordinates to be zero:
                                    // metadata (0, 21.0) is used as is, while (0, 0) or missing
                                    // metadata falls back to the intent coordinates.
                                    LatLng latLngStreetView = metadata != null && metadata.location != null && (metadata.location.lat != 0 || metadata.location.lng != 0) ? new LatLng(metadata.location.lat, metadata.location.lng) :
                                            finalLatLng;
                                    panorama.setPosition(latLngStreetView, 50);
                                }
                            });
                        }
                    }
                });

        // The overlay is shown once setup is queued; it is not tied to the panorama callbacks but
        // hidden by the delayed call scheduled in onResume.
        showProgress();
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(R.id.street_view_progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume schedules a hide one second later, whether or not the panorama has finished
        // loading.
        DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
            @Override
            public void delayedMethodToCall() {
                hideProgress();
            }
        }, 1000L);
    }

    @Override
    protected List<Pair<View, String>> getSharedElements() {
        // Pairs the views that the incoming transition in startWithTransition maps to; the names
        // must stay identical to those strings for the shared-element animation to line up.
        List<Pair<View, String>> result = new ArrayList<>();
        result.add(new Pair<View, String>(findViewById(R.id.street_view_header), "HEADER_SHARED_ELEMENT_ANIMATION_TRANSITION_NAME"));
        result.add(new Pair<View, String>(findViewById(R.id.street_view_progress), "CONTENT_SHARED_ELEMENT_ANIMATION_TRANSITION_NAME"));
        return result;
    }
}
