/*
 * Plain data record of one shipment stop, with public fields and a no-argument constructor so a
 * reflective mapper such as Gson can fill it. Coordinates are whole integers, so 52.229676 degrees
 * is held as 52229676. The class is Serializable, and its Joda DateTime fields are too.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One stop of a shipment. Latitude/Longitude are millionths of a degree; Status 3 is done.
 */
public class ShipmentItem implements Serializable {
    public int ShipmentItemId;
    public int ShipmentId;
    public String Id;
    public int Status;
    public DateTime StartTime;
    public DateTime StopTime;
    public String Title;
    public String Description;
    public int PointId;
    public int Latitude;
    public int Longitude;
    public int Index;
    public double StartOdometer;
    public double StopOdometer;
    public int TypeMask;
    public int UserId;
    public int CompanyId;
    public int Range;
    public boolean CanBeSetAsCurrentShipmentItem;
    public String Recipient;
    public double OptimalRouteDistance;
    public double OptimalRouteTime;
    public String OptimalRoutePoints;
    public String ExternalShipmentItemId;

    public ShipmentItem() {
    }
}
