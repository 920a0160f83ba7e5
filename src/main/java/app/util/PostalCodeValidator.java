/*
 * Matches exactly two digits, a hyphen and three digits, as in 12-345.
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostalCodeValidator {
    public static boolean isValidPostalCode(String postCode) {
        Pattern pattern = Pattern.compile("\\d\\d-\\d\\d\\d");
        Matcher matcher = pattern.matcher(postCode);
        return matcher.matches();
    }
}
