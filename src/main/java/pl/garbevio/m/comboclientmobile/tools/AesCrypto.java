/*
 * Encrypts and decrypts whole files in place. encryptFile reads the file, writes a fresh IV
 * followed by the cipher text, and overwrites the original. decryptFile reads that same layout
 * back. Both get their key from resolveKey, which returns a caller's key unchanged or else the one
 * app key kept in preferences. A file encrypted with a null key therefore has to be decrypted with
 * a null key as well.
 */
package pl.garbevio.m.comboclientmobile.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps private photos encrypted on disk with AES/CBC: a file holds a random 16-byte IV followed
 * by the cipher text. With a null key the app's own key is used, made at random on first use and
 * kept in the app's private preferences.
 */
public final class AesCrypto {

    /**
     * Preferences file and entry under which the app key is kept as Base64 text without line
     * breaks.
     */
    private static final String PREFS = "AesCrypto";
    private static final String KEY_PREF = "key";

    private AesCrypto() {
    }

    /**
     * Encrypts the file at path in place.
     */
    public static void encryptFile(Context context, String path, byte[] key) {
        try {
            final byte[] plain = readFile(path);
            // A new random IV on each call makes two encryptions of the same file differ. The IV
            // is written in the clear ahead of the cipher text because decryption reads it from
            // there.
            final byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(resolveKey(context, key), "AES"), new IvParameterSpec(iv));
            final byte[] encrypted = cipher.doFinal(plain);
            // Plain and cipher bytes are fully in memory before this stream truncates the
            // original, so a read or cipher failure earlier leaves the file as it was.
            try (OutputStream out = new FileOutputStream(path)) {
                out.write(iv);
                out.write(encrypted);
            }
        } catch (IOException | GeneralSecurityException e) {
            // Read and cipher errors both surface as one unchecked exception that names the path.
            throw new IllegalStateException("Cannot encrypt " + path, e);
        }
    }

    /**
     * Returns the decrypted content of the file at path, or null when it cannot be read.
     */
    public static byte[] decryptFile(Context context, String path, byte[] key) {
        if (path == null) {
            return null;
        }
        try {
            final byte[] data = readFile(path);
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A wrong key most often shows up as a padding error in doFinal, which is caught below
            // and turned into null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(resolveKey(context, key), "AES"), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            // A file shorter than 16 bytes makes IvParameterSpec throw IllegalArgumentException,
            // so it also yields null rather than an exception.
            return null;
        }
    }

    private static byte[] readFile(String path) throws IOException {
        final File file = new File(path);
        // The buffer is sized from the file length. The loop keeps reading because one read may
        // return fewer bytes than asked. If the file ends early, the result is trimmed to the
        // bytes actually read.
        final byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < data.length) {
                final int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return offset == data.length ? data : Arrays.copyOf(data, offset);
        }
    }

    /**
     * Synchronized so that two first-time callers cannot each generate and store a different app
     * key.
     */
    private static synchronized byte[] resolveKey(Context context, byte[] key) {
        if (key != null) {
            return key;
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String stored = prefs.getString(KEY_PREF, null);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        // A 16-byte key gives AES-128. apply writes to disk later, but the in-memory preferences
        // already hold the value, so later calls in this process read the same key.
        final byte[] generated = new byte[16];
        new SecureRandom().nextBytes(generated);
        prefs.edit().putString(KEY_PREF, Base64.encodeToString(generated, Base64.NO_WRAP)).apply();
        return generated;
    }
}
