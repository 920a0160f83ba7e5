/*
 * Returns a Polish noun ending for a count when the default locale's language is Polish, and an
 * empty string otherwise. The two suffix methods have identical bodies. There is also a helper
 * that strips trailing whitespace.
 */
package app.util;

import java.util.Locale;

public class PolishPluralUtils {
    public static String pluralSuffixA(long value) {
        Locale currentLocale = Locale.getDefault();
        String languageCode = currentLocale.getLanguage();
        if (!languageCode.equals("pl")) {
            return "";
        }
        // Examples: 1 gives "a"; 2–4 and 22–24 give "y"; 12–14, 5 and 25 give "".
        if (value == 1) {
            return "a";
        }
        // Only 11 to 19 are caught here, so 112 reaches the switch and gets "y". A negative value
        // leaves a negative remainder and gets "".
        if ((value > 10) && (value < 20)) {
            return "";
        }
        switch((int)(value % 10)) {
            case 2:
            case 3:
            case 4:
                return "y";
            default:
                return "";
        }
    }

    public static String pluralSuffixY(long value) {
        Locale currentLocale = Locale.getDefault();
        String languageCode = currentLocale.getLanguage();
        if (!languageCode.equals("pl")) {
            return "";
        }
        if (value == 1) {
            return "a";
        }
        if ((value > 10) && (value < 20)) {
            return "";
        }
        switch((int)(value % 10)) {
            case 2:
            case 3:
            case 4:
                return "y";
            default:
                return "";
        }
    }

    public static String trimTrailingWhitespace(String source) {
        if (source == null || source.length() == 0) {
            return source;
        }

        // The pattern removes the final run of whitespace only; null and empty input are returned
        // unchanged.
        return source.replaceFirst("\\s+$", "");
    }
}
