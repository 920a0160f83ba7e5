/*
 * Holds driving time, distance and object id for a cost prediction; StartTime is not set by the
 * constructor and stays null unless assigned.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.util.Date;

public class PredictedRentCostParams {
    public long DrivingTime;
    public long Distance;
    public int ObjId;
    public Date StartTime;

    public PredictedRentCostParams(long drivingTime, long distance, int objId) {
        DrivingTime = drivingTime;
        Distance = distance;
        ObjId = objId;
    }
}
