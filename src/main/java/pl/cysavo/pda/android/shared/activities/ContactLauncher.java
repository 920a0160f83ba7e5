package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.content.Intent;

/**
 * A screen that can be opened as the application's contact screen. openContact passes the
 * application name and the user's details as extras, which ContactActivity reads back.
 */
public interface ContactLauncher {

    static void openContact(Activity activity, Class<? extends ContactLauncher> contactActivityClass, String appName,
                            String prefillUserEmail, String userDescription) {
        Intent intent = new Intent(activity, contactActivityClass);
        intent.putExtra("APP_NAME_KEY", appName);
        intent.putExtra("USER_EMAIL_KEY", prefillUserEmail);
        intent.putExtra("USER_DESCRIPTION_KEY", userDescription);
        activity.startActivity(intent);
    }
}
