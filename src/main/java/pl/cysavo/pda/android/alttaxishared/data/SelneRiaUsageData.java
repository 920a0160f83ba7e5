/*
 * Record of one app usage: time, app name, device id, position, and distance to the nearest
 * object.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import org.joda.time.DateTime;

public class SelneRiaUsageData {
    public DateTime Time;
    public String AppName;
    public String DeviceGuid;
    public double Lat;
    public double Lon;
    public double MinDistanceToObj;

    public SelneRiaUsageData() {
    }

    /**
     * The distanceToNearestObj argument is stored in MinDistanceToObj; Time is a Joda DateTime,
     * not a java.util.Date.
     */
    public SelneRiaUsageData(String appName, String deviceGuid, double lat, double lon,
                            double distanceToNearestObj, DateTime time) {
        AppName = appName;
        DeviceGuid = deviceGuid;
        Lat = lat;
        Lon = lon;
        MinDistanceToObj = distanceToNearestObj;
        Time = time;
    }
}
