package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * What an object did in a period: distance (km), working time (seconds), private distance, fuel
 * used and filled (litres) and the period's driving style, with the object it concerns.
 */
public class SummaryRow implements Serializable {
    public ClientObjData clientObjData;
    public DateTime StartTime;
    public DateTime StopTime;
    public double Distance;
    public int WorkingTime;
    public double InputBitPrivateDistanceInKilometers;
    public double FuelUsed;
    public double FuelFillings;
    public DrivingStyleRow DrivingStyleRow;

    public SummaryRow() {
    }

    public ShipmentItemRealizationSummary.TimeSpan getWorkingTime() {
        ShipmentItemRealizationSummary.TimeSpan workingTime = new ShipmentItemRealizationSummary.TimeSpan();
        workingTime.TotalMilliseconds = WorkingTime * 1000d;
        return workingTime;
    }

    /**
     * Litres per 100 km over the period, or 0 when nothing was driven.
     */
    public double getFinalAvgFuel() {
        return Distance > 0 ? FuelUsed * 100 / Distance : 0;
    }
}
