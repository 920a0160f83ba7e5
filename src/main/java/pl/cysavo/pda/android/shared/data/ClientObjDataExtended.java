package pl.cysavo.pda.android.shared.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import app.core.FilterableItem;
import app.selneria.application.SelneRiaApplication;
import app.util.ColorUtils;
import map.items.MarkerMapItem;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;
import pl.garbevio.m.comboclientmobile.model.ShipmentItemRealizationSummary;

/**
 * ClientObjData with what the client knows besides: the last record (position, address, fuel),
 * the current shipment item, the user's distance to it and its selection state in lists and on
 * the map. Icons are kept in memory only.
 */
public class ClientObjDataExtended extends ClientObjData implements Serializable, FilterableItem, MarkerMapItem {
    public ClientRecData LastSampleRec;
    public ShipmentItem CurrentShipmentItem;
    public ShipmentItemRealizationSummary ShipmentItemRealizationSummary;
    public Integer forcedActiveMapIcon;
    public int UnconfirmedEventsCount;
    public boolean isSelected;
    public boolean isSelectable = true;
    public boolean isMyObj;
    public boolean isDistanceValid;
    public double distance;
    public double timeInMinutes;
    public boolean IsNotAvailableForUser;

    private transient Bitmap customIcon;
    private transient Bitmap customIconForMap;
    private transient Bitmap overriddenMapIcon;
    private int previousShipmentItemStatus = -1;

    public ClientObjDataExtended() {
    }

    /**
     * Copies every field of data (a ClientObjDataExtended keeps its extended state too).
     */
    public ClientObjDataExtended(ClientObjData data, boolean isMyObj) {
        if (data != null) {
            for (java.lang.reflect.Field field : ClientObjData.class.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, field.get(data));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (data instanceof ClientObjDataExtended) {
                ClientObjDataExtended extended = (ClientObjDataExtended) data;
                LastSampleRec = extended.LastSampleRec;
                CurrentShipmentItem = extended.CurrentShipmentItem;
                ShipmentItemRealizationSummary = extended.ShipmentItemRealizationSummary;
                forcedActiveMapIcon = extended.forcedActiveMapIcon;
                UnconfirmedEventsCount = extended.UnconfirmedEventsCount;
                isSelected = extended.isSelected;
                isSelectable = extended.isSelectable;
                isDistanceValid = extended.isDistanceValid;
                distance = extended.distance;
                timeInMinutes = extended.timeInMinutes;
                IsNotAvailableForUser = extended.IsNotAvailableForUser;
                customIcon = extended.customIcon;
                customIconForMap = extended.customIconForMap;
                overriddenMapIcon = extended.overriddenMapIcon;
            }
        }
        this.isMyObj = isMyObj;
    }

    /**
     * Set by the monitor when the fleet is large (200 objects or more): the map then shows and
     * acts on objects as the camera moves instead of all at once.
     */
    public static boolean supportsDynamicMapActions;

    public boolean supportsDynamicMapActions() {
        return supportsDynamicMapActions;
    }

    public boolean isMyObj() {
        return isMyObj;
    }

    public void setMyObj(boolean myObj) {
        isMyObj = myObj;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    public void setForcedActiveMapIcon(boolean forced) {
        forcedActiveMapIcon = forced ? 1 : 0;
    }

    public boolean isAvailable() {
        return !IsNotAvailableForUser;
    }

    public ClientRecData getClientRecData() {
        return LastSampleRec;
    }

    /**
     * Takes the object's latest record; without one the record held so far stays.
     */
    public void updateByRec(ClientRecData rec) {
        if (rec != null) {
            LastSampleRec = rec;
        }
    }

    public boolean hasPosition() {
        return LastSampleRec != null;
    }

    public boolean hasValidPosition() {
        return LastSampleRec != null && (LastSampleRec.Lat != 0 || LastSampleRec.Lon != 0);
    }

    /**
     * Null without a last record.
     */
    public LatLng getPosition() {
        return LastSampleRec == null ? null : new LatLng(LastSampleRec.Lat / 1E6D, LastSampleRec.Lon / 1E6D);
    }

    /**
     * Distance and travel time to the object from the given point (degrees), by straight line
     * at walking pace (5 km/h).
     */
    public void updateByLocation(double latitude, double longitude) {
        if (!hasValidPosition()) {
            isDistanceValid = false;
            return;
        }
        float[] results = new float[1];
        android.location.Location.distanceBetween(latitude, longitude, LastSampleRec.Lat / 1E6D, LastSampleRec.Lon / 1E6D, results);
        distance = results[0];
        timeInMinutes = distance / (5000D / 60D);
        isDistanceValid = true;
    }

    public String getInactivityNote() {
        return LastSampleRec != null && LastSampleRec.ATRec != null ? LastSampleRec.ATRec.ObjInactivityNote : null;
    }

    /**
     * Fuel level of the last record in percent of the tank (electric objects report percent
     * already); 0 without a record.
     */
    public double getStandarizedSensorFuel() {
        if (LastSampleRec == null) {
            return 0;
        }
        if (isElectric() || FuelTank <= 0) {
            return LastSampleRec.SensorFuel;
        }
        return LastSampleRec.SensorFuel * 100D / FuelTank;
    }

    /**
     * With current true the range follows the last record's fuel level, otherwise the full tank.
     */
    @Override
    public int RangeWithoutRefuel(boolean current) {
        int fullRange = super.RangeWithoutRefuel(current);
        if (!current || LastSampleRec == null) {
            return fullRange;
        }
        if (LastSampleRec.Range > 0) {
            return LastSampleRec.Range;
        }
        return (int) (fullRange * Math.min(100D, getStandarizedSensorFuel()) / 100D);
    }

    public int getFuelImageResId(android.content.Context context) {
        return isElectric() ? R.drawable.batteryIcon : R.drawable.fuelIcon;
    }

    /**
     * A string resource shown over the object's picture (for sale), or 0 for none.
     */
    public int getImageTextResId() {
        return isForSale() ? R.string.forSale : 0;
    }

    public boolean hasCustomIcon() {
        return CustomIconBase64Hash != null && CustomIconBase64Hash.length() > 0;
    }

    public Bitmap getCustomIcon() {
        return customIcon;
    }

    public void setCustomIcon(Bitmap icon) {
        customIcon = icon;
    }

    public Bitmap getCustomIconForMap() {
        return overriddenMapIcon != null ? overriddenMapIcon : customIconForMap;
    }

    public void setCustomIconForMap(Bitmap icon) {
        customIconForMap = icon;
    }

    public void setOverriddenMapIcon(Bitmap icon) {
        overriddenMapIcon = icon;
    }

    public String getTTLockName() {
        return UUID;
    }

    private static String[] splitParking(String value) {
        return value == null || value.length() == 0 ? null : value.split(";");
    }

    /**
     * ParkingNMSOrUUIDS holds "namespaces|uuids", each part a ";"-separated list.
     */
    public String[] getParkingNamespaces() {
        if (ParkingNMSOrUUIDS == null) {
            return null;
        }
        int split = ParkingNMSOrUUIDS.indexOf('|');
        return splitParking(split < 0 ? ParkingNMSOrUUIDS : ParkingNMSOrUUIDS.substring(0, split));
    }

    public String[] getParkingUUIDS() {
        if (ParkingNMSOrUUIDS == null) {
            return null;
        }
        int split = ParkingNMSOrUUIDS.indexOf('|');
        return split < 0 ? null : splitParking(ParkingNMSOrUUIDS.substring(split + 1));
    }

    public void setShipmentItem(ShipmentItem shipmentItem) {
        CurrentShipmentItem = shipmentItem;
    }

    public ShipmentItem getShipmentItem() {
        return CurrentShipmentItem;
    }

    public ShipmentItemRealizationSummary getShipmentItemRealizationSummary() {
        return ShipmentItemRealizationSummary;
    }

    /**
     * True once after the current shipment item's status changed since the previous call.
     */
    public boolean isCurrentShipmentItemStatusChanged() {
        int status = CurrentShipmentItem != null ? CurrentShipmentItem.Status : -1;
        boolean changed = previousShipmentItemStatus != -1 && status != previousShipmentItemStatus;
        previousShipmentItemStatus = status;
        return changed;
    }

    @Override
    public long getId() {
        return ObjId;
    }

    /**
     * Case-insensitive match on the object's name.
     */
    @Override
    public boolean meetsCondition(CharSequence criteria) {
        return ObjName != null && ObjName.toLowerCase().contains(criteria.toString().toLowerCase());
    }

    /**
     * The object's own map icon once loaded (or the rent state icon set over it), otherwise the
     * application's marker.
     */
    @Override
    public Bitmap getMapImage(Context context) {
        Bitmap icon = getCustomIconForMap();
        return icon != null ? icon : ColorUtils.getIconBitmap(context, SelneRiaApplication.getInstance().getMarkerIconRes(this));
    }

    @Override
    public String getDetails(Context context) {
        return null;
    }

    @Override
    public float anchorX() {
        return 0.5f;
    }

    @Override
    public float anchorY() {
        return 0.5f;
    }

    @Override
    public int getAdditionalAreaColorResId() {
        return 0;
    }

    @Override
    public int getAdditionalAreaRange() {
        return 0;
    }

    @Override
    public boolean isVisible(boolean isHighDensity, int zoom) {
        return true;
    }

    @Override
    public int visibleFromZoom(boolean isHighDensity) {
        return -1;
    }

    /**
     * A selected object is drawn over everything else.
     */
    @Override
    public int getZIndex() {
        return isSelected ? 2147483646 : 100;
    }

    /**
     * bounds holds max latitude with min longitude first and min latitude with max longitude
     * second; edges count as inside.
     */
    @Override
    public boolean isInBounds(Pair<LatLng, LatLng> bounds) {
        LatLng position = getPosition();
        return position != null && position.longitude >= bounds.first.longitude && position.longitude <= bounds.second.longitude
                && position.latitude <= bounds.first.latitude && position.latitude >= bounds.second.latitude;
    }
}
