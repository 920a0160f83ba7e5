/*
 * Exposes methods that JavaScript in a WebView calls to tell AddCreditCardActivity how adding a
 * credit card went. onCardAdded and onError parse a JSON string into a one-field payload class and
 * pass its c value to a dialog, passing null when parsing yields null or throws. The spinner
 * methods post showing or hiding progress to the UI thread, since WebView runs JavaScript
 * interface calls off that thread.
 */
package app.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.Serializable;

import app.history.tasks.DataEngine;
import pl.cysavo.pda.android.alttaxishared.activities.AddCreditCardActivity;

public class CreditCardBridge
{
    private AddCreditCardActivity activity;

    public CreditCardBridge(AddCreditCardActivity activity)
    {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onCardAdded(
        String json
    ) {
        try
        {
            CardAddedPayload payload = DataEngine.deserializeByClass(
                json,
                CardAddedPayload.class
            );
            activity.showFailureDialog(payload != null ? payload.c : null);
        }
        catch (Exception e)
        {
            Log.w("AddCreditCardJavaScript", e);
            // Parsing failures are only logged; the dialog still opens with null so the user
            // always gets a response.
            activity.showFailureDialog(null);
        }
    }

    @JavascriptInterface
    public void onError(
        String json
    ) {
        try
        {
            ErrorPayload payload = DataEngine.deserializeByClass(
                json,
                ErrorPayload.class
            );
            activity.showMessageDialog(payload != null ? payload.c : null);
        }
        catch (Exception e)
        {
            Log.w("AddCreditCardJavaScript", e);
            // Same fallback as onCardAdded: a malformed error payload still produces a dialog.
            activity.showMessageDialog(null);
        }
    }

    @JavascriptInterface
    public void onSpinnerHide()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
            }
        });
    }

    @JavascriptInterface
    public void onSpinnerShow()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showProgress();
            }
        });
    }

    public class CardAddedPayload
        implements Serializable
    {
        // Field name is the JSON key read by the deserializer.
        public String c;
    }

    public class ErrorPayload
        implements Serializable
    {
        // Field name is the JSON key read by the deserializer.
        public String c;
    }
}
