package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One track (a drive between two stops) of an object. Positions are millionths of a degree,
 * Distance is in km. ShipmentItemId names the shipment item the track belongs to (0 for none) and
 * ShipmentPointMask says which of its ends lie on the shipment's points.
 */
public class ClientTrackData implements Serializable {
    // ShipmentPointMask bits
    public static final int SHIPMENT_POINT_FIRST = 0x01;
    public static final int SHIPMENT_POINT_MID_START = 0x02;
    public static final int SHIPMENT_POINT_MID_STOP = 0x04;
    public static final int SHIPMENT_POINT_LAST = 0x08;

    public int ObjId;
    public DateTime StartTime;
    public DateTime StopTime;
    public int StartPosLat;
    public int StartPosLon;
    public int StopPosLat;
    public int StopPosLon;
    public String StartPosName;
    public String StopPosName;
    public double Distance;
    public boolean IsFuelEmpting;
    public int ShipmentItemId;
    public int ShipmentPointMask;

    public ClientTrackData() {
    }

    /**
     * The track starts at the shipment's first point.
     */
    public boolean isShipmentItemFirst() {
        return (ShipmentPointMask & SHIPMENT_POINT_FIRST) != 0;
    }

    /**
     * The track's stop (atStop) or start lies on one of the shipment's middle points.
     */
    public boolean isShipmentItemMid(boolean atStop) {
        return (ShipmentPointMask & (atStop ? SHIPMENT_POINT_MID_STOP : SHIPMENT_POINT_MID_START)) != 0;
    }

    /**
     * The track ends at the shipment's last point.
     */
    public boolean isShipmentItemLast() {
        return (ShipmentPointMask & SHIPMENT_POINT_LAST) != 0;
    }

    /**
     * The first line (up to the first comma) of the start position's address.
     */
    public String getShortStartPosName() {
        if (StartPosName == null) {
            return null;
        }
        int comma = StartPosName.indexOf(',');
        return comma >= 0 ? StartPosName.substring(0, comma).trim() : StartPosName;
    }
}
