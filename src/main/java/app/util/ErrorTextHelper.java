/*
 * Sets or clears the error popup on an EditText, colouring the message with the platform's dark
 * primary text colour.
 */
package app.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import app.util.ColorUtils;

public class ErrorTextHelper {

    public static void showError(Context context, EditText txtView, int resId) {
        // A resource id of zero or less clears the error instead of looking up a string.
        if(resId > 0) {
            ForegroundColorSpan fgCs = new ForegroundColorSpan(ColorUtils.getColor(context, android.R.color.primary_text_dark));
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(context.getText(resId));
            // The colour span covers the whole message, from offset 0 to its length.
            ssbuilder.setSpan(fgCs, 0, ssbuilder.length(), 0);
            txtView.setError(ssbuilder);
        } else {
            txtView.setError(null);
        }
    }
}
