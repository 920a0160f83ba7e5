/*
 * Lets the user pick which kind of sharing object (car sharing, delivery base, hotel or office) to
 * work with, and returns that choice to the activity that started it for a result. setupContent
 * binds every view and wires the four section buttons. onSelneRiaDataReady shows only the sections
 * found in getSharingTypes() and rebuilds the object lists. setRentDataList and showRentData
 * relabel the buttons and attach a RentData to a button's tag, which that button's click reads
 * back. Location updates refresh the nearest-vehicle line unless a car-sharing rent already
 * occupies it. finishWithSharingTypes saves the chosen types to AppPreferences before returning
 * them in the result Intent.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.RentDataLoader;
import app.prefs.AppPreferences;
import app.dashboard.viewmodel.AppContext;
import app.util.DelayedCalls;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.views.ClientObjView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class ObjTypeSelectionActivity extends BaseOrderActivity {

    /**
     * The extras Bundle here is passed as the launch options, not as Intent extras. The caller
     * receives the result in onActivityResult under requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        final Intent i = new Intent(activity, ObjTypeSelectionActivity.class);
        activity.startActivityForResult(i, requestCode, new Bundle());
    }

    @Override
    protected RentDataLoader createTripManager(){
        return new RentDataLoader(this, this);
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    @Override
    protected boolean usesObjData() {
        return true;
    }

    @Override
    public boolean isRentScreenActive(){
        return false;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(R.layout.resObjTypeSelectionActivity);

        // Every toolbar menu item returns all enabled sharing types, in the fixed order
        // CarSharing, Hotel, Office, Base, with no reservation attached. For example, if
        // getSharingTypes() holds Base and Hotel, the result list is [Hotel, Base].
        createToolbar(R.id.objTypeSelectionToolbar, getString(R.string.obj_type_selection_header), null, getToolbarNavigationIcon(), false,
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    final ArrayList<ObjSharingType> newSelectedObjTypes = new ArrayList<>();

                    if (getSharingTypes().contains(ObjSharingType.CarSharing))
                        newSelectedObjTypes.add(ObjSharingType.CarSharing);

                    if (getSharingTypes().contains(ObjSharingType.Hotel))
                        newSelectedObjTypes.add(ObjSharingType.Hotel);

                    if (getSharingTypes().contains(ObjSharingType.Office))
                        newSelectedObjTypes.add(ObjSharingType.Office);

                    if (getSharingTypes().contains(ObjSharingType.Base))
                        newSelectedObjTypes.add(ObjSharingType.Base);

                    finishWithSharingTypes(newSelectedObjTypes, null);
                    return true;
                }
            },
            new View.OnClickListener() {
                public void onClick(View v) {
                    ObjTypeSelectionActivity.this.onBackPressed();
                }
            });

        mProgView = (ProgressLayout) findViewById(R.id.mainProgressContainer);
        adV = (FrameLayout) findViewById(R.id.bannerAdParentLayout);

        carSharingSectionContainer = (ViewGroup) findViewById(R.id.carSharingSectionContainer);

        baseSectionContainer = (ViewGroup) findViewById(R.id.baseSectionContainer);
        hotelSectionContainer = (ViewGroup) findViewById(R.id.hotelSectionContainer);
        officeSectionContainer = (ViewGroup) findViewById(R.id.officeSectionContainer);

        hotelObjectsContainer = (ViewGroup) findViewById(R.id.hotelObjectsContainer);
        vehicleObjectsContainer = (ViewGroup) findViewById(R.id.vehicleObjectsContainer);
        baseObjectsContainer = (ViewGroup) findViewById(R.id.baseObjectsContainer);
        headerTV = (TextView) findViewById(R.id.objTypeSelectionHeaderLabel);
        nearestVehicleTV = (TextView) findViewById(R.id.carSharingItemNearestVehicleTextView);
        carSharingTitleTV = (TextView) findViewById(R.id.carSharingSectionTitleLabel);

        baseSectionTitleTV = (TextView) findViewById(R.id.baseSectionTitleLabel);
        baseMasterTV = (TextView) findViewById(R.id.baseSectionMasterLabel);
        hotelSectionTitleTV = (TextView) findViewById(R.id.hotelSectionTitleLabel);

        officeSectionTitleTV = (TextView) findViewById(R.id.officeSectionTitleLabel);
        officeMasterTV = (TextView) findViewById(R.id.officeSectionMasterLabel);

        hotelSectionTitle2TV = (TextView) findViewById(R.id.hotelSectionTitle2Label);
        officeSectionTitle2TV = (TextView) findViewById(R.id.officeSectionTitle2Label);

        hotelMasterTV = (TextView) findViewById(R.id.hotelSectionMasterLabel);

        headerTV.setText(R.string.select_sharing_objects_info);
        carSharingTitleTV.setText(R.string.car_sharing_title);
        baseSectionTitleTV.setText(R.string.delivery_points_title);
        hotelSectionTitleTV.setText(R.string.hotels_title);
        officeSectionTitleTV.setText(R.string.offices_title);

        hotelSectionTitle2TV.setText(R.string.Pokoje);
        officeSectionTitle2TV.setText(R.string.Spotkania);

        // Each button's original text is kept so that showRentData can restore it before applying
        // rent-specific labels. At click time the tag is null unless showRentData stored a
        // RentData in it; with a null tag, only the sharing type is returned.
        carSharingB = (MaterialButton)findViewById(R.id.carSharingButton);
        carSharingDefaultText = carSharingB.getText();
        carSharingB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithSharingType(ObjSharingType.CarSharing, (RentData) carSharingB.getTag());
            }
        });
        baseB = (MaterialButton)findViewById(R.id.baseButton);
        baseDefaultText = baseB.getText();
        baseB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithSharingType(ObjSharingType.Base, (RentData) baseB.getTag());
            }
        });
        officeB = (MaterialButton)findViewById(R.id.officeButton);
        officeDefaultText = officeB.getText();
        officeB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithSharingType(ObjSharingType.Office, (RentData) officeB.getTag());
            }
        });
        hotelB = (MaterialButton)findViewById(R.id.hotelButton);
        hotelDefaultText = hotelB.getText();
        hotelB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithSharingType(ObjSharingType.Hotel, (RentData) hotelB.getTag());
            }
        });
    }

    /**
     * When renting is disabled, the list is ignored and rentDataList keeps its old value. An unset
     * rentDataList also stops the nearest-vehicle updates in onLocationChanged and
     * showShipmentStatusToasts.
     */
    @Override
    public void setRentDataList(final RentDataList rentDataList){
        if(AppContext.getInstance().isRentingEnabled()){
            this.rentDataList = rentDataList;
            showRentData(rentDataList);
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return mProgView;
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return adV;
    }

    /**
     * The nearest-vehicle line is refreshed only once both a location and a rent list are known.
     * When a car-sharing rent exists, nearestVehicleTV holds that rent's text from
     * showCarSharingItem, and refreshing here would overwrite it.
     */
    @Override
    public void showShipmentStatusToasts(final ArrayList<ClientObjDataExtended> objectsWithActiveOrders) {
        super.showShipmentStatusToasts(objectsWithActiveOrders);

        if(lastLocation != null && rentDataList != null && !hasCarSharingRent(rentDataList))
            updateNearestVehicle(lastLocation);
    }

    /**
     * Stored rent data is applied again before the object views are rebuilt and each section's
     * visibility is set from getSharingTypes().
     */
    @Override
    protected void onSelneRiaDataReady(final SelneRiaExtendedData selneRiaExtendedData, final boolean mapSettingChanged) {
        if(rentDataList != null)
            showRentData(rentDataList);

        addObjectViews();
        carSharingSectionContainer.setVisibility(getSharingTypes().contains(ObjSharingType.CarSharing) ? View.VISIBLE : View.GONE);
        baseSectionContainer.setVisibility(getSharingTypes().contains(ObjSharingType.Base) ? View.VISIBLE : View.GONE);
        hotelSectionContainer.setVisibility(getSharingTypes().contains(ObjSharingType.Hotel) ? View.VISIBLE : View.GONE);
        officeSectionContainer.setVisibility(getSharingTypes().contains(ObjSharingType.Office) ? View.VISIBLE : View.GONE);
    }

    /**
     * All three containers are cleared first, so repeated data-ready callbacks do not pile up
     * duplicate views. Hotels go to hotelObjectsContainer and offices go to
     * vehicleObjectsContainer. Base objects with a custom icon go to baseObjectsContainer. All
     * other objects are skipped.
     */
    private void addObjectViews(){
        Set<String> addedIcons = new HashSet<String>();
        hotelObjectsContainer.removeAllViews();
        vehicleObjectsContainer.removeAllViews();
        baseObjectsContainer.removeAllViews();

        for(ClientObjDataExtended obj: AppContext.getInstance().getObjects()){
            if(obj.isHotel() || obj.isOffice()){
                final ClientObjView objV = new ClientObjView(this);
                objV.setObj(obj);
                objV.setTag(obj);

                objV.setOnClickListener(new View.OnClickListener(){
                    public void onClick(final View view){
                        // The result is sent 200 ms after the click and carries only the clicked
                        // object's ObjId under SELECTED_OBJ_ID_KEY. Unlike finishWithSharingTypes,
                        // this path returns no sharing types and does not update AppPreferences.
                        DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                            @Override
                            public void delayedMethodToCall() {
                                Intent retIntent = new Intent();
                                retIntent.putExtra("SELECTED_OBJ_ID_KEY", ((ClientObjDataExtended)view.getTag()).ObjId);
                                setResult(RESULT_OK, retIntent);
                                finish();
                            }
                        }, 200);
                    }
                });

                if(obj.isHotel())
                    hotelObjectsContainer.addView(objV);
                else
                    vehicleObjectsContainer.addView(objV);
            }
            else if(obj.isBase()){
                // show each distinct custom base icon only once
                if(obj.CustomIconBase64Hash != null && !addedIcons.contains(obj.CustomIconBase64Hash)){
                    // Base objects with a null CustomIconBase64Hash get no view at all.
                    addedIcons.add(obj.CustomIconBase64Hash);

                    ObjImageView ioV = new ObjImageView(this);
                    ioV.setData(obj);
                    baseObjectsContainer.addView(ioV);
                    // The layout params exist only after addView. The cast assumes
                    // baseObjectsContainer is a LinearLayout. Each icon is 72dp wide and
                    // vertically centred, with default_spacing to its right.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ioV.getLayoutParams();
                    params.width = (int)DisplayUtils.dpToPx(72, this);
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = getResources().getDimensionPixelSize(R.dimen.default_spacing);
                    ioV.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * This loop updates the distance of every object, not only vehicles, so it changes the shared
     * objects held by AppContext. Among vehicles with a valid position, the smallest distance
     * wins; because the comparison is strict, the first one in iteration order wins a tie.
     * Distances under 1000 are shown in whole metres, for example 850 becomes "850" plus the m
     * string. Larger ones are divided by 1000 and formatted as km, for example 2350 becomes 2.35
     * with decimalFormat. With no vehicle found, the text is set to null and the line is cleared.
     */
    private void updateNearestVehicle(final Location location) {
        ClientObjDataExtended nearestVehicle = null;
        for(ClientObjDataExtended obj: AppContext.getInstance().getObjects()){
            obj.updateByLocation(location.getLatitude(), location.getLongitude());

            if(obj.isVehicle() && obj.hasValidPosition() && (nearestVehicle == null || obj.distance < nearestVehicle.distance))
                nearestVehicle = obj;
        }
        this.nearestVehicleTV.setText(nearestVehicle != null ? getString(R.string.nearest_car) + ": " + nearestVehicle.ObjName + " ~" + (nearestVehicle.distance < 1000 ? PriceFormatter.wholeNumberFormat.format(nearestVehicle.distance) + getString(R.string.m) : PriceFormatter.decimalFormat.format(nearestVehicle.distance / 1000.) + getString(R.string.km)) : null);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.sharingMenu, menu);
        return true;
    }

    /**
     * All master labels and buttons are reset first, so a rent that has disappeared leaves no
     * stale label or tag behind. nearestVehicleTV is not reset here. Rents are then sorted by
     * their object in this order: office item, hotel item, base (MasterObjId > 0), and otherwise
     * car sharing. Rents whose object is unknown are skipped. When several rents fall in one
     * category, the last one in the list wins.
     */
    private void showRentData(final RentDataList rentData) {
        baseMasterTV.setVisibility(View.GONE);
        hotelMasterTV.setVisibility(View.GONE);
        officeMasterTV.setVisibility(View.GONE);
        carSharingB.setTag(null);
        carSharingB.setText(carSharingDefaultText);
        baseB.setTag(null);
        baseB.setText(baseDefaultText);
        officeB.setTag(null);
        officeB.setText(officeDefaultText);
        hotelB.setTag(null);
        hotelB.setText(hotelDefaultText);

        for(RentData r: rentData){
            final ClientObjDataExtended obj = AppContext.getInstance().getObjById(r.ObjId);
            if(obj == null)
                continue;
            if(obj.isOfficeItem())
                showOfficeItem(r);
            else if(obj.isHotelItem())
                showHotelItem(r);
            else if(r.MasterObjId > 0)
                showBaseItem(r);
            else
                showCarSharingItem(r);
        }
    }

    /**
     * Returns true as soon as any rent's object is known to AppContext and reports isCarSharing().
     * Returns false for an empty list.
     */
    private boolean hasCarSharingRent(final RentDataList rentData){
        for(RentData r: rentData)
            if(AppContext.getInstance().getObjById(r.ObjId) != null && AppContext.getInstance().getObjById(r.ObjId).isCarSharing())
                return true;
        return false;
    }

    /**
     * The label prefix reads consumed when the rent is in active usage or its reservation is
     * consumed, and scheduled otherwise. The master object's name follows the prefix, or the
     * no-data string if AppContext does not know that object. The tag lets a click on baseB return
     * this rent's ObjId.
     */
    private void showBaseItem(RentData r) {
        baseMasterTV.setVisibility(View.VISIBLE);
        baseMasterTV.setText((r.isActiveUsage() || r.isReservationConsumed() ? getResources().getString(R.string.delivery_point_consumed) : getResources().getString(R.string.delivery_point_scheduled)) + ": " + (AppContext.getInstance().getObjById(r.MasterObjId) != null ? AppContext.getInstance().getObjById(r.MasterObjId).ObjName : getString(R.string.delivery_point_no_data)));
        baseB.setText(r.isActiveUsage() || r.isReservationConsumed() ? R.string.select_old_delivery_point : R.string.select_future_delivery_point);
        baseB.setTag(r);
    }

    /**
     * Works the same way as showBaseItem, but for the hotel label and button.
     */
    private void showHotelItem(RentData r) {
        hotelMasterTV.setVisibility(View.VISIBLE);
        hotelMasterTV.setText((r.isActiveUsage() || r.isReservationConsumed() ? getResources().getString(R.string.delivery_point_consumed) : getResources().getString(R.string.delivery_point_scheduled)) + ": " + (AppContext.getInstance().getObjById(r.MasterObjId) != null ? AppContext.getInstance().getObjById(r.MasterObjId).ObjName : getString(R.string.delivery_point_no_data)));
        hotelB.setText(r.isActiveUsage() || r.isReservationConsumed() ? R.string.select_old_delivery_point : R.string.select_future_delivery_point);
        hotelB.setTag(r);
    }

    /**
     * Works the same way as showBaseItem, but for the office label and button.
     */
    private void showOfficeItem(RentData r) {
        officeMasterTV.setVisibility(View.VISIBLE);
        officeMasterTV.setText((r.isActiveUsage() || r.isReservationConsumed() ? getResources().getString(R.string.delivery_point_consumed) : getResources().getString(R.string.delivery_point_scheduled)) + ": " + (AppContext.getInstance().getObjById(r.MasterObjId) != null ? AppContext.getInstance().getObjById(r.MasterObjId).ObjName : getString(R.string.delivery_point_no_data)));
        officeB.setText(r.isActiveUsage() || r.isReservationConsumed() ? R.string.select_old_delivery_point : R.string.select_future_delivery_point);
        officeB.setTag(r);
    }

    /**
     * Car sharing has no master label, so the rent text takes over the nearest-vehicle line. The
     * rent's own object name is used here. getObjById cannot return null on this path, because
     * showRentData already skipped rents with unknown objects.
     */
    private void showCarSharingItem(RentData r) {
        nearestVehicleTV.setText((r.isActiveUsage() || r.isReservationConsumed() ? getResources().getString(R.string.delivery_point_consumed) : getResources().getString(R.string.delivery_point_scheduled)) + ": " + AppContext.getInstance().getObjById(r.ObjId).ObjName);
        carSharingB.setText(r.isActiveUsage() || r.isReservationConsumed() ? R.string.select_old_delivery_point : R.string.select_future_delivery_point);
        carSharingB.setTag(r);
    }

    private void finishWithSharingType(final ObjSharingType objSharingType, final RentData reservation) {
        final ArrayList<ObjSharingType> objSharingTypes = new ArrayList<>();
        objSharingTypes.add(objSharingType);
        finishWithSharingTypes(objSharingTypes, reservation);
    }

    /**
     * The list is persisted before the activity finishes. It is stored as a Serializable extra,
     * and the reservation's ObjId is added only when a reservation was given.
     */
    private void finishWithSharingTypes(final ArrayList<ObjSharingType> objSharingTypes, final RentData reservation) {
        AppPreferences ap = AppPreferences.getInstance();
        ap.setSelectedObjTypes(objSharingTypes);
        ap.save();

        final Intent retIntent = new Intent();
        retIntent.putExtra("SELECTED_OBJ_SHARING_TYPES_KEY", objSharingTypes);
        if(reservation != null)
            retIntent.putExtra("SELECTED_OBJ_ID_KEY", reservation.ObjId);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    /**
     * The location is kept in lastLocation so that showShipmentStatusToasts can later recompute
     * the nearest vehicle. The immediate refresh here also requires renting to be enabled and no
     * car-sharing rent to be present.
     */
    @Override
    public void onLocationChanged(final Location location) {
        lastLocation = location;
        super.onLocationChanged(location);
        if(rentDataList != null && AppContext.getInstance().isRentingEnabled() && !hasCarSharingRent(rentDataList))
            updateNearestVehicle(location);
    }

    /**
     * Stays null until setRentDataList accepts a list, and while null it blocks all
     * nearest-vehicle updates.
     */
    private RentDataList rentDataList;
    /**
     * Stays null until the first onLocationChanged call.
     */
    private Location lastLocation;
    private ProgressLayout mProgView;
    private TextView carSharingTitleTV;
    private FrameLayout adV;
    private TextView headerTV;
    private ViewGroup hotelObjectsContainer;
    private ViewGroup vehicleObjectsContainer;
    private ViewGroup baseObjectsContainer;
    private ViewGroup carSharingSectionContainer;
    private ViewGroup baseSectionContainer;
    private ViewGroup hotelSectionContainer;
    private ViewGroup officeSectionContainer;
    private TextView nearestVehicleTV;
    private MaterialButton carSharingB;
    private MaterialButton baseB;
    private MaterialButton officeB;
    private MaterialButton hotelB;
    private TextView baseSectionTitleTV;
    private TextView hotelSectionTitleTV;
    private TextView officeSectionTitleTV;
    private TextView hotelSectionTitle2TV;
    private TextView officeSectionTitle2TV;
    private TextView baseMasterTV;
    private TextView officeMasterTV;
    private TextView hotelMasterTV;
    /**
     * Button texts as read from the layout, restored by showRentData.
     */
    private CharSequence carSharingDefaultText;
    private CharSequence baseDefaultText;
    private CharSequence officeDefaultText;
    private CharSequence hotelDefaultText;
}
