package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * Hands text and an image to whatever app the user picks in the system share sheet.
 */
public class ShareUtils {

    /**
     * recipients go in as e-mail addresses and may be empty; a null image shares text only.
     */
    public static void share(Activity activity, String[] recipients, String title, String message, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(image != null ? "image/*" : "text/plain");
        if (recipients != null && recipients.length > 0)
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.diagnostic_noapp), Toast.LENGTH_SHORT).show();
        }
    }
}
