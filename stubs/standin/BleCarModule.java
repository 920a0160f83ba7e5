/*
 * Stand-in for a car's Bluetooth module (a device): it advertises as an iBeacon under the object's
 * Bluetooth id (the object's UUID), offers one GATT service with a characteristic the phone writes
 * text to (RX) and one it notifies from (TX), and answers what the phone sends. Plain Java: the
 * host (a test) carries the bytes between it and Android's Bluetooth classes.
 *
 * What it answers: switching TX notifications on (the client configuration descriptor the phone
 * writes) is answered with the module's input state frame, "BS [hex]" (two bytes of input flags,
 * bit 0 of the first byte first: doors closed, windows closed, engine off, ignition off, starter
 * lock, locks open, accessory ignition, hazard lights, dipped beam, parking brake, engine hood
 * open, gearbox in P, key protected, low fuel). Every command line the phone writes,
 * "[time] command", is carried out and answered with the new state frame: "CU..." opens the locks
 * ("CU1" also switches the starter lock off), "CL" closes them and switches the starter lock on,
 * "2" switches the starter lock off and "1" on; "KA" (keep-alive) and "BS?" change nothing.
 * While notifications are on, the module also reports its state frame once a second.
 * A module with a key reads and answers AES frames (ECB, zero-padded 16-byte blocks) carried as
 * hex text ending in "\n", in notifications of at most 20 bytes; a frame it cannot read under its
 * key is dropped unanswered. Without a key, each write is one plain text line and answers are
 * plain lines ending in "\n".
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

public class BleCarModule implements GattPeripheral {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /** The standard client characteristic configuration descriptor. */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Longest notification the link carries (the default 23-byte MTU less the 3-byte header). */
    public static final int CHUNK = 20;
    private static final byte[] NOTIFY_ON = {0x01, 0x00};
    private static final int STARTER_LOCK = 1 << 4;
    private static final int LOCKS_OPEN = 1 << 5;
    private static final long REPORT_MS = 1000;

    private final String bluetoothId;
    private final String address;
    private final byte[] key;
    private int flags;
    private boolean notifying;
    private long lastReport;
    private final StringBuilder incoming = new StringBuilder();
    private final List<String> received = new ArrayList<>();

    /**
     * A module on a plain text link.
     *
     * @param bluetoothId the object's Bluetooth id (its UUID), which the module advertises
     * @param inputs      the input state bytes the module reports at first
     */
    public BleCarModule(String bluetoothId, String address, byte[] inputs) {
        this(bluetoothId, address, null, inputs);
    }

    /**
     * @param keyHex the module's AES key as 32 hex characters, or null for a plain link
     */
    public BleCarModule(String bluetoothId, String address, String keyHex, byte[] inputs) {
        this.bluetoothId = bluetoothId;
        this.address = address;
        this.key = keyHex != null ? GattPeripheral.fromHex(keyHex) : null;
        this.flags = (inputs.length > 0 ? inputs[0] & 0xff : 0) | (inputs.length > 1 ? (inputs[1] & 0xff) << 8 : 0);
    }

    public String getBluetoothId() {
        return bluetoothId;
    }

    public String getAddress() {
        return address;
    }

    public UUID getServiceUuid() {
        return SERVICE;
    }

    public UUID getTxUuid() {
        return TX;
    }

    public UUID getRxUuid() {
        return RX;
    }

    public boolean isNotifying() {
        return notifying;
    }

    public boolean isLocksOpen() {
        return (flags & LOCKS_OPEN) != 0;
    }

    public boolean isStarterLock() {
        return (flags & STARTER_LOCK) != 0;
    }

    /** What the phone has written to RX (decrypted on a link with a key), in order. */
    public List<String> getReceived() {
        return received;
    }

    /** The advertisement: Apple's iBeacon record with the Bluetooth id as UUID, major 1. */
    public byte[] advertisement() {
        return GattPeripheral.iBeacon(bluetoothId, 1);
    }

    /** The phone wrote the TX client configuration descriptor; returns the notifications to send. */
    public List<String> onConfigWritten(byte[] value) {
        List<String> out = new ArrayList<>();
        boolean on = Arrays.equals(NOTIFY_ON, value);
        if (on && !notifying) {
            out.addAll(frames(stateFrame()));
        }
        notifying = on;
        return out;
    }

    /** The phone wrote to RX; returns the notifications to send (none while notifications are off). */
    public List<String> onWritten(byte[] value) {
        List<String> lines = new ArrayList<>();
        if (key == null) {
            lines.add(new String(value, StandardCharsets.UTF_8).trim());
        } else {
            incoming.append(new String(value, StandardCharsets.US_ASCII));
            int end;
            while ((end = incoming.indexOf("\n")) >= 0) {
                String frame = incoming.substring(0, end).trim();
                incoming.delete(0, end + 1);
                String line = frame.isEmpty() ? null : decrypt(frame);
                if (line != null) {
                    lines.add(line);
                }
            }
        }
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            received.add(line);
            execute(line);
            if (notifying) {
                out.addAll(frames(stateFrame()));
            }
        }
        return out;
    }

    /** The host's clock reads millis; returns the state report due (once a second while notifications are on). */
    public List<String> onTick(long millis) {
        List<String> out = new ArrayList<>();
        if (notifying && millis - lastReport >= REPORT_MS) {
            lastReport = millis;
            out.addAll(frames(stateFrame()));
        }
        return out;
    }

    /** Carries out "[time] command". */
    private void execute(String line) {
        String command = line.matches("\\d+ .*") ? line.substring(line.indexOf(' ') + 1).trim() : line;
        if (command.startsWith("CU1")) {
            flags = (flags | LOCKS_OPEN) & ~STARTER_LOCK;
        } else if (command.startsWith("CU")) {
            flags |= LOCKS_OPEN;
        } else if (command.startsWith("CL")) {
            flags = (flags & ~LOCKS_OPEN) | STARTER_LOCK;
        } else if (command.equals("2")) {
            flags &= ~STARTER_LOCK;
        } else if (command.equals("1")) {
            flags |= STARTER_LOCK;
        }
    }

    private String stateFrame() {
        return String.format("BS [%02X%02X]", flags & 0xff, (flags >> 8) & 0xff);
    }

    /** One answer line as notifications: plain, or encrypted as hex cut into chunks; each answer ends in "\n". */
    private List<String> frames(String line) {
        List<String> out = new ArrayList<>();
        if (key == null) {
            out.add(line + "\n");
            return out;
        }
        return GattPeripheral.encryptedFrames(key, line, CHUNK);
    }

    /** The text of a hex frame, or null when it is no frame under this key (not whole blocks, or not text once decrypted). */
    private String decrypt(String hex) {
        if (hex.length() % 32 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
            return null;
        }
        byte[] plain;
        try {
            plain = GattPeripheral.aes(Cipher.DECRYPT_MODE, key, GattPeripheral.fromHex(hex));
        } catch (GeneralSecurityException e) {
            return null;
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (byte b : plain) {
            if (b == 0) {
                continue;
            }
            if ((b < 0x20 || b > 0x7e) && b != '\n') {
                return null;
            }
            text.write(b);
        }
        return new String(text.toByteArray(), StandardCharsets.US_ASCII).trim();
    }
}
