/*
 * Accepts a string only when all of it matches Android's built-in email address pattern.
 */
package app.util;

import android.util.Patterns;

public class EmailValidator {
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
