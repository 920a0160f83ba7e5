/*
 * Posts Android notifications through NotificationManagerCompat: one-off notifications that open
 * the main activity with extras or a web view on a URL, and one ongoing rent notification built
 * from custom collapsed and expanded layouts. The rent notification's state lives in static fields
 * that outlast each call: open or closed state, broadcast or service choice, title, view
 * visibilities and the time of the last text update. Each showRentNotification call merges its
 * nullable arguments into that state and then rebuilds the views. reset cancels the rent
 * notification and clears most of the state; with checkActive set, updates are dropped until a
 * call without it has posted the notification.
 */
package app.soldarel.commands;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;

import java.util.Date;
import java.util.Map;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.util.ColorUtils;
import app.util.DateUtils;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.services.NotificationActionService;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class NotificationHelper {

    /**
     * A fixed id, so each rent notification replaces the one before, and reset cancels it by this
     * id; every web notification likewise replaces the previous one under id 2.
     */
    private static int notificationId = 1;
    private static int webNotificationId = 2;
    /**
     * Set to null after each rent notification is posted and by reset, so every
     * showRentNotification call builds a new builder and new RemoteViews; only the fields below
     * carry over between calls.
     */
    private static Builder builder;
    private static RemoteViews collapsedView, expandedView;
    /**
     * True once a rent notification has been posted, false again after reset; calls with
     * checkActive are ignored while it is false.
     */
    private static boolean shown;
    /**
     * Put into the action intent as "actionTimeout": this value for the broadcast path,
     * serviceTimeout for the service path.
     */
    private static int broadcastTimeout = 3000;
    private static int serviceTimeout = 10000;
    /**
     * Null means not yet known: the action button gets a pending intent only once both this and
     * useBroadcast are set, and a null isOpen shows the plain title layout.
     */
    private static Boolean isOpen;
    private static Boolean useBroadcast;
    /**
     * Time the title was last set from the text argument; state titles do not overwrite that text
     * until more than 10 seconds have passed.
     */
    private static Date lastUpdate;
    /**
     * Falls back to the defaultTitle string when null, is replaced by text[0], and is not cleared
     * by reset.
     */
    private static String title;
    /**
     * Reapplied to each freshly built pair of views; reset sets progressVisibility back to GONE
     * but leaves buttonVisibility as it is.
     */
    private static int progressVisibility = View.GONE;
    private static int buttonVisibility = View.GONE;

    public static void showNotification(Context context, int id, String contentTitle, String content, int color, boolean important, Map<String, String> params) {
        Intent resultIntent;
        resultIntent = new Intent(context, SelneRiaApplication.getInstance().getMainActivityClass());
        // With null params the intent carries no extras; otherwise each entry becomes a string
        // extra.
        if (params != null) {
            for (String key : params.keySet())
                resultIntent.putExtra(key, params.get(key));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT: a matching pending intent that already exists
        // takes the new extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Important notifications go to the alert channel and get defaults 7; the others go to the
        // default channel with no defaults.
        Builder builder = new Builder(context, context.getString(important ? R.string.channelAlert : R.string.channelDefault));
        builder.setSmallIcon(R.drawable.drawer_icon);
        builder.setContentTitle(contentTitle);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setPriority(0);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(resultPendingIntent);
        builder.setColor(color);
        builder.setDefaults(important ? 7 : 0);
        Notification notification = builder.build();
        // The caller's id decides which earlier notification this one replaces.
        NotificationManagerCompat.from(context).notify(id, notification);
    }

    public static void showWebNotification(Context context, String contentTitle, String content, String url) {
        Intent resultIntent;
        resultIntent = new Intent(context, WebViewActivity.class);
        resultIntent.putExtra(WebViewActivity.urlKey, url);
        // Request code 0 matches that of showNotification, but the two intents name different
        // activities, so they stay separate pending intents; a new web notification updates the
        // URL extra of the existing one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Builder builder = new Builder(context, context.getString(R.string.channelDefault));
        builder.setSmallIcon(R.drawable.drawer_icon);
        builder.setContentTitle(contentTitle);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setPriority(0);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(resultPendingIntent);
        builder.setColor(ColorUtils.getColor(context, R.color.colorAccent));
        Notification notification = builder.build();
        NotificationManagerCompat.from(context).notify(webNotificationId, notification);
    }

    public static void reset(Context context) {
        // Does nothing when rent notifications are disabled, so cancel, state and the shown flag
        // stay as they were.
        if (!SelneRiaApplication.getInstance().isRentNotificationEnabled()) return;
        NotificationManagerCompat.from(context).cancel(notificationId);
        builder = null;
        isOpen = null;
        useBroadcast = null;
        lastUpdate = null;
        progressVisibility = View.GONE;
        shown = false;
    }

    /**
     * Null isOpen, broadcast or secondary keeps the value stored earlier; text, when given, sets a
     * new title.
     */
    public static void showRentNotification(Context context, ClientObjDataExtended data, RentData rentData, Boolean isOpen, Boolean broadcast, Boolean secondary, boolean important, boolean checkActive, String... text) {
        // Because && binds tighter than ||, the call returns when rent notifications are disabled,
        // or when checkActive is true and nothing has been shown since the last reset.
        if (!SelneRiaApplication.getInstance().isRentNotificationEnabled() || !shown && checkActive) return;
        if (builder == null) {
            Intent resultIntent;
            resultIntent = new Intent(context, LoginActivity.class);
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and no flags: tapping the notification starts LoginActivity as the
            // launcher entry in a new task.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);

            builder = new Builder(context, context.getString(R.string.channelDefault));
            builder.setSmallIcon(R.drawable.drawer_icon);
            builder.setPriority(0);
            builder.setShowWhen(false);
            builder.setOnlyAlertOnce(true);
            builder.setContentIntent(resultPendingIntent);
            builder.setPriority(2);
            builder.setColor(ColorUtils.getColor(context, R.color.colorAccent));

            collapsedView = new RemoteViews(context.getPackageName(), R.layout.layoutCollapsed);
            expandedView = new RemoteViews(context.getPackageName(), R.layout.layoutExpanded);
            if (title == null) {
                title = context.getString(R.string.defaultTitle);
            }
            collapsedView.setTextViewText(R.id.titleView, title);
            collapsedView.setViewVisibility(R.id.progressView, progressVisibility);
            collapsedView.setViewVisibility(R.id.buttonView, buttonVisibility);
            // The expanded title is prefixed with the current user name, while the collapsed one
            // shows the title alone.
            expandedView.setTextViewText(R.id.titleView, SelneRiaApplication.getInstance().getCurrentUserName() + " - " + title);
            expandedView.setViewVisibility(R.id.progressView, progressVisibility);
            expandedView.setViewVisibility(R.id.buttonView, buttonVisibility);
        }

        // With setShowWhen(false) the timestamp is not displayed.
        builder.setWhen(0L);

        // The subtitle is empty when data is null; the expanded one still shows the user name.
        collapsedView.setTextViewText(R.id.subtitleView, data != null ? data.ObjName : "");
        expandedView.setTextViewText(R.id.subtitleView, SelneRiaApplication.getInstance().getCurrentUserName() + (data != null ? " - " + data.ObjName : ""));
        if (isOpen != null) {
            NotificationHelper.isOpen = isOpen;
        }
        // Reads as (secondary is false) || (progress hidden), with progressVisibility still
        // holding the previous call's value; after reset it is GONE, so the button is shown even
        // when secondary is true, and the secondary branch below hides it again.
        if (secondary != null && !secondary || progressVisibility == View.GONE) {
            buttonVisibility = View.VISIBLE;
            collapsedView.setViewVisibility(R.id.buttonView, View.VISIBLE);
            expandedView.setViewVisibility(R.id.buttonView, View.VISIBLE);
        }
        if (broadcast != null) {
            useBroadcast = broadcast;
        }
        // Both the stored open state and the broadcast choice must be known before the action
        // button gets a target.
        if (useBroadcast != null && NotificationHelper.isOpen != null) {
            PendingIntent pendingIntent = null;
            if (data != null) data = new ClientObjDataExtended(data, data.isMyObj());
            if (useBroadcast) {
                Intent resultIntent = new Intent("pl.cysavo.pda.android.alttaxishared.controllers.SelneRiaController.notification_action_broadcast");
                // The action type follows the stored state, not the isOpen argument, so a null
                // argument still sends the last known state.
                resultIntent.putExtra("actionType", NotificationHelper.isOpen ? "open" : "close");
                resultIntent.putExtra("objData", data);
                resultIntent.putExtra("rentData", rentData);
                resultIntent.putExtra("actionTimeout", broadcastTimeout);
                // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any matching
                // pending intent, so the button carries this call's data.
                pendingIntent = PendingIntent.getBroadcast(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent resultIntent = new Intent(context, NotificationActionService.class);
                resultIntent.putExtra("actionType", NotificationHelper.isOpen ? "open" : "close");
                resultIntent.putExtra("objData", data);
                resultIntent.putExtra("rentData", rentData);
                resultIntent.putExtra("actionTimeout", serviceTimeout);
                pendingIntent = PendingIntent.getService(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            collapsedView.setOnClickPendingIntent(R.id.actionButton, pendingIntent);
            expandedView.setOnClickPendingIntent(R.id.actionButton, pendingIntent);
            // Logs the broadcast argument, which is null when the stored choice was used.
            Log.i("NotificationHelper", "setActionAsBroadcast: " + broadcast);
        }
        if (NotificationHelper.isOpen != null) {
            collapsedView.setInt(R.id.actionButton, "setImageResource", NotificationHelper.isOpen ? R.drawable.iconActive : R.drawable.iconInactive);
            expandedView.setInt(R.id.actionButton, "setImageResource", NotificationHelper.isOpen ? R.drawable.iconActive : R.drawable.iconInactive);
            collapsedView.setTextViewText(R.id.statusText, context.getString(NotificationHelper.isOpen ? R.string.statusOpen : R.string.statusClosed));
            // secondary true switches to progress mode (secondary text and progress shown, title
            // and button hidden), false returns to normal mode, and null only updates the title.
            if (secondary != null) {
                if (secondary) {
                    collapsedView.setTextViewText(R.id.secondaryText, context.getString(NotificationHelper.isOpen ? R.string.secondaryOpen : R.string.secondaryClosed));
                    progressVisibility = View.VISIBLE;
                    collapsedView.setViewVisibility(R.id.progressView, View.VISIBLE);
                    collapsedView.setViewVisibility(R.id.secondaryText, View.VISIBLE);
                    collapsedView.setViewVisibility(R.id.titleView, View.GONE);
                    collapsedView.setViewVisibility(R.id.buttonView, View.GONE);
                    expandedView.setTextViewText(R.id.secondaryText, context.getString(NotificationHelper.isOpen ? R.string.secondaryOpen : R.string.secondaryClosed));
                    expandedView.setViewVisibility(R.id.progressView, progressVisibility);
                    expandedView.setViewVisibility(R.id.secondaryText, View.VISIBLE);
                    expandedView.setViewVisibility(R.id.titleView, View.GONE);
                    expandedView.setViewVisibility(R.id.buttonView, View.GONE);
                } else {
                    // A state title is written only if no custom text was set, or if
                    // DateUtils.diffInSeconds(now, lastUpdate) is over 10; text set 5 seconds ago
                    // stays in place.
                    if (lastUpdate == null || DateUtils.diffInSeconds(DateUtils.now(), lastUpdate) > 10) {
                        collapsedView.setTextViewText(R.id.titleView, context.getString(NotificationHelper.isOpen ? R.string.titleOpen : R.string.titleClosed));
                        expandedView.setTextViewText(R.id.titleView, context.getString(NotificationHelper.isOpen ? R.string.titleOpen : R.string.titleClosed));
                    }
                    progressVisibility = View.GONE;
                    collapsedView.setViewVisibility(R.id.progressView, View.GONE);
                    collapsedView.setViewVisibility(R.id.secondaryText, View.GONE);
                    collapsedView.setViewVisibility(R.id.titleView, View.VISIBLE);
                    collapsedView.setViewVisibility(R.id.buttonView, View.VISIBLE);
                    expandedView.setViewVisibility(R.id.progressView, progressVisibility);
                    expandedView.setViewVisibility(R.id.secondaryText, View.GONE);
                    expandedView.setViewVisibility(R.id.titleView, View.VISIBLE);
                    expandedView.setViewVisibility(R.id.buttonView, View.VISIBLE);
                }
            } else {
                if (lastUpdate == null || DateUtils.diffInSeconds(DateUtils.now(), lastUpdate) > 10) {
                    collapsedView.setTextViewText(R.id.titleView, context.getString(NotificationHelper.isOpen ? R.string.titleOpen : R.string.titleClosed));
                    expandedView.setTextViewText(R.id.titleView, context.getString(NotificationHelper.isOpen ? R.string.titleOpen : R.string.titleClosed));
                }
            }
        } else {
            // With the open state unknown, the layout falls back to the stored title with
            // progress, secondary text and button hidden.
            collapsedView.setTextViewText(R.id.titleView, title);
            progressVisibility = View.GONE;
            collapsedView.setViewVisibility(R.id.progressView, View.GONE);
            collapsedView.setViewVisibility(R.id.secondaryText, View.GONE);
            collapsedView.setViewVisibility(R.id.titleView, View.VISIBLE);
            buttonVisibility = View.GONE;
            collapsedView.setViewVisibility(R.id.buttonView, View.GONE);
            expandedView.setTextViewText(R.id.titleView, title);
            expandedView.setViewVisibility(R.id.progressView, progressVisibility);
            expandedView.setViewVisibility(R.id.secondaryText, View.GONE);
            expandedView.setViewVisibility(R.id.titleView, View.VISIBLE);
            expandedView.setViewVisibility(R.id.buttonView, buttonVisibility);
        }

        if (text != null && text.length > 0) {
            // Only text[0] is used; it becomes the content text and the stored title, so later
            // calls and the unknown-state layout keep showing it.
            builder.setContentText(title = text[0]);
            collapsedView.setTextViewText(R.id.titleView, title);
            expandedView.setTextViewText(R.id.titleView, title);
            lastUpdate = DateUtils.now();
        }

        // The view passed to setContent depends on the API level: the collapsed one from API 24 up,
        // the expanded one below.
        if (Build.VERSION.SDK_INT > 23) {
            builder.setContent(collapsedView);
        } else {
            builder.setContent(expandedView);
        }
        // The collapsed view is always the custom content view, whatever the API level.
        builder.setCustomContentView(collapsedView);

        Notification notification = builder.build();
        // Assigning flags replaces any the builder set, so the notification cannot be swiped away
        // or removed by clear-all, and alerts only once.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
        NotificationManagerCompat.from(context).notify(notificationId, notification);
        // Dropping the builder makes the next call rebuild it and both views; shown lets later
        // checkActive calls through.
        builder = null;
        shown = true;
    }

    public static void cancelNotification(Context context, int id) {
        // Cancels only the notification; for the rent notification, reset also clears the static
        // state.
        NotificationManagerCompat.from(context).cancel(id);
    }
}
