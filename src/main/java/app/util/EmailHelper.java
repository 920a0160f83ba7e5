/*
 * Opens a chooser to send a feedback email with a file attached as a FileProvider content URI, and
 * shows a short Toast when no app can handle it. logInfo only forwards to the class logger.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.easysharebusiness.R;

public class EmailHelper {

    protected static Logger logger = LoggerFactory.getLogger(EmailHelper.class);

    public static void logInfo(String message) {
        logger.info(message);
    }

    /**
     * pathToFile must lie where the package's .fileprovider authority shares files, or
     * getUriForFile throws IllegalArgumentException before any chooser opens. A null body is left
     * out of the text.
     */
    public static void sendFeedbackEmail(Context context, String title, String body, String pathToFile) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The read grant lets the chosen app open the attached content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Set type to "email"
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback) + " " + title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.log_mail_body) + (body != null ? "\n\n" + context.getString(R.string.message) + ": " + body : ""));

        // Attach the file through the app's FileProvider
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", new File(pathToFile)));
        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_mail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, context.getString(R.string.diagnostic_noapp), Toast.LENGTH_SHORT).show();
        }
    }
}
