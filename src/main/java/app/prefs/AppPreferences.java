/*
 * Keeps the user's selections and flags in one process-wide instance backed by SharedPreferences
 * through BaseSettings. readFrom fills the fields from stored keys, falling back to defaults. The
 * action from getSaveAction writes them back through saveToEditor, so key strings in these two
 * methods must match. Setters change only memory and return this for chaining, so a change is
 * stored only when a save runs.
 */
package app.prefs;

import android.content.SharedPreferences;

import com.google.android.libraries.places.api.model.Place;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import app.settings.BaseSettings;

import org.joda.time.DateTime;

import pl.garbevio.m.comboclientmobile.model.LongList;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ObjSharingTypeList;
import pl.garbevio.m.comboclientmobile.tools.JsonUtils;

public class AppPreferences extends BaseSettings {
    /**
     * Created lazily by getInstance. The synchronized method stops two threads from building
     * separate instances.
     */
    private static AppPreferences instance;
    private String deviceGuid;
    private int selectedBaseId;
    private int selectedObjId;
    private ArrayList<ObjSharingType> selectedObjTypes;
    private String selectedPayer;
    private int selectedPaymentId;
    private int selectedShipmentId;
    /**
     * The object of the rent selected on the main screen, 0 for none; kept in memory only.
     */
    private int rentedObjId;
    private boolean tutorialPassed;
    private boolean moneyBoxEnabled;
    private Date lastBecameBackground;
    private int selectedRegionId;
    private Place selectedPlace;
    private ArrayList<Long> selectedAdditionalServices;
    private DateTime lastSelectedReservationStartTime;

    /**
     * Protected, so instances come from getInstance or a subclass. The inherited load() runs
     * during construction.
     */
    protected AppPreferences() {
        load();
    }

    public synchronized static AppPreferences getInstance() {
        if (instance == null)
            instance = new AppPreferences();
        return instance;
    }

    /**
     * Writes each persisted field under its key. The background time, reservation start, object
     * types and additional services are skipped when null.
     */
    private Unit saveToEditor(SharedPreferences.Editor editor) {
        editor.putBoolean("isTutorialPassedKey", this.isTutorialPassed());
        editor.putString("deviceGuidKey", this.getDeviceGuid());
        editor.putInt("selectedBaseIdKey", this.getSelectedBaseId());
        editor.putInt("selectedObjIdKey", this.getSelectedObjId());
        editor.putInt("selectedShipmentIdKey", this.getSelectedShipmentId());
        Date lastTime = this.lastBecameBackground;
        if (lastTime != null) {
            // Dates are stored as epoch milliseconds, and readFrom treats 0 or a missing key as
            // unset.
            editor.putLong("lastBecameBackgroundKey", lastTime.getTime());
        }
        if (this.lastSelectedReservationStartTime != null) {
            editor.putLong("lastSelectedReservationStartTimeKey", this.lastSelectedReservationStartTime.getMillis());
        }
        editor.putInt("selectedPaymentIdKey", this.selectedPaymentId);
        // The payer string goes under selectedPayerIdKey, the same key readFrom reads.
        editor.putString("selectedPayerIdKey", this.selectedPayer);

        ArrayList<ObjSharingType> objSharingTypes = this.selectedObjTypes;
        if(objSharingTypes != null)
        {
            // Lists are stored as JSON text, which readFrom decodes into ObjSharingTypeList and
            // LongList.
            editor.putString("selectedObjTypesKey", JsonUtils.toJson(objSharingTypes));
        }
        editor.putBoolean("useMoneyBoxKey", this.isMoneyBoxEnabled());
        ArrayList<Long> af = this.selectedAdditionalServices;
        if(af != null) editor.putString("selectedAdditionalServicesKey", JsonUtils.toJson(af));
        return null;
    }

    /**
     * Private, so the GUID is set only from storage or by the first-run generation in readFrom.
     */
    private AppPreferences setDeviceGuid(String deviceGuid) {
        this.deviceGuid = deviceGuid;
        return this;
    }

    public AppPreferences setSelectedAdditionalServices(ArrayList<Long> selectedAdditionalServices) {
        this.selectedAdditionalServices = selectedAdditionalServices;
        return this;
    }

    public AppPreferences setSelectedBaseId(int selectedBaseId) {
        this.selectedBaseId = selectedBaseId;
        return this;
    }

    public AppPreferences setSelectedObjId(int selectedObjId) {
        this.selectedObjId = selectedObjId;
        return this;
    }

    public AppPreferences setSelectedObjTypes(ArrayList<ObjSharingType> selectedObjTypes) {
        this.selectedObjTypes = selectedObjTypes;
        return this;
    }

    public AppPreferences setSelectedPayer(String selectedPayer) {
        this.selectedPayer = selectedPayer;
        return this;
    }

    public AppPreferences setSelectedPaymentId(int selectedPaymentId) {
        this.selectedPaymentId = selectedPaymentId;
        return this;
    }

    public AppPreferences setSelectedShipmentId(int selectedShipmentId) {
        this.selectedShipmentId = selectedShipmentId;
        return this;
    }

    public AppPreferences setTutorialPassed(boolean isPassed) {
        this.tutorialPassed = isPassed;
        return this;
    }

    public AppPreferences setMoneyBoxEnabled(boolean moneyBoxEnabled) {
        this.moneyBoxEnabled = moneyBoxEnabled;
        return this;
    }

    public boolean isMoneyBoxEnabled() {
        return moneyBoxEnabled;
    }

    @Override
    protected Function1<SharedPreferences.Editor, Unit> getSaveAction() {
        // Hands the base class a function that writes this object's fields into an editor the base
        // class supplies.
        return (editor) -> saveToEditor(editor);
    }

    @Override
    protected void readFrom(SharedPreferences sharedPreferences) {
        this.setTutorialPassed(sharedPreferences.getBoolean("isTutorialPassedKey", false));
        this.setDeviceGuid(sharedPreferences.getString("deviceGuidKey", null));
        this.setSelectedBaseId(sharedPreferences.getInt("selectedBaseIdKey", 0));
        this.setSelectedObjId(sharedPreferences.getInt("selectedObjIdKey", 0));
        this.setSelectedShipmentId(sharedPreferences.getInt("selectedShipmentIdKey", 0));
        final long lastTimeLong = sharedPreferences.getLong("lastBecameBackgroundKey", 0);
        if (lastTimeLong > 0)
            this.setLastBecameBackground(new Date(lastTimeLong));
        final long selectedReservationTimeLong = sharedPreferences.getLong("lastSelectedReservationStartTimeKey", 0);
        if (selectedReservationTimeLong > 0)
            this.setLastSelectedReservationStartTime(new DateTime(selectedReservationTimeLong));

        // Assigned directly rather than through the setter, with the same effect.
        this.selectedPaymentId = sharedPreferences.getInt("selectedPaymentIdKey", -1);
        this.selectedPayer = sharedPreferences.getString("selectedPayerIdKey", null);
        String lastSelectedObjTypes = sharedPreferences.getString("selectedObjTypesKey", null);
        if (lastSelectedObjTypes != null)
            this.setSelectedObjTypes(JsonUtils.fromJson(lastSelectedObjTypes, ObjSharingTypeList.class));
        String lastSelectedAdditionalServices = sharedPreferences.getString("selectedAdditionalServicesKey", null);
        if (lastSelectedAdditionalServices != null)
            this.setSelectedAdditionalServices(JsonUtils.fromJson(lastSelectedAdditionalServices, LongList.class));
        else
            this.setSelectedAdditionalServices(new ArrayList<>());
        this.setMoneyBoxEnabled(sharedPreferences.getBoolean("useMoneyBoxKey", true));

        // First run: generate and persist a device id
        if (this.getDeviceGuid() == null) {
            // Generated and saved at once, so later loads read this id instead of generating a new
            // one.
            this.setDeviceGuid(UUID.randomUUID().toString());
            this.save();
        }
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public boolean isTutorialPassed() {
        return tutorialPassed;
    }

    /**
     * Region id and selected place are never written by saveToEditor or read by readFrom, so they
     * hold only what was set in this process.
     */
    public int getSelectedRegionId() {
        return selectedRegionId;
    }

    public Place getSelectedPlace() {
        return selectedPlace;
    }

    public DateTime getLastSelectedReservationStartTime() {
        return lastSelectedReservationStartTime;
    }

    /**
     * Returns the list held by this object, not a copy. Changes made by the caller alter this
     * state and are written on the next save.
     */
    public ArrayList<Long> getSelectedAdditionalServices() {
        return selectedAdditionalServices;
    }

    public int getSelectedBaseId() {
        return selectedBaseId;
    }

    public int getSelectedObjId() {
        return selectedObjId;
    }

    public ArrayList<ObjSharingType> getSelectedObjTypes() {
        return selectedObjTypes;
    }

    public String getSelectedPayer() {
        return selectedPayer;
    }

    public int getSelectedPaymentId() {
        return selectedPaymentId;
    }

    public int getSelectedShipmentId() {
        return selectedShipmentId;
    }

    public int getRentedObjId() {
        return rentedObjId;
    }

    public void setRentedObjId(int rentedObjId) {
        this.rentedObjId = rentedObjId;
    }

    /**
     * Stored only while non-null, because saveToEditor skips a null value.
     */
    public AppPreferences setLastBecameBackground(Date lastBecameBackground) {
        this.lastBecameBackground = lastBecameBackground;
        return this;
    }

    public AppPreferences setSelectedRegionId(int selectedRegionId) {
        this.selectedRegionId = selectedRegionId;
        return this;
    }

    public AppPreferences setSelectedPlace(Place selectedPlace) {
        this.selectedPlace = selectedPlace;
        return this;
    }

    public AppPreferences setLastSelectedReservationStartTime(DateTime lastSelectedReservationStartTime) {
        this.lastSelectedReservationStartTime = lastSelectedReservationStartTime;
        return this;
    }
}
