package pl.garbevio.m.comboclientmobile.tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts (a remembered password) with AES/CBC: the result is a random 16-byte IV
 * followed by the cipher text. The AES key is the first 16 bytes of the SHA-256 of the key text;
 * a null key text stands for the helper's own default key.
 */
public final class EncryptionHelper {

    private static final String DEFAULT_KEY = "EncryptionHelper";

    private EncryptionHelper() {
    }

    public static byte[] encryptString(String text, String key) throws GeneralSecurityException {
        final byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        final byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        final byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return result;
    }

    public static String decryptToString(byte[] data, String key) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keySpec(String key) throws GeneralSecurityException {
        final byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((key != null ? key : DEFAULT_KEY).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
