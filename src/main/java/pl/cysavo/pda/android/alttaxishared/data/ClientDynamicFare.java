/*
 * Plain holder for a dynamic fare, with its validity times, integer modifiers and resulting costs.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.Date;

public class ClientDynamicFare {
    public long DynamicFareId;
    /**
     * These ids are boxed Integers and may be null, unlike the primitive fields, which default to
     * 0.
     */
    public Integer UserGroupId;
    public Integer CompanyId;
    public Integer ObjGroupId;
    public Integer ObjId;
    public int TimeCostUnitModifier;
    public int ParkingTimeCostUnitModifier;
    public int DistanceCostUnitModifier;
    public int MinUseCostModifier;
    public Date StartTime;
    public Date StopTime;
    public Date InsertTime;

    /**
     * Cost figures as doubles, held next to the integer modifiers above.
     */
    public double MinCostOfUsage;
    public double UsageCostPerHour;
    public double ParkingCostPerHour;
    public double UsageCostPerKilometer;
    public int Duration;
}
