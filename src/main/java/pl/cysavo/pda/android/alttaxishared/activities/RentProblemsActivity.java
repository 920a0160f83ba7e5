/*
 * A screen that lists the vehicle-state problems found when a rental is stopped or interrupted,
 * and tells the calling screen whether the user wants to go on. launchActivity packs the rent
 * data, the input state, the beacon list and two flags into the Intent. setupContent reads them
 * back, inflates the layout and sets the buttons from the subclass hooks. When onSelneRiaDataReady
 * runs, it fills the header, adds one row per problem through collectProblems and addProblem, and
 * sends the problem texts to the trip manager. onClick ends the screen with RESULT_CANCELED, or
 * with RESULT_OK and extras for the caller.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.ResourceUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.client.mobile.android.shared.application.ClientApplication;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;
import pl.cysavo.pda.android.alttaxishared.views.IconTextView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

/**
 * Klasa udostępniająca interfejs okna z listą problemów wykrytych podczas zakończenia lub przerwania użytkowania pojazdu.
 *
 */
public abstract class RentProblemsActivity extends BaseOrderActivity implements View.OnClickListener
{
    private TextView objNameView;
    private TextView rentInfoView;
    private TextView titleView;
    private TextView summaryView;
    private Button primaryButton;
    private Button secondaryButton;
    private Button forceFinishButton;
    
    /**
     * Filled from the launching Intent in setupContent and from saved state in
     * onRestoreInstanceState; shouldBindService reads it.
     */
    protected ObjInputStateData objInputState = null;
    /**
     * Copied from the Intent and handed back unchanged in the OK result.
     */
    protected boolean stopStartUsage = false;
    /**
     * addProblem appends rows here, so setupContent must look it up before collectProblems runs.
     */
    private LinearLayout problemsContainer = null;

    /**
     * Builds one icon-and-text row in problemsContainer and returns the resolved text, so callers
     * report the same string the user sees.
     */
    private String addProblem(int icon, int text)
    {
        IconTextView view = new IconTextView(this);

        // The view is added before its layout params are read, because the LinearLayout assigns
        // its own LayoutParams on add; before that, getLayoutParams would give null and the margin
        // writes would fail.
        problemsContainer.addView(view);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        // The float from dpToPx is truncated by the int cast, and the same value is used for the
        // top and bottom margin.
        layoutParams.topMargin = (int)DisplayUtils.dpToPx(4.0F, this);
        layoutParams.bottomMargin = (int)DisplayUtils.dpToPx(4.0F, this);
        view.setLayoutParams(layoutParams);

        view.setContent(icon, text);
        return getString(text);
    }

    /**
     * The extra keys here must match the ones read in setupContent and onSelneRiaDataReady.
     * forceFinish only decides whether the force finish button is visible. The options bundle is
     * empty.
     */
    public static void launchActivity(Class<? extends RentProblemsActivity> activity, Activity caller, int requestCode,
    		RentData rentData, ClientObjDataExtended objData, ObjInputStateData objInputState,
            ArrayList<String> beacons, boolean isStopStartUsage, boolean forceFinish)
    {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(caller, activity);

        // Rent and object data go in through the base class helper; the rest are added below under
        // keys that setupContent and onClick use.
        putRentExtras(intent, rentData, objData, null);

        intent.putExtra("OBJ_INPUT_STATE_DATA_KEY", objInputState);
        intent.putExtra("LAST_FOUND_BEACONS_KEY", beacons);
        intent.putExtra("IS_STOP_START_USAGE_KEY", isStopStartUsage);
        intent.putExtra("FORCE_FINISH_KEY", forceFinish);

        caller.startActivityForResult(intent, requestCode, bundle);
    }

    /**
     * Sent with the problem list in onSelneRiaDataReady.
     */
    protected abstract StopUsageProblems.States getStopState();
    protected abstract String getScreenTitle();
    protected abstract String getTitleText();
    /**
     * A null from either button-text hook hides that button in setupContent.
     */
    protected abstract String getPrimaryButtonText();
    protected abstract String getNegativeButtonText();

    /**
     * Checks the input-state flags in a fixed order, adds a row for each fault and collects its
     * text, so the array order matches the on-screen order. With no faults the array is empty.
     * objInputState must not be null.
     */
    private String [] collectProblems(ClientObjDataExtended objData, ObjInputStateData objInputState)
    {
        ArrayList<String> problems = new ArrayList<>();

        if (!objInputState.WindowsClosed)
            problems.add(addProblem(R.drawable.iconProblem, R.string.windowsOpenText));

        if (!objInputState.DoorsClosed)
            problems.add(addProblem(R.drawable.iconProblem, objData.isScooter() ? R.string.scooterDoorsOpenText : R.string.doorsOpenText));

        if (objInputState.HazardLights)
            problems.add(addProblem(R.drawable.iconProblem, R.string.hazardLightsOn));

        if (objInputState.DippedBeam)
            problems.add(addProblem(R.drawable.iconProblem, R.string.dippedBeamOn));

        if (objInputState.EngineHoodOpen)
            problems.add(addProblem(R.drawable.iconProblem, objData.isScooter() ? R.string.scooterHoodOpen : R.string.hoodOpen));

        if (!objInputState.AutoGearboxStateP)
            problems.add(addProblem(R.drawable.iconProblem, R.string.autoGearboxNotParked));

        if (!objInputState.IgnitionOff)
            problems.add(addProblem(R.drawable.iconProblem, objData.isKickScooter() ? R.string.kickScooterIgnitionOn : R.string.ignitionOn));

        // The key text is picked in three ways: scooter first, then electric, then car. So a
        // scooter that is also electric gets the scooter text.
        if (!objInputState.KeyProtected)
            problems.add(addProblem(R.drawable.iconProblem,
                    objData.isScooter() ? R.string.scooterKeyNotProtected :
                            (objData.isElectric() ? R.string.electricKeyNotProtected : R.string.carKeyNotProtected)));

        // A released parking brake counts only when the application requires the brake.
        if (ClientApplication.getInstance().isParkingBrakeRequired() && !objInputState.ParkingBrake)
            problems.add(addProblem(R.drawable.iconProblem, R.string.parkingBrakeOff));

        if(objInputState.IsLowFuel)
            problems.add(addProblem(R.drawable.iconProblem, R.string.lowFuel));

        // Copies into an array of exact size, so the result never has trailing null entries.
        String[] result = new String[problems.size()];
        problems.toArray(result);

        return result;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);

        Intent intent = getIntent();

        // Defaults to false when the extra is missing.
        stopStartUsage = intent.getBooleanExtra("IS_STOP_START_USAGE_KEY", false);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.rentProblemsLayout);

        // The toolbar back action cancels with an empty Intent, the same result as the secondary
        // button.
        createToolbar(R.id.toolbarId, getScreenTitle(), null, getAccentColor(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                supportFinishAfterTransition();
            }
        });

        objNameView = findViewById(R.id.objNameId);
        rentInfoView = findViewById(R.id.rentInfoId);
        problemsContainer = findViewById(R.id.problemsContainerId);
        titleView = findViewById(R.id.titleId);
        titleView.setText(getTitleText());
        summaryView = findViewById(R.id.summaryId);

        primaryButton = findViewById(R.id.primaryButtonId);
        primaryButton.setText(getPrimaryButtonText());
        primaryButton.setVisibility(getPrimaryButtonText() != null ? View.VISIBLE : View.GONE);
        secondaryButton = findViewById(R.id.secondaryButtonId);
        secondaryButton.setText(getNegativeButtonText());
        secondaryButton.setVisibility(getNegativeButtonText() != null ? View.VISIBLE : View.GONE);
        forceFinishButton =findViewById(R.id.forceFinishButtonId);
        // The force-finish button is shown only when the caller passed true; a missing extra hides
        // it.
        forceFinishButton.setVisibility(getIntent().getBooleanExtra("FORCE_FINISH_KEY", false) ? View.VISIBLE : View.GONE);

        objInputState = (ObjInputStateData) getIntent().getSerializableExtra("OBJ_INPUT_STATE_DATA_KEY");
        // The beacon list from the caller becomes the trip manager's tags, and onClick returns
        // them through getTags.
        getTripManager().setTags((ArrayList<String>) getIntent().getSerializableExtra("LAST_FOUND_BEACONS_KEY"));
    }

    @Override
    protected boolean shouldUseNfc()
    {
        return ClientApplication.getInstance().isNfcEnabled();
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        // Looked up again on each call rather than cached.
        return (ProgressLayout) findViewById(R.id.progressLayoutId);
    }

    @Override
    protected FrameLayout getOverlayContainer()
    {
    	// Overlays share the progress layout as their container.
    	return getProgressLayout();
    }

    @Override
    protected boolean shouldBindService()
    {
        // The service is bound only when the input state reports low fuel, and never when no input
        // state is held.
        return objInputState != null ? objInputState.IsLowFuel : false;
    }

    @Override
    public boolean isRentScreenActive()
    {
    	return false;
    }

    @Override
    protected boolean usesObjData()
    {
    	return false;
    }

    @Override
    protected boolean isLocationRequired()
    {
    	return false;
    }

    /**
     * Fills the header from objData and rentData, then builds the problem rows from the input
     * state in the launching Intent.
     */
    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData result, boolean restored)
    {
        objNameView.setText(objData.ObjName);
        // Scooters get a fixed subtitle; other objects get a formatted line with their name.
        if(objData.isScooter())
            rentInfoView.setText(R.string.scooterSubtitle);
        else
            rentInfoView.setText(getString(R.string.rentInfoFormat, ResourceUtils.getObjectName(this, objData, 3, true, false)));
        summaryView.setText(getString(R.string.summaryFormat, ResourceUtils.getObjectName(this, objData, 1, true, false)));

        String [] problems = collectProblems(objData, (ObjInputStateData) getIntent().getSerializableExtra("OBJ_INPUT_STATE_DATA_KEY"));
        // The problem texts go out with the shipment id and the subclass stop state.
        getTripManager().sendStopUsageProblems(rentData.ShipmentId, getStopState(), problems, null);
    }

    @Override
    public void onClick(View v)
    {
        // The secondary button cancels without extras. The primary and force-finish buttons both
        // return OK with the same extras, except FORCE_FINISH_KEY.
        if (v.getId() == R.id.secondaryButtonId) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);

            supportFinishAfterTransition();
        } else if (v.getId() == R.id.primaryButtonId || v.getId() == R.id.forceFinishButtonId) {
            Intent intent = new Intent();

            intent.putExtra("OBJ_ID_KEY", objData.ObjId);
            intent.putExtra("RENT_DATA_KEY", rentData);
            intent.putExtra("LAST_FOUND_BEACONS_KEY", getTripManager().getTags());
            intent.putExtra("IS_STOP_START_USAGE_KEY", stopStartUsage);
            // True only when the force-finish button was pressed, so the caller can tell the two
            // OK paths apart.
            intent.putExtra("FORCE_FINISH_KEY", v.getId() == R.id.forceFinishButtonId ? true : false);

            setResult(Activity.RESULT_OK, intent);

            supportFinishAfterTransition();
        }
    }

    @Override
    protected void onPause()
    {
        // Only delegates to the base class.
        super.onPause();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // With no bundle, objInputState keeps the value read in setupContent.
        if (savedInstanceState != null) {
            objInputState = (ObjInputStateData) savedInstanceState.getSerializable("OBJ_INPUT_STATE_DATA_KEY");
        }
    }

    @Override
    protected void onResume()
    {
        // Only delegates to the base class.
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Rent data is stored under the same key used in the OK result, and the input state under
        // the key onRestoreInstanceState reads.
        outState.putSerializable("RENT_DATA_KEY", rentData);
        outState.putSerializable("OBJ_INPUT_STATE_DATA_KEY", objInputState);
    }
}
