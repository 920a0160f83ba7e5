/*
 * Opens a URL in WebViewActivity after appending a random UUID query parameter, joined with "&" if
 * the URL already has "?" and with "?" otherwise; for example "page?a=1" becomes
 * "page?a=1&temp_parameter_1234567890=<uuid>".
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;

import java.util.UUID;

import app.selneria.application.SelneRiaApplication;

import pl.cysavo.pda.android.shared.activities.WebViewActivity;

public class WebViewLauncher
{
    public static void openUrl(Activity activity, String url, boolean shouldForwardCookies, boolean shouldForceBack)
    {
        // Append a random query parameter to the URL
        url += (url.contains("?") ? "&" : "?") + "temp_parameter_1234567890=" + UUID.randomUUID();

        String header = activity.getString(SelneRiaApplication.getInstance().getActionTextRes(false));

        WebViewActivity.launchWithOptions(activity, url, header, null, null, shouldForwardCookies, shouldForceBack);
    }
}
