package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import app.core.FilterableItem;

/**
 * One day of an object's history: distance (km), working time (seconds), the stops made, the
 * alert, warning and shipment counts and the day's driving style figures. A row with ObjId 0 on
 * the first day of a month is a month header.
 */
public class HistoryDayData extends DrivingStyleRow implements Serializable, FilterableItem {
    public int ObjId;
    public DateTime Date;
    public double Distance;
    public int WorkingTime;
    public ArrayList<Stop> Stops;
    public int AlertsCount;
    public int WarningsCount;
    public int ShipmentItemsCount;

    private transient boolean selected;

    /**
     * A place where the object stood during the day, its address split into lines.
     */
    public static class Stop implements Serializable {
        public ArrayList<String> AddressParts;

        public Stop() {
        }
    }

    public HistoryDayData() {
    }

    /**
     * The first address line of every stop, separated by commas.
     */
    public String getStopNamesString() {
        StringBuilder names = new StringBuilder();
        if (Stops != null) {
            for (Stop stop : Stops) {
                if (stop == null || stop.AddressParts == null || stop.AddressParts.isEmpty()) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(stop.AddressParts.get(0));
            }
        }
        return names.toString();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public long getId() {
        return Date != null ? Date.getMillis() : 0;
    }

    @Override
    public boolean meetsCondition(CharSequence criteria) {
        return getStopNamesString().toLowerCase().contains(criteria.toString().toLowerCase());
    }
}
