/*
 * Handles incoming push messages by routing on their data keys: a promo_url shows a web
 * notification; an action drives rent notifications and a RENT_ACTION local broadcast; an info
 * sends a RENT_INFO local broadcast and then a notification picked by the info value; the request
 * values sendLog or sendApplicationState start a log upload or an application state request. The
 * keys are tested in that order, so a message carrying several of them is handled only by the
 * first that matches. When the engine has no current user, or the app is in background, the log
 * and state requests are only flagged on SelneRiaEngine for later. Refreshed tokens are registered
 * with the engine only for enabled, non-demo users.
 */
package pl.cysavo.pda.android.alttaxishared.services.firebase;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;

import app.util.ColorUtils;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.dashboard.viewmodel.AppContext;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.NotificationHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelneRiaFirebaseMessagingService extends FirebaseMessagingService
{
	protected static Logger logger = LoggerFactory.getLogger(SelneRiaFirebaseMessagingService.class);

	@Override
	public void onMessageReceived(RemoteMessage remitteMessage)
	{
		// promo_url wins over every other key; a message with both promo_url and action never
		// reaches the rent handling below.
		if (remitteMessage.getData().get("promo_url") != null)
		{
			logger.info("Promo message received - " + remitteMessage.getData().get("promo_url"));
			// Title and body come from the notification payload and are null for data-only
			// messages; the URL is passed on unchanged.
			NotificationHelper.showWebNotification(this, remitteMessage.getNotification() != null ? remitteMessage.getNotification().getTitle() : null, remitteMessage.getNotification() != null ? remitteMessage.getNotification().getBody() : null, remitteMessage.getData().get("promo_url"));
		}
		else
		{
			if (remitteMessage.getData().get("action") != null)
			{
				// The action string goes both to the slf4j logger and to logcat under the tag
				// "Firebase".
				logger.info("Firebase action message received - " + remitteMessage.getData().get("action"));
				Log.i("Firebase", "Firebase action message received - " + remitteMessage.getData().get("action"));
				// rent started
				if (remitteMessage.getData().get("action").equals("startUsage"))
				{
					// The objId string is parsed to an int and looked up in AppContext, e.g. "42"
					// gives getObject(42); a missing objId passes a null object, and a non-numeric
					// one makes Integer.parseInt throw NumberFormatException. The early return
					// means startUsage sends no RENT_ACTION broadcast.
					NotificationHelper.showRentNotification(this, remitteMessage.getData().get("objId") != null ? AppContext.getInstance().getObject(Integer.parseInt(remitteMessage.getData().get("objId"))) : null, null, null, null, null, false, false);
					return;
				}

				// rent stopped
				if (remitteMessage.getData().get("action").equals("stopUsage"))
					NotificationHelper.reset(this);

				// broadcast the action to listeners
				Intent intent = new Intent("RENT_ACTION");
				// Reached for stopUsage, after NotificationHelper.reset, and for any other action
				// value; receivers get the raw action string.
				intent.putExtra("action", remitteMessage.getData().get("action"));
				// objName is added only when present, so receivers must handle the extra being
				// absent.
				if (remitteMessage.getData().get("objName") != null)
					intent.putExtra("objName", remitteMessage.getData().get("objName"));
				// LocalBroadcastManager delivers only to receivers registered in this app process.
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			else if (remitteMessage.getData().get("info") != null)
			{
				// Every info message is broadcast first, whatever its value, and only then turned
				// into a notification by the switch below.
				Intent intent = new Intent("RENT_INFO");
				logger.info("Firebase info message received - " + remitteMessage.getData().get("info"));
				intent.putExtra("info", remitteMessage.getData().get("info"));
				if (remitteMessage.getData().get("objName") != null)
					intent.putExtra("objName", remitteMessage.getData().get("objName"));
				// objId and objRange travel as int extras, parsed from their strings; a
				// non-numeric value throws NumberFormatException before any broadcast is sent.
				if (remitteMessage.getData().get("objId") != null)
					intent.putExtra("objId", Integer.parseInt(remitteMessage.getData().get("objId")));
				if (remitteMessage.getData().get("objRange") != null)
					intent.putExtra("objRange", Integer.parseInt(remitteMessage.getData().get("objRange")));
				String actionId = null;
				// The click action is forwarded to receivers as ANDROID_INTENT_ACTION and kept in
				// actionId for the reservationIsFinishing case.
				if (remitteMessage.getNotification() != null && remitteMessage.getNotification().getClickAction() != null)
				{
					actionId = remitteMessage.getNotification().getClickAction();
					intent.putExtra("ANDROID_INTENT_ACTION", actionId);
				}

				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

				// Each info value maps to a fixed notification id and color; the reminder and
				// warning cases always use resource colors, the others prefer the payload's color
				// string.
				switch (remitteMessage.getData().get("info"))
				{
					// info about upcoming reservation
					case "reservationIsComing":
						showNotification(remitteMessage, 3, ColorUtils.getColor(this, R.color.notification_reminder));
						break;

					// info that reservation has come
					case "reservationHasCome":
						showNotification(remitteMessage, 5, ColorUtils.getColor(this, R.color.notification_reminder));
						break;

					// info that reservation is finishing, not shown for the extend reservation action
					case "reservationIsFinishing":
						// Skipped only when the click action is exactly the extend reservation
						// action; a missing click action still shows the warning.
						if (actionId == null || !actionId.equals("pl.cysavo.pda.android.alttaxishared.extend_reservation"))
						{
							showNotification(remitteMessage, 4, ColorUtils.getColor(this, R.color.notification_warning));
						}
						break;

					// info that reservation finishes within 24 hours
					case "reservationIs24hToFinsh":
						showNotification(remitteMessage, 8, ColorUtils.getColor(this, R.color.notification_warning));
						break;

					// information that reservation time has been exceeded
					case "reservationTimeExceeded":
						// A payload color string such as "#FF0000" is parsed with
						// Color.parseColor, which throws IllegalArgumentException for strings it
						// cannot read; with no color the default resource color is used.
						showNotification(remitteMessage, 6, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_default));
						break;

					// information about new fare
					case "fareKindChanged":
						showNotification(remitteMessage, 9, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_info));
						break;

					// information about approval of a new client's account by administrator
					case "adminAccountAccepted":
						showNotification(remitteMessage, 101, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_default));
						break;

					// information that administrator approved suggested client's reservation
					case "adminReservationApproved":
						showNotification(remitteMessage, 102, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_default));
						break;

					// information that administrator rejected client's reservation
					case "adminReservationRejected":
						showNotification(remitteMessage, 103, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_default));
						break;

					// information that administrator cancelled reservation
					case "adminReservationCancelled":
						showNotification(remitteMessage, 104, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_default));
						break;

					// information that reservation time has been changed by administrator
					case "adminReservationTimeChanged":
						showNotification(remitteMessage, 105, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_default));
						break;

					// information that reservation start time has been changed by administrator
					case "adminReservationStartTimeChanged":
						showNotification(remitteMessage, 106, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_default));
						break;

					// information that reservation stop time has been changed by administrator
					case "adminReservationStopTimeChanged":
						showNotification(remitteMessage, 107, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_default));
						break;

					// default - general info
					default:
						// Any info value not listed above, including new ones, is shown under id
						// 1000 with the info color as fallback.
						showNotification(remitteMessage, 1000, remitteMessage.getNotification().getColor() != null ? Color.parseColor(remitteMessage.getNotification().getColor()) : ColorUtils.getColor(this, R.color.notification_info));
				}
			}
			else if (remitteMessage.getData().get("request") != null && remitteMessage.getData().get("request").equals("sendLog") && remitteMessage.getData().get("userId") != null && remitteMessage.getData().get("companyName") != null)
			{
				// userId and companyName only decide whether this branch runs; the upload itself
				// uses the current user's CompanyName.
				logger.info("Send log firebase message received");
				File file = new File(SelneRiaApplication.getInstance().getMergedLogPath());
				// A missing merged log file only logs a warning; no pending flag is set, so
				// nothing is retried later.
				if (file.exists())
				{
					if (SelneRiaEngine.hasCurrentUser())
					{
						// The true flag and the description string are passed to the engine
						// unchanged.
						SelneRiaEngine.sendLogFile(SelneRiaEngine.getCurrentUser().CompanyName, file, true, "Log na żądanie z KO (firebase)", new RequestCallback<Void>()
						{
							@Override
							public void onSuccess(Void value)
							{
								logger.info("Log sent successfully");
							}

							@Override
							public void onError(int errorCode)
							{
								logger.error("Log sending error, errorCode: " + errorCode);
							}

							// Nothing extra to do once the request ends; success and error are
							// logged above.
							@Override
							public void onFinished()
							{
							}
						});
					}
					else
					{
						logger.warn("Log will be later - SelneRiaEngine is not ready (CurrentUser == null)");
						// Without a current user the request is only flagged on the engine for a
						// later send.
						SelneRiaEngine.setLogSendPending();
					}
				}
				else
				{
					logger.warn("Log file: " + file.getName() + " does not exist");
				}
			}
			else if (remitteMessage.getData().get("request") != null && remitteMessage.getData().get("request").equals("sendApplicationState"))
			{
				logger.info("Send application state firebase message received");
				// Foreground is a process-wide tracker; the state request broadcast is sent only
				// while some activity is visible.
				if (com.sjl.foreground.Foreground.get().isForeground())
				{
					// application is in foreground, request application state
					Intent intent = new Intent("APPLICATION_STATE_REQUEST");
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
				else
				{
					logger.warn("Application state will be sent later - application is in background");
					// In background the request is only flagged on the engine for later.
					SelneRiaEngine.setApplicationStateRequested(true);
				}
			}
		}
	}

	@Override
	public void onNewToken(String s)
	{
		// The token argument is not used; the token is fetched again from FirebaseInstanceId and
		// handled in the success listener, so nothing happens if that task fails.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
		{
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult)
			{
				// Registration needs all three: push notifications enabled, a current user, and
				// that user not being a demo user.
				String mToken = instanceIdResult.getToken();
				// don't send fcm token for demo user
				if (SelneRiaApplication.getInstance().isPushNotificationsEnabled() && SelneRiaEngine.hasCurrentUser() && !SelneRiaEngine.getCurrentUser().isDemo())
					SelneRiaEngine.registerForNotifications(mToken, null);
				// The token is logged to logcat whether or not it was registered.
				Log.i("newToken", mToken);
			}
		});
	}

	@Override
	public void onDeletedMessages()
	{
		// Only delegates to the base class.
		super.onDeletedMessages();
	}

	// shows a notification, falling back to the localized title and body when they are not set
	private void showNotification(RemoteMessage remitteMessage, int notificationId, int color)
	{
		// Title and body are resolved the same way: null without a notification payload; otherwise
		// the explicit text; otherwise the localization key looked up as a string resource by name
		// and formatted with its arguments; otherwise null. The full data map goes along with the
		// notification.
		NotificationHelper.showNotification(this, notificationId, (remitteMessage.getNotification() == null ? null : remitteMessage.getNotification().getTitle() != null ? remitteMessage.getNotification().getTitle() : remitteMessage.getNotification().getTitleLocalizationKey() != null ? getString(ResourceUtils.getStringIdByName(this, remitteMessage.getNotification().getTitleLocalizationKey()), remitteMessage.getNotification().getTitleLocalizationArgs()) : null), (remitteMessage.getNotification() == null ? null : remitteMessage.getNotification().getBody() != null ? remitteMessage.getNotification().getBody() : remitteMessage.getNotification().getBodyLocalizationKey() != null ? getString(ResourceUtils.getStringIdByName(this, remitteMessage.getNotification().getBodyLocalizationKey()), remitteMessage.getNotification().getBodyLocalizationArgs()) : null), color, true, remitteMessage.getData());
	}
}
