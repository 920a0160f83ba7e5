/*
 * Reads an NFC tag from an incoming intent into one static field and exposes its id as a hex
 * string. It also checks whether the device has an NFC adapter and whether that adapter is
 * switched on.
 */
package pl.cysavo.pda.android.shared.tools;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NfcHelper {

    final private static Logger logger = LoggerFactory.getLogger(NfcHelper.class);

    /**
     * Holds the last tag stored by readTagFromIntent or setTag; getTagId returns null until one is
     * stored.
     */
    private static Tag tag = null;

    public static boolean isNfcSupported(Context context){

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            logger.info("This device does not support NFC");
        }

        return nfcAdapter != null;
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();

        if (bytes != null) {
            for (Byte b : bytes) {
                // Masking with 0xFF stops sign extension, so byte -1 prints FF; bytes {0x04, -86}
                // give 04AA, and null or empty input gives an empty string.
                sb.append(String.format("%02X", b.intValue() & 0xFF));
            }
        }

        return sb.toString();
    }

    public static boolean readTagFromIntent(Intent intent, Context context) {

        // Returns false and leaves the stored tag unchanged when the intent carries no tag.
        Tag sourceTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if(sourceTag != null) {
            setTag(NfcTagUtils.prepareTag(sourceTag));
            return true;
        }
        return false;
    }

    public static String getTagId() {

        if(tag != null) {
            return toHexString(tag.getId());
        }

        return null;
    }

    public static boolean isNfcEnabled(Context context) {

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public static void onAdapterReady(NfcAdapter adapter) {
    }

    public static void setTag(Tag sourceTag) {
        NfcHelper.tag = sourceTag;
        sourceTag.getId();
    }
}
