/*
 * A rent panel showing the start location, the chosen destination, the trip's distance, time and
 * cost, and buttons for back, reserve, navigation, clearing the place and opening a place picker.
 * The selected place is read from AppPreferences when the view is built, and every setPlace writes
 * it back and saves, so the choice carries over to later instances. bind takes the
 * RentActionsLoader and the object and sets the action button state; on the initial call it also
 * sets the start text and place. setRentData fills the details line, and updateObject re-checks
 * things as the object changes. The EstimatedCostListener receives back clicks and place changes,
 * and it supplies the location for the picker.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.controller.RentActionsLoader;
import app.prefs.AppPreferences;
import app.util.ColorUtils;
import app.util.GeoUtils;
import app.client.android.core.shared.util.NavigationHelper;
import app.client.android.core.shared.util.PlacePickerHelper;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class RentInfoView extends FrameLayout {

    private RentData rentData;
    private LatLng startLocation;
    private EstimatedCostListener estimatedCostListener;

    /**
     * Initialised from preferences during field initialisation, before the constructor body runs.
     */
    private Place selectedPlace = AppPreferences.getInstance().getSelectedPlace();
    /**
     * Written by setActionButtonEnabled and read by setPlace.
     */
    private boolean actionEnabled = false;

    private ImageButton backButton;
    private ImageButton clearPlaceButton;
    private ImageButton actionButton;
    private MaterialButton reserveButton;
    private MaterialButton navigateButton;
    private ViewGroup elevationPanel;
    private ViewGroup buttonsPanel;
    private ViewGroup estimatedCostPanel;
    private TextView titleText;
    private TextView startText;
    private TextView placeNameText;
    private TextView detailsText;

    /**
     * Set in bind and used by updateObject, so bind must be called first.
     */
    private RentActionsLoader availabilityChecker;

    // CONSTRUCTOR

    public RentInfoView(Context context) {
        super(context);

        initViews();
    }

    // METHODS

    private void initViews() {

        addView(FrameLayout.inflate(getContext(), R.layout.rent_info, null));

        backButton = (ImageButton) findViewById(R.id.back_button);
        // The context must be a BaseSelneRiaActivity, or this cast throws during construction.
        backButton.setImageResource(((BaseSelneRiaActivity) getContext()).getToolbarNavigationIcon());
        clearPlaceButton = (ImageButton) findViewById(R.id.clear_place_button);
        actionButton = (ImageButton) findViewById(R.id.action_button);
        reserveButton = (MaterialButton) findViewById(R.id.reserve_button);
        navigateButton = (MaterialButton) findViewById(R.id.navigate_button);
        elevationPanel = (ViewGroup) findViewById(R.id.elevation_panel);
        buttonsPanel = (ViewGroup) findViewById(R.id.buttons_panel);
        estimatedCostPanel = (ViewGroup) findViewById(R.id.estimated_cost_panel);
        titleText = (TextView) findViewById(R.id.title_text);
        startText = (TextView) findViewById(R.id.start_text);
        placeNameText = (TextView) findViewById(R.id.place_name_text);
        detailsText = (TextView) findViewById(R.id.details_text);
        ImageView placeIcon = (ImageView) findViewById(R.id.place_icon);

        estimatedCostPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // estimatedCostListener is used here without a null check, so a listener must be
                // set before this panel is tapped.
                PlacePickerHelper.open((Activity) getContext(), 107, estimatedCostListener.getLocation(), 20.0);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (estimatedCostListener != null) {
                    estimatedCostListener.onBackClicked();
                }
            }
        });

        // Reports the same onBackClicked event as the back button.
        reserveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (estimatedCostListener != null) {
                    estimatedCostListener.onBackClicked();
                }
            }
        });

        clearPlaceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing tells the listener about a null place and stores null in preferences.
                setPlace(null, true);
            }
        });

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads selectedPlace at click time.
                NavigationHelper.navigate(getContext(), selectedPlace.getLatLng(), selectedPlace.getName());
            }
        });

        navigateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.navigate(getContext(), selectedPlace.getLatLng(), selectedPlace.getName());
            }
        });
    }

    /**
     * Updates the name, the action and clear buttons and the navigate button's enabled state, then
     * the field, then the listener, then preferences; preferences are written on every call,
     * including refreshes.
     */
    private void setPlace(Place place, boolean notifyChange) {

        placeNameText.setText(place != null ? place.getName() : null);

        // Unlike setActionButtonEnabled, this depends only on actionEnabled and the place, and not
        // on the buttons panel.
        actionButton.setVisibility(actionEnabled && place != null ? View.VISIBLE : View.INVISIBLE);
        clearPlaceButton.setVisibility(place != null ? View.VISIBLE : View.GONE);
        selectedPlace = place;
        if (navigateButton != null) {
            navigateButton.setEnabled(place != null);
        }

        // Every call in this class passes true for notifyChange.
        if (estimatedCostListener != null && notifyChange) {
            estimatedCostListener.onPlaceSelected(place);
        }

        AppPreferences.getInstance().setSelectedPlace(place);
        AppPreferences.getInstance().save();
    }

    private void refreshPlace() {
        // Does nothing when no place is stored; otherwise it sends the same place to the listener
        // again.
        if (selectedPlace != null) {
            setPlace(selectedPlace, true);
        }
    }

    private CharSequence getStartText() {
        return startText.getText();
    }

    private void setActionButtonEnabled(boolean enabled) {

        actionEnabled = enabled;
        // Shown only when all three hold. For example, with usage active and a place chosen, the
        // button stays hidden while the buttons panel is visible.
        actionButton.setVisibility(enabled && selectedPlace != null && buttonsPanel.getVisibility() != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
    }

    private void setStartText(String startText) {
        this.startText.setText(startText);
    }

    // MODIFIERS

    public void showPlace(Place place) {
        setPlace(place, true);
    }

    // ACCESSORS

    public RentData getRentData() {
        return rentData;
    }

    public void bind(RentActionsLoader availabilityChecker, ClientObjDataExtended objData, LatLng location, boolean isInitialCall) {

        this.availabilityChecker = availabilityChecker;
        startLocation = location;

        // Runs on every call, not only the initial one.
        setActionButtonEnabled(availabilityChecker.isActiveUsage(objData.ObjId));

        // Later calls only refresh the action state and the location.
        if (!isInitialCall) {
            return;
        }

        // If the reservation is not used up and the object is not in use, the start text is
        // rebuilt from the object's name and street.
        if (!availabilityChecker.isReservationConsumed(objData.ObjId) && !availabilityChecker.isActiveUsage(objData.ObjId)) {

            setStartText(objData.ObjName + (objData.LastSampleRec != null ? ", " + objData.LastSampleRec.getStreetFromAddress() : ""));
            refreshPlace();

        } else {
            // The same rented object keeps its existing start text, shortened when the user is
            // more than 80 away from it.
            if (getRentData() != null && getRentData().ObjId == objData.ObjId) {

                if (location != null && getStartText() != null) {
                    double distanceToCar = GeoUtils.distanceMeters(location, objData.getPosition());
                    // Beyond 80 (metres, as GeoUtils.distanceMeters measures), the "ObjName, " prefix is
                    // dropped. For example, "Car 7, Main St" becomes "Main St".
                    if (distanceToCar > 80) {
                        setStartText(getStartText().toString().replace(objData.ObjName + ", ", ""));
                    }
                }
                // Unlike refreshPlace, this runs even when selectedPlace is null, so it sends null
                // to the listener and saves null.
                setPlace(selectedPlace, true);

            } else {
                setStartText(objData.ObjName + (objData.LastSampleRec != null ? ", " + objData.LastSampleRec.getStreetFromAddress() : ""));
                refreshPlace();
            }
        }
    }

    public void setRentData(RentData rentData, boolean refreshInProgress) {

        // refreshInProgress chooses both the title and whether the cost is appended below.
        titleText.setText(refreshInProgress ? R.string.title_with_cost : R.string.title_without_cost);

        this.rentData = rentData;

        if (rentData != null) {
            // For example, 3.2 km, 8 min and a UsageCost of 1250 give "~3.2 km (8 min) =
            // <b>13</b>" with the currency string after the number, since 1250 / 100 = 12.5 rounds
            // to 13. The unit and currency words come from string resources.
            String text = getResources().getString(R.string.distance_label) + " ~" +
                    rentData.UserDistanceInKm + " " + getResources().getString(R.string.unit_km) +
                    " (" + rentData.UserTimeInMin + " " + getResources().getString(R.string.unit_min) + ")" +
                    " " + (refreshInProgress ? "= <b>" + (Math.round((double) rentData.UsageCost / (double) 100)) + " " + getResources().getString(R.string.currency) + "</b>" : "");

            // The two-argument fromHtml needs API level 24 (N); older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                detailsText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                detailsText.setText(Html.fromHtml(text));
            }
            detailsText.setTextColor(ColorUtils.getColor(getContext(), R.color.rent_details_text));
        } else {
            // With no rent data, a message plus the support contact is shown as plain text in a
            // different colour.
            String text = getResources().getString(R.string.no_rent_data) + " " + SelneRiaApplication.getInstance().getSupportContact();
            detailsText.setText(text);
            detailsText.setTextColor(ColorUtils.getColor(getContext(), R.color.rent_missing_text));
        }
    }

    public void updateObject(ClientObjDataExtended newObjData) {

        // Uses the location stored by the last bind, with the same 80 threshold as bind.
        if (startLocation != null) {
            double distanceToCar = GeoUtils.distanceMeters(startLocation, newObjData.getPosition());
            if (distanceToCar > 80) {
                setStartText(getStartText().toString().replace(newObjData.ObjName + ", ", ""));
            }
        }
        // availabilityChecker must already be set by bind.
        setActionButtonEnabled(availabilityChecker.isActiveUsage(newObjData.ObjId));
    }

    public void setBackArrowVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonsPanelVisible(boolean visible) {
        buttonsPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Showing the buttons panel disables the action button, and hiding it enables the button
        // again.
        setActionButtonEnabled(!visible);
    }

    public void setElevationVisible(boolean visible) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) elevationPanel.getLayoutParams();
        // The cast needs elevationPanel's parent to be a FrameLayout; the bottom margin is 8dp
        // when visible and 0 when not.
        layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(visible ? 8.0f: 0.0f, getContext());
        elevationPanel.setLayoutParams(layoutParams);
    }

    public void setOnEstimatedCostEventListener(EstimatedCostListener listener) {
        estimatedCostListener = listener;
    }

    public void setToolbarColor(int color) {
        // The inflated layout must contain a view with the toolbar id.
        findViewById(R.id.toolbar).setBackgroundColor(color);
    }

    // INNER CLASSES

    public interface EstimatedCostListener {
        void onBackClicked();
        void onPlaceSelected(Place place);
        LatLng getLocation();
    }
}
