package pl.cysavo.pda.android.alttaxishared.data;

import m.b.a.b;

public class SelneRiaUsageData {
    public b Time;
    public String AppName;
    public String DeviceGuid;
    public double Lat;
    public double Lon;
    public double MinDistanceToObj;

    /**
     * Keeps every field at its default, so Time stays null.
     */
    public SelneRiaUsageData() {
    }

    /**
     * distanceToNearestObj is stored as MinDistanceToObj.
     */
    public SelneRiaUsageData(String appName, String deviceGuid, double lat, double lon,
                            double distanceToNearestObj, b time) {
        AppName = appName;
        DeviceGuid = deviceGuid;
        Lat = lat;
        Lon = lon;
        MinDistanceToObj = distanceToNearestObj;
        Time = time;
    }
}
