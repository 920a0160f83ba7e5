package pl.garbevio.m.comboclientmobile.tools;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The car module's frame encryption: AES in ECB mode over whole 16-byte blocks (the sender pads
 * with zero bytes), carried as hex text. Also turns keys and frames between bytes and hex.
 */
public final class CryptoUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private CryptoUtils() {
    }

    public static String toHex(byte[] data) {
        final char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            chars[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Reads hex text, upper or lower case, ignoring surrounding white space; "" gives no bytes.
     * Text of odd length or with other characters is refused.
     */
    public static byte[] fromHex(String hex) {
        final String text = hex.trim();
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + text.length());
        }
        final byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            final int high = Character.digit(text.charAt(i * 2), 16);
            final int low = Character.digit(text.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not hex: " + text);
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * Decrypts a frame and returns its text without the zero bytes that padded it.
     */
    public static String decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        final byte[] plain = cipher.doFinal(data);
        int length = plain.length;
        while (length > 0 && plain[length - 1] == 0) {
            length--;
        }
        return new String(plain, 0, length);
    }
}
