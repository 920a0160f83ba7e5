/*
 * Stand-in for what a Bluetooth LE device shows over the air (the shape the car module and the
 * coffee machine module share): its address and advertisement, the one GATT service with the
 * characteristic it notifies from (TX) and the one the phone writes to (RX), and its answers to
 * what the phone does; with the pieces both build their air traffic from (the iBeacon record, AES
 * frames as hex text, hex). Plain Java: the host (a test) carries the bytes between it and
 * Android's Bluetooth classes.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public interface GattPeripheral {
    String getAddress();

    /** The advertisement record's bytes, as a scan hears them. */
    byte[] advertisement();

    /** The device's own service. */
    UUID getServiceUuid();

    /** The characteristic the device notifies its answers from. */
    UUID getTxUuid();

    /** The characteristic the phone writes to. */
    UUID getRxUuid();

    /** The phone wrote the TX client configuration descriptor; returns the notifications to send. */
    List<String> onConfigWritten(byte[] value);

    /** The phone wrote to RX; returns the notifications to send. */
    List<String> onWritten(byte[] value);

    /** The host's clock reads millis; returns the notifications due. */
    List<String> onTick(long millis);

    /** An advertisement: flags, then Apple's iBeacon record with the UUID, the major, minor 1 and power -59. */
    static byte[] iBeacon(String beaconUuid, int major) {
        UUID uuid = UUID.fromString(beaconUuid);
        byte[] record = new byte[3 + 27];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 26;
        record[4] = (byte) 0xFF;
        record[5] = 0x4C;
        record[6] = 0x00;
        record[7] = 0x02;
        record[8] = 0x15;
        for (int i = 0; i < 8; i++) {
            record[9 + i] = (byte) (uuid.getMostSignificantBits() >>> (56 - 8 * i));
            record[17 + i] = (byte) (uuid.getLeastSignificantBits() >>> (56 - 8 * i));
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = 0;
        record[28] = 1;
        record[29] = (byte) -59;
        return record;
    }

    /** One answer line encrypted under the key (AES ECB, zero-padded blocks) as hex ending in "\n", cut into notifications of chunk bytes. */
    static List<String> encryptedFrames(byte[] key, String line, int chunk) {
        byte[] plain = (line + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        String text;
        try {
            text = toHex(aes(Cipher.ENCRYPT_MODE, key, padded)) + "\n";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < text.length(); i += chunk) {
            out.add(text.substring(i, Math.min(text.length(), i + chunk)));
        }
        return out;
    }

    /** AES ECB without padding under the key, in the given Cipher mode. */
    static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
