package lib.android.app.common.bluetooth.tools;

import com.google.gson.JsonParser;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.garbevio.m.comboclientmobile.tools.CryptoUtils;

/**
 * Reads the text lines a car's Bluetooth module sends. A line is either a JSON object (the answer
 * to a command) or an input-state frame "BS [hex bytes]". In the current frame the first two
 * bytes are input flags, bit 0 of the first byte first, in the order DoorsClosed, WindowsClosed,
 * EngineOff, IgnitionOff, StarterLock, LocksOpen, AccessoryIgnition, HazardLights, DippedBeam,
 * ParkingBrake, EngineHoodOpen, AutoGearboxStateP, KeyProtected, IsLowFuel. Older modules send a
 * single byte: DoorsClosed, LocksOpen, IgnitionOff, EngineOff, StarterLock, WindowsClosed,
 * HazardLights, ParkingBrake.
 */
public class DataParser {

    /**
     * True when the line is a whole JSON object.
     */
    public static boolean isJsonPayload(String line) {
        if (line == null)
            return false;
        try {
            return JsonParser.parseString(line.trim()).isJsonObject();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The state in a current two-byte frame; null for any other line, including a one-byte
     * (older) frame.
     */
    public static ObjInputStateData parseInputState(BTCarControlServiceData beacon, String line) {
        byte[] bytes = frameBytes(line);
        if (bytes == null || bytes.length < 2)
            return null;

        int flags = (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
        ObjInputStateData state = newState(beacon, bytes);
        state.DoorsClosed = bit(flags, 0);
        state.WindowsClosed = bit(flags, 1);
        state.EngineOff = bit(flags, 2);
        state.IgnitionOff = bit(flags, 3);
        state.StarterLock = bit(flags, 4);
        state.LocksOpen = bit(flags, 5);
        state.AccessoryIgnition = bit(flags, 6);
        state.HazardLights = bit(flags, 7);
        state.DippedBeam = bit(flags, 8);
        state.ParkingBrake = bit(flags, 9);
        state.EngineHoodOpen = bit(flags, 10);
        state.AutoGearboxStateP = bit(flags, 11);
        state.KeyProtected = bit(flags, 12);
        state.IsLowFuel = bit(flags, 13);
        return state;
    }

    /**
     * The state in an older one-byte frame; null when legacyInput is off (the car sends current
     * frames only) or the line is no frame.
     */
    public static ObjInputStateData parseLegacyInputState(BTCarControlServiceData beacon, String line, boolean legacyInput) {
        byte[] bytes = legacyInput ? frameBytes(line) : null;
        if (bytes == null || bytes.length < 1)
            return null;

        int flags = bytes[0] & 0xFF;
        ObjInputStateData state = newState(beacon, bytes);
        state.DoorsClosed = bit(flags, 0);
        state.LocksOpen = bit(flags, 1);
        state.IgnitionOff = bit(flags, 2);
        state.EngineOff = bit(flags, 3);
        state.StarterLock = bit(flags, 4);
        state.WindowsClosed = bit(flags, 5);
        state.HazardLights = bit(flags, 6);
        state.ParkingBrake = bit(flags, 7);
        return state;
    }

    /**
     * "BS [0A1B]" gives {0x0A, 0x1B}; null when the line is no frame or not hex.
     */
    private static byte[] frameBytes(String line) {
        if (line == null || !line.contains("BS"))
            return null;
        String hex = line.substring(line.indexOf("BS") + 2).replace("[", "").replace("]", "").replace(" ", "").trim();
        if (hex.length() == 0 || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+"))
            return null;
        return CryptoUtils.fromHex(hex);
    }

    private static ObjInputStateData newState(BTCarControlServiceData beacon, byte[] bytes) {
        ObjInputStateData state = new ObjInputStateData();
        if (beacon != null)
            state.ObjId = beacon.ObjId;
        state.SourceBytes = bytes;
        return state;
    }

    private static boolean bit(int flags, int index) {
        return (flags & (1 << index)) != 0;
    }
}
