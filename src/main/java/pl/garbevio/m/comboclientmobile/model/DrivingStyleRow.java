package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * Driving style figures of a period: the number of records, the notes (0-100) for safety,
 * economy and suspension, and how many records broke each limit.
 */
public class DrivingStyleRow implements Serializable {
    public int RecCount;
    public int Safety;
    public int Economy;
    public int Suspension;
    public int HighSpeedingRecCount;
    public int HighRotaRecCount;
    public int HighAccelerationRecCount;
    public int HighBrakingRecCount;
    public int HighSideForceRecCount;
    public int HighBumpsRecCount;

    public DrivingStyleRow() {
    }

    /**
     * The mean of the three notes on a five-star scale (a note of 100 is 5 stars).
     */
    public double getAvgSummaryNote() {
        return (Safety + Economy + Suspension) / 3d / 20d;
    }
}
