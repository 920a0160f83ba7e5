/*
 * Holds one position and sensor sample of an object as plain public fields, and derives short
 * address text from Street, City and Location. getShortAddress builds on getStreetFromAddress,
 * which falls back from Street to the part of Location before its first comma.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One record (position and sensor sample) of an object. Lat/Lon are millionths of a degree.
 */
public class ClientRecData implements Serializable {
    public int RoadType;
    public String RoadTypeName;
    public int RecId;
    public int ChangeId;
    public int ObjId;
    public DateTime RecTime;
    public DateTime LastValidGpsTime;
    public int Lat;
    public int Lon;
    public int Dir;
    public int Speed;
    public int MaxSpeed;
    public int GpsSatNum;
    public int GpsStatus;
    public boolean IsConnected;
    public String ActiveInputs;
    public String Location;
    public String City;
    public String Street;
    public String ZipCode;
    public String DriverName;
    public int DriverId;
    public String GsmSignalLevel;
    public String BatteryLevel;
    public String SensorDataInputList;
    public double CalcDist;
    public boolean IsAlarm;
    public String GroupName;
    public int RoadSpeedLimit;
    public boolean Speeding;
    public int GpsAccuracy;
    public double SensorFuel;
    public int SensorRota;
    public double CalcOdometer;
    public double SensorAcc;
    public double InternalTemp;
    public double SensorTemp1;
    public double SensorTemp2;
    public double SensorTemp3;
    public double SensorTemp4;
    public boolean CalcDeleted;
    public int CalcRecState;
    public int GoogleRoadSpeedLimit;
    public double XForceMaxInG;
    public double XForceMinInG;
    public double YForceMaxInG;
    public double YForceMinInG;
    public double ZForceMaxInG;
    public double ZForceMinInG;
    public int ShipmentId;
    public int ShipmentItemId;
    public int LastShipmentItemChangedRecId;
    public int LastChangeInCurrentShipmentItemRecId;
    public int LastCurrentShipmentItemStatus;
    public int LastRecChangedCounter;
    public boolean IsVirtual;
    public boolean IsSelected;
    public boolean IsAvailable;
    public int Range;
    public SelneRiaRecord ATRec;

    public ClientRecData() {
    }

    /**
     * Street and city, or whichever of them is known; falls back to Location.
     */
    public String getShortAddress() {
        // With Street null, Location "Main St 5, Springfield" and City "Springfield" the result is
        // "Main St 5, Springfield"; since a non-empty Location always yields a street, Location
        // itself is returned only when it is null or empty and City is unknown.
        String street = getStreetFromAddress();
        if (street != null && City != null && City.length() > 0) {
            return street + ", " + City;
        }
        if (street != null) {
            return street;
        }
        if (City != null && City.length() > 0) {
            return City;
        }
        return Location;
    }

    /**
     * Street, or the first part of Location before a comma; null when neither is known.
     */
    public String getStreetFromAddress() {
        // An empty Street counts as missing, so Location is used instead.
        if (Street != null && Street.length() > 0) {
            return Street;
        }
        if (Location != null && Location.length() > 0) {
            int comma = Location.indexOf(',');
            // A comma at index 0 or no comma returns the whole Location untrimmed; "Main St 5 , X"
            // gives "Main St 5".
            return comma > 0 ? Location.substring(0, comma).trim() : Location;
        }
        return null;
    }
}
