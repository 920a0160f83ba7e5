/*
 * Pairs a server driving style row for one object with the distance and the period it covers, and
 * exposes the row's figures through getters. The object's name drives list filtering and its id
 * serves as the list id. Every field is final and set once in the constructor, so each getter
 * reads the same row for the whole life of the entry.
 */
package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;

import org.joda.time.DateTime;

import app.core.FilterableItem;
import pl.garbevio.m.comboclientmobile.model.DrivingStyleRow;

/**
 * The driving style of one object over a period, as the driving style views show it. Without a
 * row every figure is 0.
 */
public class DrivingStyleData implements Serializable, FilterableItem {
    private final ClientObjDataExtended objData;
    private final DrivingStyleRow row;
    private final double distance;
    private final DateTime startTime;
    private final DateTime stopTime;

    public DrivingStyleData(ClientObjDataExtended objData, DrivingStyleRow row, double distance, DateTime startTime, DateTime stopTime) {
        this.objData = objData;
        // Putting an empty row in place of null keeps every getter below free of null checks.
        this.row = row != null ? row : new DrivingStyleRow();
        this.distance = distance;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public ClientObjDataExtended getObjData() {
        return objData;
    }

    public double getDistance() {
        return distance;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public DateTime getStopTime() {
        return stopTime;
    }

    public int getRecCount() {
        return row.RecCount;
    }

    public int getSafety() {
        return row.Safety;
    }

    public int getEconomy() {
        return row.Economy;
    }

    public int getSuspension() {
        return row.Suspension;
    }

    /**
     * This average is computed by the row itself and not by this class.
     */
    public double getAvgSummaryNote() {
        return row.getAvgSummaryNote();
    }

    /**
     * This getter and the overload getters below return the row's RecCount fields as double, with
     * no scaling applied.
     */
    public double getSpeedExceeds() {
        return row.HighSpeedingRecCount;
    }

    public double getRotaOverloads() {
        return row.HighRotaRecCount;
    }

    public double getAccelerationOverloads() {
        return row.HighAccelerationRecCount;
    }

    public double getBrakingOverloads() {
        return row.HighBrakingRecCount;
    }

    public double getSideOverloads() {
        return row.HighSideForceRecCount;
    }

    public double getBumpsOverloads() {
        return row.HighBumpsRecCount;
    }

    @Override
    public long getId() {
        // Entries for the same object share this id; without an object it falls back to 0.
        return objData != null ? objData.ObjId : 0;
    }

    @Override
    public boolean meetsCondition(CharSequence criteria) {
        // Case-insensitive substring match on the object's name: with no object or no name nothing
        // matches, and empty criteria match every named object.
        return objData != null && objData.ObjName != null
                && objData.ObjName.toLowerCase().contains(criteria.toString().toLowerCase());
    }
}
