/*
 * Base controller for renting an object: it sends open and close commands through ObjectCommands
 * and passes their asynchronous results to a caller's result callback, and the open methods fall
 * back to ErrorCodeHelper when no callback is given. Each handler drops its result once the
 * activity is finishing. Closing posts a notification under id 7, which openObjForRentBt and
 * openObjForRent cancel when an open succeeds. Subclasses may turn on a broadcast receiver,
 * registered in onResume and removed in onPause, that forwards notification actions to the view's
 * startAction.
 */
package app.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.NotificationHelper;
import app.soldarel.commands.ObjectCommands;
import app.history.tasks.RequestEngine;
import app.objfilter.ObjIdFilter;
import app.util.ColorUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CloseObjErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentProblemsActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import app.selneria.engine.SelneRiaEngine;

public abstract class ObjRentController extends RentFlow {

	/**
	 * The tag is SelneRiaEngine's simple name, so log lines from this class appear under
	 * SelneRiaEngine's name.
	 */
	private static final String TAG = SelneRiaEngine.class.getSimpleName();

	/**
	 * Unpacks a notification-action broadcast; actionTimeout falls back to 5000 when the intent
	 * has no such extra.
	 */
	private BroadcastReceiver actionReceiver2 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onNotificationAction(intent.getStringExtra("actionType"), (ClientObjDataExtended) intent.getSerializableExtra("objData"), (RentData) intent.getSerializableExtra("rentData"), intent.getIntExtra("actionTimeout", 5000));
		}
	};

	public ObjRentController(BaseSelneRiaActivity baseSelneRiaActivity, ObjActionCallback view) {
		super(baseSelneRiaActivity, view);
	}

	/**
	 * Broadcasts the notification action service's stop action first, then hands the action to the
	 * view to perform.
	 */
	private void onNotificationAction(String actionType, ClientObjDataExtended objData, RentData rentData, int actionTimeout) {
		Intent broadcastIntent = new Intent("pl.cysavo.pda.android.alttaxishared.notificationActionService_stop");
		getActivity().sendBroadcast(broadcastIntent);

		getView().startAction(actionType, objData, rentData, actionTimeout);
	}

	/**
	 * Off by default, so no receiver is registered; subclasses return true to handle notification
	 * actions. The value must not change between onResume and onPause, because unregistering a
	 * receiver that was never registered throws IllegalArgumentException.
	 */
	protected boolean listensForNotificationActions() {
		return false;
	}

	@Override
	public void onPause() {
		// Unregisters before the superclass pause, mirroring onResume, which registers after the
		// superclass resume.
		if (listensForNotificationActions()) getActivity().unregisterReceiver(actionReceiver2);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listensForNotificationActions()) {
			IntentFilter filter = new IntentFilter("pl.cysavo.pda.android.alttaxishared.controllers.SelneRiaController.notification_action_broadcast");
			// From Android 13 the receiver is registered as not exported, so only broadcasts from
			// inside this app reach it; older versions take no such flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(actionReceiver2, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(actionReceiver2, filter);
			}
		}
	}

	/**
	 * Sends a close command for the rent's shipment and object; on failure it may open the
	 * close-error screen, and on success it refreshes the input state and posts the closed-object
	 * notification.
	 */
	public void closeObjForRent(final ClientObjDataExtended obj, final RentData rentData, final boolean displayMessage, final boolean finishActivity, boolean canTryClose, CharSequence message, int lockHours, final BaseController.BaseResultCallback<Void> callback) {
		ObjectCommands.closeObject(getActivity(), getView().getPendingState(), rentData.ShipmentId, obj, message, displayMessage, finishActivity, canTryClose, new RequestEngine.Callback<Void>() {

			@Override
			public void onError(int errorCode) {
				if (getActivity().isFinishing()) {
					return;
				}

				// The error screen opens only when an input state for the rented object is known
				// and fails isValidForClose; with no state the error goes only to the callback.
				ObjInputStateData objInputState = getObjInputStateForObj(rentData.ObjId);
				if (objInputState != null && !isValidForClose(objInputState)) {
					RentProblemsActivity.launchActivity(CloseObjErrorActivity.class, getActivity(), 503, rentData, obj, objInputState, getTags(), false, false);
				}

				if (callback != null) {
					callback.onError(errorCode);
				}
			}

			@Override
			public void onSuccess(Void result) {
				if (getActivity().isFinishing()) {
					return;
				}

				// The callback runs before the input state refresh and the notification are
				// started.
				if (callback != null) {
					callback.onSuccess(null);
				}

				refreshObjInputState();

				// Notification id 7 is the same id the open methods cancel after a successful
				// open.
				NotificationHelper.showNotification(
						getActivity(),
						7,
						obj.ObjName,
						ResourceUtils.getObjectString(getActivity(), R.string.obj_closed_notification, obj, ResourceUtils.getObjectName(getActivity(), obj, 0, false, false)),
						ColorUtils.getColor(getActivity(), R.color.notification_color),
						false,
						null);
			}

			@Override
			public void onFinished() {}
		});
	}

	/**
	 * Narrows the view to ObjActionCallback, the type the constructor takes, so startAction can be
	 * called on it.
	 */
	@Override
	protected ObjActionCallback getView() {
		return (ObjActionCallback) super.getView();
	}

	public void openObjForRentBt(final ClientObjDataExtended obj, final RentData rentData, String emulatedPin, final boolean canTryClose, CharSequence openText, final BaseController.BaseResultCallback<Void> callback) {
		// Succeeds at once without any command when the object is special or its known input state
		// already reports the locks open; a null state map or no entry for the object falls
		// through to a real open.
		if (ObjIdFilter.isSpecialObject(obj) || (this.objInputStates != null && this.objInputStates.getForObj(obj.ObjId) != null && this.objInputStates.getForObj(obj.ObjId).LocksOpen)) {
			if (callback != null) {
				callback.onSuccess(null);
			}
			return;
		}

		logger.debug("openObjForRent with bt - started");
		Log.i(TAG, "openObjForRent with bt - started");

		// Unlike openObjForRent, this sends the plain openObject command and refreshes the input
		// state after success.
		ObjectCommands.openObject(getActivity(), getView().getPendingState(), rentData.ShipmentId, obj, openText, true, canTryClose, false, new RequestEngine.Callback<Void>() {

			@Override
			public void onError(int errorCode) {
				if (getActivity().isFinishing()) {
					return;
				}
				// Errors go to the callback when one is given; only without a callback does
				// ErrorCodeHelper show the error itself.
				if (callback != null) {
					callback.onError(errorCode);
				} else {
					ErrorCodeHelper.showError(getActivity(), errorCode, obj);
				}
			}

			@Override
			public void onSuccess(Void result) {
				// The notification is cancelled before the finishing check, so it is cleared even
				// while the activity is closing.
				NotificationHelper.cancelNotification(getActivity(), 7);

				if (getActivity().isFinishing()) {
					return;
				}

				if (callback != null) {
					callback.onSuccess(null);
				}

				refreshObjInputState();
			}

			@Override
			public void onFinished() {}
		}, emulatedPin);
	}

	/**
	 * Opens through the starter-lock command, passing connectNowIfFail to two parameters, and does
	 * not refresh the input state afterwards.
	 */
	public void openObjForRent(final ClientObjDataExtended obj, final RentData rentData, String emulatedPin, boolean connectNowIfFail, CharSequence openText, final BaseController.BaseResultCallback<Void> callback) {
		ObjectCommands.openObjectWithStarterLock(getActivity(), getView().getPendingState(), rentData.ShipmentId, obj, openText, true, connectNowIfFail, connectNowIfFail, new RequestEngine.Callback<Void>() {

			@Override
			public void onError(int errorCode) {
				if (getActivity().isFinishing()) {
					return;
				}
				if (callback != null) {
					callback.onError(errorCode);
				} else {
					ErrorCodeHelper.showError(getActivity(), errorCode, obj);
				}
			}

			@Override
			public void onSuccess(Void result) {
				NotificationHelper.cancelNotification(getActivity(), 7);

				if (getActivity().isFinishing()) {
					return;
				}

				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void onFinished() {}
		}, emulatedPin);
	}
	
	/**
	 * Sends only the starter-lock command with no emulated PIN; it neither cancels the
	 * closed-object notification nor refreshes the input state.
	 */
	public void openObjForRentWithoutBt(final ClientObjDataExtended obj, final RentData rentData, boolean connectNowIfFail, CharSequence openText, final BaseController.BaseResultCallback<Void> callback) {
		ObjectCommands.openStarterLock(getActivity(), getView().getPendingState(), rentData.ShipmentId, obj, openText, true, connectNowIfFail, connectNowIfFail, new RequestEngine.Callback<Void>() {

			@Override
			public void onError(int errorCode) {
				if (getActivity().isFinishing()) {
					return;
				}
				
				if (callback != null) {
					callback.onError(errorCode);
				} else {
					ErrorCodeHelper.showError(getActivity(), errorCode, obj);
				}
			}

			@Override
			public void onSuccess(Void result) {
				if (getActivity().isFinishing()) {
					return;
				}
				
				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void onFinished() {}
		});
	}

	/**
	 * A RentFlowHost that can also run an action delivered from a notification.
	 */
	public interface ObjActionCallback extends RentFlow.RentFlowHost {

		void startAction(String actionType, ClientObjDataExtended objData, RentData rentData, int actionTimeout);
	}
}
