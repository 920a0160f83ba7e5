package app.client.android.lib.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Gives the hash that identifies this app install to the SMS Retriever: the server puts it at the
 * end of a login-code SMS so that the message reaches this app. It is the first 11 characters of
 * the Base64 SHA-256 of "package name" + " " + the signing certificate (hex), as the SMS Retriever
 * expects.
 */
public class DeviceIdProvider {

    private static final int HASH_LENGTH = 11;

    private final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    /**
     * Null when the package has no signature to hash.
     */
    @SuppressWarnings("deprecation")
    public String getDeviceId() {
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return hash(packageName, signatures[0].toCharsString());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String hash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            // 9 bytes give the 11 Base64 characters the hash is cut to.
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, 9);
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, HASH_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
