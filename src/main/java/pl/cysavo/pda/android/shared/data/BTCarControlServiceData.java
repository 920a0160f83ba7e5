package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Bluetooth link to one object of a rent: its beacon (UUID, MAC address, calibration), its
 * NFC tags and the AES key of its commands, plus what BTCarControlService last measured and
 * received (distance in metres, -1 unknown; RSSI; last input state and JSON answer).
 */
public class BTCarControlServiceData implements Serializable {
    public static final String NO_BEACON_UUID = "<no_beacon>";

    public int ObjId;
    public String UUID;
    public String MacAddress;
    public String EncryptionKey;
    public String NFC1;
    public String NFC2;
    public double CalibrationFactor = 1;
    public boolean BleConnectOnDemand;
    public ObjInputMapData ObjInputMap;

    public transient boolean requiresFastMTU;
    public final AtomicLong lastBeaconResultDistance = new AtomicLong(-1);
    public final AtomicLong lastRSSI = new AtomicLong();
    public final AtomicLong lastBeaconResultTimeStamp = new AtomicLong();
    public final AtomicLong lastStateFromDeviceTimeStamp = new AtomicLong(-1);

    private ObjInputStateData lastObjInputStateData;
    private String lastJsonString;
    private long lastStopRangingTimeStamp;

    public BTCarControlServiceData() {
    }

    /**
     * True when list holds an entry for the same object and beacon as data.
     */
    public static boolean contains(List<BTCarControlServiceData> list, BTCarControlServiceData data) {
        if (list == null || data == null) {
            return false;
        }
        for (BTCarControlServiceData item : list) {
            if (item != null && item.ObjId == data.ObjId
                    && (item.UUID == null ? data.UUID == null : item.UUID.equalsIgnoreCase(data.UUID))) {
                return true;
            }
        }
        return false;
    }

    /**
     * An object reached without a beacon (no UUID given).
     */
    public boolean isNoBeacon() {
        return UUID == null || UUID.length() == 0 || NO_BEACON_UUID.equals(UUID);
    }

    /**
     * EncryptionKey is hex; null when there is no key.
     */
    public byte[] getEncryptionKey() {
        if (EncryptionKey == null || EncryptionKey.length() == 0) {
            return null;
        }
        int len = EncryptionKey.length() / 2;
        byte[] key = new byte[len];
        for (int i = 0; i < len; i++) {
            key[i] = (byte) Integer.parseInt(EncryptionKey.substring(i * 2, i * 2 + 2), 16);
        }
        return key;
    }

    public synchronized ObjInputStateData getLastObjInputStateData() {
        return lastObjInputStateData;
    }

    public synchronized void setObjInputStateData(ObjInputStateData data) {
        lastObjInputStateData = data;
    }

    public synchronized String getLastJsonString() {
        return lastJsonString;
    }

    public synchronized void setLastJsonString(String json) {
        lastJsonString = json;
    }

    public long getLastStopRangingTimeStamp() {
        return lastStopRangingTimeStamp;
    }

    public void setLastStopRangingTimeStamp(long timeStamp) {
        lastStopRangingTimeStamp = timeStamp;
    }
}
