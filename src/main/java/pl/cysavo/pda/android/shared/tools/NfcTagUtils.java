package pl.cysavo.pda.android.shared.tools;

import android.nfc.Tag;

/**
 * Readies a tag taken from an NFC intent for NfcHelper, which keeps it and reads only its id.
 */
public class NfcTagUtils {

    /**
     * The id is all that is read from the tag, and Tag keeps it as given by the intent, so the tag
     * is handed back unchanged.
     */
    public static Tag prepareTag(Tag sourceTag) {
        return sourceTag;
    }
}
