package app.util;

import android.content.Context;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * Checks a new account password. After a failed check errorMessage holds the text to show next
 * to the field; after a passed check it is null.
 */
public class AccountValidator {

    public static final int MIN_PASSWORD_LENGTH = 8;

    private final Context context;

    public String errorMessage;

    public AccountValidator(Context context) {
        this.context = context;
    }

    /**
     * The password needs at least MIN_PASSWORD_LENGTH characters, a letter and a digit, and must
     * not contain the user's e-mail name (the part before "@"). A null or empty email skips that
     * last check.
     */
    public boolean isPasswordValid(String password, String email) {
        errorMessage = null;

        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            errorMessage = context.getString(R.string.password_too_short, MIN_PASSWORD_LENGTH);
            return false;
        }

        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLetter(c))
                hasLetter = true;
            else if (Character.isDigit(c))
                hasDigit = true;
        }
        if (!hasLetter || !hasDigit) {
            errorMessage = context.getString(R.string.password_letters_and_digits);
            return false;
        }

        if (email != null && email.trim().length() > 0) {
            String emailName = email.trim().toLowerCase();
            if (emailName.contains("@"))
                emailName = emailName.substring(0, emailName.indexOf('@'));
            if (emailName.length() > 0 && password.toLowerCase().contains(emailName)) {
                errorMessage = context.getString(R.string.password_contains_email);
                return false;
            }
        }

        return true;
    }

    /**
     * Same check as isPasswordValid.
     */
    public boolean validate(String password, String email) {
        return isPasswordValid(password, email);
    }
}
