package pl.garbevio.m.comboclientmobile.model;

import com.neovisionaries.bluetooth.ble.advertising.EddystoneUID;

/**
 * A beacon heard by the scanner: the device's address and its Eddystone UID frame (null when the
 * beacon sent none).
 */
public class BeaconMessageInfo {
    public final String address;
    public final EddystoneUID beacon;

    public BeaconMessageInfo(String address, EddystoneUID beacon) {
        this.address = address;
        this.beacon = beacon;
    }

    public String getAddress() {
        return address;
    }

    public EddystoneUID getBeacon() {
        return beacon;
    }
}
