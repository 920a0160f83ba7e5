/*
 * Stand-in for a car's Bluetooth module (a device): it advertises under the object's Bluetooth id,
 * offers one GATT service with a characteristic the phone writes text to (RX) and one it notifies
 * from (TX), and answers what the phone sends. Plain Java: the host (a test) carries the bytes
 * between it and Android's Bluetooth classes.
 *
 * What it answers: switching TX notifications on (the client configuration descriptor the phone
 * writes) is answered with the module's input state frame, "BS [hex]"; a text line written to RX
 * is answered with "OK <line>", and "BS?" with the state frame again.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleCarModule {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /** The standard client characteristic configuration descriptor. */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] NOTIFY_ON = {0x01, 0x00};

    private final String bluetoothId;
    private final String address;
    private final byte[] inputs;
    private boolean notifying;
    private final List<String> received = new ArrayList<>();

    /**
     * @param bluetoothId the object's Bluetooth id, which the module advertises as its name
     * @param inputs      the input state bytes the module reports
     */
    public BleCarModule(String bluetoothId, String address, byte[] inputs) {
        this.bluetoothId = bluetoothId;
        this.address = address;
        this.inputs = inputs.clone();
    }

    public String getBluetoothId() {
        return bluetoothId;
    }

    public String getAddress() {
        return address;
    }

    public boolean isNotifying() {
        return notifying;
    }

    /** What the phone has written to RX, in order. */
    public List<String> getReceived() {
        return received;
    }

    /** The advertisement: flags, then the complete local name (the Bluetooth id). */
    public byte[] advertisement() {
        byte[] name = bluetoothId.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 2 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        return record;
    }

    /** The phone wrote the TX client configuration descriptor; returns the frames to notify. */
    public List<String> onConfigWritten(byte[] value) {
        List<String> out = new ArrayList<>();
        boolean on = Arrays.equals(NOTIFY_ON, value);
        if (on && !notifying) {
            out.add(stateFrame());
        }
        notifying = on;
        return out;
    }

    /** The phone wrote text to RX; returns the frames to notify (none while notifications are off). */
    public List<String> onWritten(byte[] value) {
        String line = new String(value, StandardCharsets.UTF_8).trim();
        received.add(line);
        List<String> out = new ArrayList<>();
        if (notifying) {
            out.add("BS?".equals(line) ? stateFrame() : "OK " + line);
        }
        return out;
    }

    private String stateFrame() {
        StringBuilder hex = new StringBuilder();
        for (byte b : inputs) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return "BS [" + hex + "]";
    }
}
