/*
 * Presents a horizontal row of chips, one per sharing type, and keeps their checked set, the
 * SelectionListener and the stored preference in step. A user toggle reaches onCheckedChanged,
 * which reports the single changed type plus the full selection and writes the selection to
 * AppPreferences. Programmatic updates through setSelectedTypes and setSupportedTypes set
 * updatingChecks so that per-chip callback stays silent, and setSelectedTypes then reports all
 * differences in one call. setSupportedTypes hides chips for unsupported types and restores the
 * stored selection limited to the supported ones.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.selneria.application.SelneRiaApplication;
import app.prefs.AppPreferences;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.activities.ObjTypeSelectionActivity;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;

public class ObjTypeSelectionView extends FrameLayout implements CompoundButton.OnCheckedChangeListener {
    protected Logger logger = LoggerFactory.getLogger(getClass());
    private SelectionListener listener;
    private LinearLayout typesContainer;
    private Chip carSharingChip, hotelChip, officeChip, baseChip, coffeeMachineChip;
    private View carSharingDivider, hotelDivider, officeDivider, baseDivider, coffeeMachineDivider, bottomDivider;
    private ImageButton infoButton;
    private HorizontalScrollView scrollView;

    public interface SelectionListener {
        void onSelectionChanged(ArrayList<ObjSharingType> changedTypes, ArrayList<ObjSharingType> allSelectedTypes);
    }

    public ObjTypeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View inflater = FrameLayout.inflate(getContext(), R.layout.viewObjTypeSelection, null);
        // The inflated tree is attached before the lookups because infoButton is found through
        // this view's own findViewById, which only searches attached children.
        addView(inflater);
        scrollView = inflater.findViewById(R.id.objTypeScroll);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        typesContainer = inflater.findViewById(R.id.objTypeContainer);
        infoButton = findViewById(R.id.objTypeInfoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so this view must be created with an Activity
                // context for the button to work.
                ObjTypeSelectionActivity.startForResult((Activity) getContext(), 109);
            }
        });
        // Shown only when the application reports type selection as enabled.
        infoButton.setVisibility(SelneRiaApplication.getInstance().isObjTypeSelectionEnabled() ? VISIBLE : GONE);

        carSharingChip = inflater.findViewById(R.id.carSharingChip);
        carSharingChip.setOnCheckedChangeListener(this);
        carSharingDivider = inflater.findViewById(R.id.carSharingDivider);
        hotelChip = inflater.findViewById(R.id.hotelChip);
        hotelChip.setOnCheckedChangeListener(this);
        hotelDivider = inflater.findViewById(R.id.hotelDivider);
        officeChip = inflater.findViewById(R.id.officeChip);
        officeChip.setOnCheckedChangeListener(this);
        officeDivider = inflater.findViewById(R.id.officeDivider);
        baseChip = inflater.findViewById(R.id.baseChip);
        baseChip.setOnCheckedChangeListener(this);
        baseDivider = inflater.findViewById(R.id.baseDivider);
        coffeeMachineChip = inflater.findViewById(R.id.coffeeMachineChip);
        coffeeMachineChip.setOnCheckedChangeListener(this);
        coffeeMachineDivider = inflater.findViewById(R.id.coffeeMachineDivider);
        bottomDivider = inflater.findViewById(R.id.objTypeBottomDivider);
    }

    public boolean isBaseChecked() {
        return baseChip.isChecked();
    }
    public boolean isCoffeeMachineChecked() {
        return coffeeMachineChip.isChecked();
    }
    public boolean isHotelChecked() {
        return hotelChip.isChecked();
    }
    public boolean isCarSharingChecked() {
        return carSharingChip.isChecked();
    }
    public boolean isOfficeChecked() {
        return officeChip.isChecked();
    }

    /**
     * Only checks chips, never unchecks them. Item types map onto a chip too: CarSharing or
     * BaseItem checks the car-sharing chip, Hotel or HotelItem the hotel chip, Office or
     * OfficeItem the office chip. Each chip that actually flips fires onCheckedChanged, so the
     * listener and stored preference update once per newly checked chip; chips already checked
     * fire nothing.
     */
    public void checkTypes(List<ObjSharingType> objSharingTypes) {
        if (objSharingTypes.contains(ObjSharingType.CarSharing) || objSharingTypes.contains(ObjSharingType.BaseItem))
            carSharingChip.setChecked(true);
        if (objSharingTypes.contains(ObjSharingType.Hotel) || objSharingTypes.contains(ObjSharingType.HotelItem))
            hotelChip.setChecked(true);
        if (objSharingTypes.contains(ObjSharingType.Office) || objSharingTypes.contains(ObjSharingType.OfficeItem))
            officeChip.setChecked(true);
        if (objSharingTypes.contains(ObjSharingType.Base))
            baseChip.setChecked(true);
        if (objSharingTypes.contains(ObjSharingType.CoffeeMachine))
            coffeeMachineChip.setChecked(true);
    }

    /**
     * Fixed order CarSharing, Hotel, Office, Base, CoffeeMachine; item types never appear in the
     * result.
     */
    public ArrayList<ObjSharingType> getSelectedTypes() {
        ArrayList<ObjSharingType> objSharingTypes = new ArrayList<>();

        if (carSharingChip.isChecked())
            objSharingTypes.add(ObjSharingType.CarSharing);
        if (hotelChip.isChecked())
            objSharingTypes.add(ObjSharingType.Hotel);
        if (officeChip.isChecked())
            objSharingTypes.add(ObjSharingType.Office);
        if (baseChip.isChecked())
            objSharingTypes.add(ObjSharingType.Base);
        if (coffeeMachineChip.isChecked())
            objSharingTypes.add(ObjSharingType.CoffeeMachine);

        return objSharingTypes;
    }

    public void checkType(ObjSharingType objSharingType) {
        // Goes through checkTypes, so it can only add to the selection.
        checkTypes(Arrays.asList(objSharingType));
    }

    /**
     * True while setSelectedTypes or setSupportedTypes change chips in code; onCheckedChanged then
     * returns at once, so neither the listener nor the stored preference sees individual chip
     * changes.
     */
    private boolean updatingChecks = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (updatingChecks)
            return;

        if (listener != null) {
            // changedTypes holds just the chip that flipped; selectedTypes is rebuilt in the same
            // order getSelectedTypes uses.
            ArrayList<ObjSharingType> changedTypes = new ArrayList<>();
            ArrayList<ObjSharingType> selectedTypes = new ArrayList<>();

            if (buttonView == carSharingChip)
                changedTypes.add(ObjSharingType.CarSharing);
            else if (buttonView == hotelChip)
                changedTypes.add(ObjSharingType.Hotel);
            else if (buttonView == officeChip)
                changedTypes.add(ObjSharingType.Office);
            else if (buttonView == baseChip)
                changedTypes.add(ObjSharingType.Base);
            else if (buttonView == coffeeMachineChip)
                changedTypes.add(ObjSharingType.CoffeeMachine);

            if (carSharingChip.isChecked())
                selectedTypes.add(ObjSharingType.CarSharing);
            if (hotelChip.isChecked())
                selectedTypes.add(ObjSharingType.Hotel);
            if (officeChip.isChecked())
                selectedTypes.add(ObjSharingType.Office);
            if (baseChip.isChecked())
                selectedTypes.add(ObjSharingType.Base);
            if (coffeeMachineChip.isChecked())
                selectedTypes.add(ObjSharingType.CoffeeMachine);

            listener.onSelectionChanged(changedTypes, selectedTypes);
        }

        // The selection is stored and committed on every user toggle, whether or not a listener is
        // set.
        AppPreferences.getInstance().setSelectedObjTypes(getSelectedTypes());
        AppPreferences.getInstance().commit();
    }

    public void setOnObjTypeSelectionChangedListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectedTypes(ArrayList<ObjSharingType> objSharingTypes) {
        // Each chip is compared with the wanted state and flipped only when they differ, so
        // changedTypes lists just the real differences. Example: with car sharing and hotel
        // checked, passing [Hotel, Office] unchecks car sharing and checks office, giving changed
        // [CarSharing, Office] and selected [Hotel, Office].
        updatingChecks = true;
        ArrayList<ObjSharingType> changedTypes = new ArrayList<>();
        ArrayList<ObjSharingType> selectedTypes = new ArrayList<>();

        if (carSharingChip.isChecked() != objSharingTypes.contains(ObjSharingType.CarSharing)) {
            carSharingChip.setChecked(objSharingTypes.contains(ObjSharingType.CarSharing));
            changedTypes.add(ObjSharingType.CarSharing);
        }
        // Read after the update so selectedTypes reflects the chip's actual state.
        if (carSharingChip.isChecked())
            selectedTypes.add(ObjSharingType.CarSharing);

        if (hotelChip.isChecked() != objSharingTypes.contains(ObjSharingType.Hotel)) {
            hotelChip.setChecked(objSharingTypes.contains(ObjSharingType.Hotel));
            changedTypes.add(ObjSharingType.Hotel);
        }
        if (hotelChip.isChecked())
            selectedTypes.add(ObjSharingType.Hotel);

        if (officeChip.isChecked() != objSharingTypes.contains(ObjSharingType.Office)) {
            officeChip.setChecked(objSharingTypes.contains(ObjSharingType.Office));
            changedTypes.add(ObjSharingType.Office);
        }
        if (officeChip.isChecked())
            selectedTypes.add(ObjSharingType.Office);

        if (baseChip.isChecked() != objSharingTypes.contains(ObjSharingType.Base)) {
            baseChip.setChecked(objSharingTypes.contains(ObjSharingType.Base));
            changedTypes.add(ObjSharingType.Base);
        }
        if (baseChip.isChecked())
            selectedTypes.add(ObjSharingType.Base);

        if (coffeeMachineChip.isChecked() != objSharingTypes.contains(ObjSharingType.CoffeeMachine)) {
            coffeeMachineChip.setChecked(objSharingTypes.contains(ObjSharingType.CoffeeMachine));
            changedTypes.add(ObjSharingType.CoffeeMachine);
        }
        if (coffeeMachineChip.isChecked())
            selectedTypes.add(ObjSharingType.CoffeeMachine);

        // Cleared before the listener call so chip changes the listener makes are handled
        // normally; this method itself never writes the stored preference.
        updatingChecks = false;

        // Nothing is reported when every chip already matched.
        if (changedTypes.size() > 0 && listener != null)
            listener.onSelectionChanged(changedTypes, selectedTypes);
    }

    /**
     * Requires a non-null list, since its size is read below.
     */
    public void setSupportedTypes(ArrayList<ObjSharingType> supportedTypes) {
        logger.info("ObjTypeSelectionView setSupportedTypes: " + (supportedTypes == null ? "null" : concatenateArrayList(supportedTypes)));

        updatingChecks = true;
        // anyLeft is true only when exactly two types are supported; it then shows the dividers of
        // supported chips, stretches the scroll view and chip row to full width and shows the
        // bottom divider. With one, three or more supported types every chip divider and the
        // bottom divider stay hidden.
        boolean anyLeft = supportedTypes.size() == 2;

        if (!supportedTypes.contains(ObjSharingType.CarSharing)) {
            // An unsupported chip is hidden, unchecked and made non-checkable; updatingChecks
            // keeps the unchecking from reaching the listener or the preferences.
            carSharingChip.setVisibility(GONE);
            carSharingChip.setChecked(false);
            carSharingChip.setCheckable(false);
            carSharingDivider.setVisibility(GONE);
        } else {
            carSharingChip.setVisibility(VISIBLE);
            carSharingChip.setCheckable(true);
            carSharingDivider.setVisibility(anyLeft ? VISIBLE : GONE);
        }

        if (!supportedTypes.contains(ObjSharingType.Hotel)) {
            hotelChip.setVisibility(GONE);
            hotelChip.setChecked(false);
            hotelChip.setCheckable(false);
            hotelDivider.setVisibility(GONE);
        } else {
            hotelChip.setVisibility(VISIBLE);
            hotelChip.setCheckable(true);
            hotelDivider.setVisibility(anyLeft ? VISIBLE : GONE);
        }

        if (!supportedTypes.contains(ObjSharingType.Office)) {
            officeChip.setVisibility(GONE);
            officeChip.setChecked(false);
            officeChip.setCheckable(false);
            officeDivider.setVisibility(GONE);
        } else {
            officeChip.setVisibility(VISIBLE);
            officeChip.setCheckable(true);
            officeDivider.setVisibility(anyLeft ? VISIBLE : GONE);
        }

        if (!supportedTypes.contains(ObjSharingType.Base)) {
            baseChip.setVisibility(GONE);
            baseChip.setChecked(false);
            baseChip.setCheckable(false);
            baseDivider.setVisibility(GONE);
        } else {
            baseChip.setVisibility(VISIBLE);
            baseChip.setCheckable(true);
            baseDivider.setVisibility(anyLeft ? VISIBLE : GONE);
        }

        if (!supportedTypes.contains(ObjSharingType.CoffeeMachine)) {
            coffeeMachineChip.setVisibility(GONE);
            coffeeMachineChip.setChecked(false);
            coffeeMachineChip.setCheckable(false);
            coffeeMachineDivider.setVisibility(GONE);
        } else {
            coffeeMachineChip.setVisibility(VISIBLE);
            coffeeMachineChip.setCheckable(true);
            coffeeMachineDivider.setVisibility(anyLeft ? VISIBLE : GONE);
        }

        if (anyLeft) {
            scrollView.setFillViewport(true);
            // The casts require the scroll view's parent to be a RelativeLayout; the chip row sits
            // inside the HorizontalScrollView, whose children carry FrameLayout params.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            scrollView.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) typesContainer.getLayoutParams();
            layoutParams2.width = FrameLayout.LayoutParams.MATCH_PARENT;
            typesContainer.setLayoutParams(layoutParams2);

            bottomDivider.setVisibility(VISIBLE);
        } else {
            bottomDivider.setVisibility(GONE);
        }
        updatingChecks = false;

        // Load stored preferences
        if (AppPreferences.getInstance().getSelectedObjTypes() != null) {
            // The stored selection is limited to supported types. Example: stored [Hotel, Base]
            // with supported [CarSharing, Hotel] gives [Hotel]; stored [Base] gives an empty list,
            // so every supported type is selected instead. The result goes through
            // setSelectedTypes, which may notify the listener, and is stored back. With no stored
            // selection the chips keep their current checks apart from the cleared unsupported
            // ones.
            ArrayList<ObjSharingType> preferenceTypes = new ArrayList<>(AppPreferences.getInstance().getSelectedObjTypes());
            preferenceTypes.retainAll(supportedTypes);

            if (preferenceTypes.size() == 0)
                preferenceTypes = supportedTypes;

            setSelectedTypes(preferenceTypes);

            AppPreferences.getInstance().setSelectedObjTypes(preferenceTypes);
            AppPreferences.getInstance().commit();
        }
    }

    /**
     * Appends each element's string form followed by a comma and space, so the result ends in ", "
     * and an empty list gives an empty string; used only in the log line above.
     */
    private String concatenateArrayList(ArrayList<ObjSharingType> supportedTypes) {
        String ret = "";

        for (ObjSharingType objSharingType:supportedTypes) {
            ret += objSharingType + ", ";
        }

        return ret;
    }
}
