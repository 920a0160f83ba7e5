/*
 * Base activity that logs the user in, waits for the object, group and company lists of a
 * MonitorViewModel, and then calls the subclass's loadData once per data round. It links to
 * BTCarControlService through the inner CarServiceConnection. That listener buffers settings until
 * the service reports ready, then forwards service events to protected hooks. Failed GATT connects
 * and close beacon sightings are counted per object id, and a hook fires when a count reaches its
 * limit. It also handles NFC foreground dispatch and shows a top-placed snackbar when Bluetooth is
 * unavailable. Subclasses opt in by overriding the boolean hooks, which all return false here.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.res.ColorIds;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.dashboard.viewmodel.AppContext;
import app.dashboard.viewmodel.MonitorViewModel;
import app.settings.UserSettings;
import app.util.BeaconScanner;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.util.NdefText;
import app.util.ResourceUtils;
import app.util.ServiceStarter;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.cysavo.pda.android.shared.tools.NfcHelper;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyDataList;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleGroupDataList;
import pl.garbevio.m.comboclientmobile.model.ClientUserData;
import pl.garbevio.m.comboclientmobile.model.ComboStartupParams;
import pl.garbevio.m.comboclientmobile.model.LoginModel;
import pl.garbevio.m.comboclientmobile.model.LoginResult;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;

public abstract class CarControlActivity extends ProgressActivity
	implements
	AppContext.DataListener {

	/**
	 * Created in setupContent; every list getter below reads its current LiveData value, so they
	 * return null until the model has posted data.
	 */
	protected MonitorViewModel dataViewModel;

	/**
	 * Set by tryCompleteStartup the first time all data is present, and reset by onDataInvalidated
	 * so that the next complete round calls loadData again.
	 */
	private boolean dataReady = false;

	/**
	 * Replaced by bindCarService when missing or when its service has stopped, and nulled by
	 * unbindCarService in onPause when NFC is used.
	 */
	protected CarServiceConnection carConnection = null;
	private Snackbar snackbar;
	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;
	private IntentFilter[] nfcIntentFilters;
	private Handler handler = null;

	/**
	 * Per object id count of failed GATT connect results in a row; a successful result removes the
	 * entry.
	 */
	private HashMap<Integer, Integer> tapCounts = new HashMap<>();
	/**
	 * Per object id count of sightings closer than presenceDistanceLimit; a farther sighting
	 * removes the entry, and clearCounts empties both maps when the service becomes ready.
	 */
	private HashMap<Integer, Integer> presenceCounts = new HashMap<>();
	/**
	 * Hooks fire only when a count equals its limit exactly, so each streak fires once: the third
	 * failure calls onTapThreshold, and the fourth does not.
	 */
	private static int tapCountLimit = 3;
	private static int presenceCountLimit = 5;
	private static int presenceDistanceLimit = 10;

	/**
	 * makeSnackbar returns the shared snackbar with its text reset, so the action is attached to
	 * the same instance that was just shown; tapping it asks BeaconScanner to check the adapter
	 * with both flags true.
	 */
	private void showActionSnackbar(ClientObjDataExtended currentObj) {
		Snackbar snackbar = makeSnackbar(currentObj);
		snackbar.show();
		this.snackbar.setAction(R.string.snackbarAction, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				BeaconScanner.checkBluetoothAdapter(CarControlActivity.this, true, true);
			}
		});
	}

	/**
	 * Gates ensureCarConnected and the unbinding in onPause; subclasses return true to enable the
	 * service and NFC flow.
	 */
	protected boolean shouldUseNfc() {
		return false;
	}

	protected boolean shouldShowSnackbar() {
		return false;
	}

	protected boolean isAutoConnectEnabled() {
		return false;
	}

	protected boolean shouldBindService() {
		return false;
	}

	/**
	 * Passed to the snackbar methods; this default gives null, which makeSnackbar ignores here.
	 */
	protected ClientObjDataExtended getCurrentObj() {
		return null;
	}

	/**
	 * This and the empty hooks below are called from CarServiceConnection or the NFC paths;
	 * subclasses override only the ones they need.
	 */
	protected void onServiceStatus(boolean connected, boolean btEnabled) {

	}

	protected void onBtStateChanged(boolean btEnabled) {

	}

	protected void onServiceTrashData(int objId) {

	}

	protected void onCarDataReceived(BTCarControlServiceData currentObjData, ArrayList<BTCarControlServiceData> beaconData, boolean inRange) {

	}

	protected void onInputStateChanged(ObjInputStateData inputState) {

	}

	protected void onTagFound(String dataText) {

	}

	protected void onCarStatusChanged(boolean enabled) {

	}

	protected void onServiceAlert(int errorCode) {

	}

	protected void onTapThreshold(int objId) {

	}

	protected void onPresenceConfirmed(int objId) {

	}

	protected void onHostUnregistered() {

	}

	/**
	 * Called when the service reports that beacon scanning is ready.
	 */
	public void onBtReady() {

	}

	public CarServiceConnection getCarConnection() {
		return carConnection;
	}

	/**
	 * Registers itself as the static event listener of BTCarControlService. Until onServiceReady
	 * delivers the service, beacon data and flags are kept in fields and replayed then.
	 */
	public class CarServiceConnection implements BTCarControlService.BleEventListener {
		/**
		 * Stored even while no service exists and replayed through setInputStateFlags in
		 * onServiceReady.
		 */
		public boolean carEnabled;

		public BTCarControlService service = null;
		/**
		 * Only the latest list sent before the service existed is kept; earlier ones are
		 * overwritten.
		 */
		private ArrayList<BTCarControlServiceData> pendingData = null;
		private ArrayList<String> pendingGroups = null;
		private boolean pendingFlag = false;
		/**
		 * Defaults to true and is replayed as the ranging flag. setAutoLock only stores it while
		 * no service exists, so a later onServiceReady replays the value last stored at that time.
		 */
		public boolean autoLock = true;
		/**
		 * Last headset audio state the service reported through onAudioState.
		 */
		private boolean headsetConnected = false;

		/**
		 * The listener is static, so only the most recently registered connection receives service
		 * events.
		 */
		public void register() {
			BTCarControlService.setEventListener(this);
		}

		public boolean isCarReady() {
			return service != null && service.isInRange();
		}

		/**
		 * With no service, the arguments are parked for onServiceReady rather than dropped.
		 */
		public void sendCarData(ArrayList<BTCarControlServiceData> beaconData, ArrayList<String> groups, boolean inRange) {
			if (service != null) {
				service.onBeaconListChanged(beaconData, groups, inRange);
			} else {
				pendingFlag = inRange;
				pendingData = beaconData;
				pendingGroups = groups;
				logger.info("service is null");
			}
		}

		public void setCarEnabled(boolean carEnabled) {
			if(service != null) {
				service.setInputStateFlags(carEnabled);
			}
			this.carEnabled = carEnabled;
		}

		public void setAutoLock(boolean enabled) {
			if (service != null) {
				service.setRangingEnabled(enabled);
			} else {
				autoLock = enabled;
			}
		}

		/**
		 * The parked beacon list is replayed before the flags, and pendingData is cleared so it is
		 * not sent twice. pendingGroups and pendingFlag are only read while pendingData is
		 * non-null. Counts restart for the new service.
		 */
		@Override
		public void onServiceReady(BTCarControlService service) {
			this.service = service;
			if (pendingData != null) {
				this.service.onBeaconListChanged(pendingData, pendingGroups, pendingFlag);
			}
			this.service.setInputStateFlags(carEnabled);
			this.service.setRangingEnabled(autoLock);
			pendingData = null;
			clearCounts();
		}

		@Override
		public void onBeaconsReady() {
			CarControlActivity.this.onBtReady();
		}

		/**
		 * The distance value is passed on as the errorCode argument of onServiceAlert.
		 */
		@Override
		public void onDistanceChanged(int distance) {
			CarControlActivity.this.onServiceAlert(distance);
		}

		public void onHostUnregistered() {
			CarControlActivity.this.onHostUnregistered();
		}

		@Override
		public void onNfcState(boolean enabled) {
			CarControlActivity.this.onCarStatusChanged(enabled);
		}

		/**
		 * true dismisses a shown snackbar; false shows it only if the subclass enables feedback.
		 */
		@Override
		public void onBluetoothState(boolean btEnabled) {
			updateSnackbarForObj(btEnabled, getCurrentObj());
		}

		/**
		 * Caches the audio state for isHeadsetConnected, then reports it as the connected flag
		 * with btEnabled fixed to true.
		 */
		@Override
		public void onAudioState(boolean audioEnabled) {
			headsetConnected = audioEnabled;
			CarControlActivity.this.onServiceStatus(audioEnabled, true);
		}

		@Override
		public void onConnected(boolean btEnabled) {
			CarControlActivity.this.onBtStateChanged(btEnabled);
		}

		@Override
		public void onBeaconsSeen(ArrayList<String> groups, ArrayList<Integer> seenBeacons) {
			updatePresence(groups, seenBeacons);
		}

		@Override
		public void onBeaconUpdate(BTCarControlServiceData beaconData, ArrayList<BTCarControlServiceData> listOfData, boolean isInRange) {
			CarControlActivity.this.onCarDataReceived(beaconData, listOfData, isInRange);
		}

		@Override
		public void onTrashData(int objId, String excessData) {
			CarControlActivity.this.onServiceTrashData(objId);
		}

		/**
		 * Each GATT result feeds the tap counter: a failure increments it, and a success resets
		 * it.
		 */
		@Override
		public void onGattConnectResult(int objId, boolean connected) {
			updateTapCount(objId, connected);
		}

		/**
		 * The events from here down to onErrorMessage are received but ignored, apart from
		 * onInputState, which is forwarded.
		 */
		@Override
		public void onOperationState(String s) {

		}

		@Override
		public void onRawData(String s) {

		}

		@Override
		public void onEncryptedData(String s) {

		}

		@Override
		public void onConnectFailed() {

		}

		@Override
		public void onInputState(ObjInputStateData inputState) {
			CarControlActivity.this.onInputStateChanged(inputState);
		}

		@Override
		public void onErrorMessage(String message) {

		}

		/**
		 * Clearing the static listener stops further callbacks. The service reference is dropped,
		 * but nothing here stops the service itself.
		 */
		public void disconnect() {
			logger.info("DestroyIfNoClient");
			BTCarControlService.setEventListener(null);
			if (service != null) {
				service = null;
			}
			pendingData = null;
		}

		/**
		 * False both when the device has no adapter and when it is switched off.
		 */
		public Boolean isBluetoothEnabled() {
			BluetoothAdapter adapter = BeaconScanner.getBluetoothAdapter(CarControlActivity.this);
			return adapter != null && adapter.isEnabled();
		}

		public boolean isObjActive(int objId) {
			return service != null && service.isBeaconRecent(objId);
		}

		public boolean isHeadsetConnected() {
			return headsetConnected;
		}

		public boolean isConnectedToCar() {
			return service != null && service.isGattConnected();
		}

		public boolean isObjInUse(int objId) {
			return service != null && service.isConnectedTo(objId);
		}

		public boolean isBtSupported() {
			return BeaconScanner.isBluetoothReady(CarControlActivity.this);
		}

		public ObjInputStateData getInputState(int objId) {
			return service != null ? service.getInputStateByObjId(objId) : null;
		}

		/**
		 * Looks up the state twice; it returns null when there is no service or no state for that
		 * id.
		 */
		public String getInputStateText(int objId) {
			return service != null && service.getInputStateByObjId(objId) != null ? service.getInputStateByObjId(objId).toShortString() : null;
		}

		/**
		 * Gives -1 when no service is attached.
		 */
		public double getDistance() {
			return service != null ? service.getLastDistance() : -1;
		}
	}

	/**
	 * A live connection is reused. Otherwise a fresh connection registers, stores the car-enabled
	 * flag from shouldBindService (parked because service is still null), and starts the service
	 * unless registration already delivered one; the service answers through onServiceReady.
	 */
	private void bindCarService() {
		if (carConnection == null || carConnection.service == null || carConnection.service.isStopped()) {
			carConnection = new CarServiceConnection();
			carConnection.register();
			carConnection.setCarEnabled(shouldBindService());
			if(carConnection.service == null) {
				ServiceStarter.startServiceSafe(CarControlActivity.this, BTCarControlService.class, null, null);
			}
		}
	}

	/**
	 * Pending handler callbacks are removed before the connection is torn down so none run against
	 * a null connection.
	 */
	private void unbindCarService() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		if (carConnection != null) {
			carConnection.disconnect();
			carConnection = null;
		}
	}

	/**
	 * Called from each LiveData observer and after login succeeds. It proceeds only once all three
	 * lists exist and the user is logged in. Objects are pushed to AppContext on every call, but
	 * loadData(true) runs only on the first success after a reset.
	 */
	private void tryCompleteStartup() {
		if (dataViewModel.getObjects().getValue() == null
			|| dataViewModel.getGroups().getValue() == null
			|| dataViewModel.getCompanies().getValue() == null
			|| !AppContext.getInstance().isLoggedIn()) {
			return;
		}

		ClientObjDataExtendedList handlerObjs = dataViewModel.getObjects().getValue();
		AppContext.getInstance().setObjects(handlerObjs);
		if (!dataReady) {
			dataReady = true;
			loadData(true);
		}
	}

	/**
	 * Parses the first record with the well-known TNF as NDEF text; it returns null when no record
	 * has that TNF.
	 */
	private String readNdefText(NdefMessage ndefMessage) {
		for (NdefRecord ndefRecord : ndefMessage.getRecords()) {
			if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN) {

				NdefText.NdefTextParser ndefTextParser = new NdefText.NdefTextParser(ndefRecord);
				NdefText ndefText = ndefTextParser.parse();

				return ndefText.getText();
			}
		}
		return null;
	}

	/**
	 * Each parcelable is cast to NdefMessage, and scanning stops at the first message whose text
	 * reads as non-null.
	 */
	private void handleNfcIntent(Intent intent) {
		logger.info("Discovered tag with intent: " + intent);

		Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMessages != null) {
			NdefMessage[] messages = new NdefMessage[rawMessages.length];
			for (int i = 0; i < rawMessages.length; i++) {
				messages[i] = (NdefMessage) rawMessages[i];
			}

			for (NdefMessage message : messages) {
				if(readNdefText(message) != null) {
					return;
				}
			}
		}
	}

	/**
	 * Each login field prefers the saved instance state and falls back to UserSettings; the
	 * password fallback is the stored encrypted value. Login is attempted only when the user name
	 * and password are both non-empty; otherwise the app's login activity is launched.
	 */
	private void restoreLoginState(Bundle savedInstanceState) {
		String companyName = savedInstanceState != null ? savedInstanceState.getString("STATE_COMPANY_NAME") : null;
		if (companyName == null) {
			companyName = UserSettings.Companion.getInstance().getCompanyName();
		}

		String userName = savedInstanceState != null ? savedInstanceState.getString("STATE_USER_NAME") : null;
		if (userName == null) {
			userName = UserSettings.Companion.getInstance().getUserName();
		}

		String password = savedInstanceState != null ? savedInstanceState.getString("STATE_PASSWORD") : null;
		if (password == null) {
			password = UserSettings.Companion.getInstance().getEncryptedPassword();
		}

		String foreignCompanyName = savedInstanceState != null ? savedInstanceState.getString("STATE_FOREIGN_COMPANY_NAME") : null;
		if (foreignCompanyName == null) {
			foreignCompanyName = UserSettings.Companion.getInstance().getForeignCompanyName();
		}

		String foreignUserName = savedInstanceState != null ? savedInstanceState.getString("STATE_FOREIGN_USER_NAME") : null;
		if (foreignUserName == null) {
			foreignUserName = UserSettings.Companion.getInstance().getForeignUserName();
		}

		if (userName != null && !userName.equals("") && password != null && !password.equals("")) {
			final Activity self = this;
			// The same operation key is used to hide the indicator in both callbacks, keeping show
			// and hide paired.
			showLoading("OBJ_DATA_SOURCE_INITIALIZATION_OPERATION");
			AppContext.getInstance().login(
				new LoginModel(companyName, userName, password, foreignCompanyName, foreignUserName, ObjSharingType.getAllMask(), Locale.getDefault().getLanguage()),
				(AppContext.AppHost) getApplication(),
				new AppContext.LoginCallback() {

					@Override
					public void onLoginSucceeded(ComboStartupParams comboStartupParams, boolean isCached) {
						// Skips UI work when the login answers after the activity has begun
						// finishing.
						if (isFinishing()) {
							return;
						}

						hideLoading("OBJ_DATA_SOURCE_INITIALIZATION_OPERATION");
						tryCompleteStartup();
					}

					@Override
					public void onLoginFailed(LoginResult loginResult, int status, Exception exception) {
						if (isFinishing()) {
							return;
						}

						hideLoading("OBJ_DATA_SOURCE_INITIALIZATION_OPERATION");
						DialogUtils.showTitledDialog(self, status, R.string.loginErrorTitle, R.string.loginErrorMessage, null);
					}

					@Override
					public boolean onUserDataReceived(ClientUserData userData) {
						return true;
					}
				});
		} else {
			BaseLoginActivity.startLoginActivityForResult(this, ((AppContext.AppHost) getApplication()).getLoginActivity());
		}
	}

	/**
	 * Example: an object seen at distance 3 on five scans in a row calls onPresenceConfirmed on
	 * the fifth. A sighting at 10 or more removes its entry, so counting restarts from 1.
	 */
	protected void updatePresence(ArrayList<String> groups, ArrayList<Integer> seenBeacons) {
		// an object is confirmed after it has been seen within range the given number of times
		for (int objId : seenBeacons) {
			// looking only for obj in the car range
			if (AppContext.getInstance().getObjectInfo(objId).distance < presenceDistanceLimit) {
				if (!presenceCounts.containsKey(objId)) {
					presenceCounts.put(objId, 1);
				} else {
					presenceCounts.put(objId, presenceCounts.get(objId) + 1);
				}

				if (presenceCounts.get(objId) == presenceCountLimit) {
					onPresenceConfirmed(objId);
				}
			} else {
				presenceCounts.remove(objId);
			}
		}
	}

	/**
	 * Resets the text without showing the snackbar.
	 */
	protected void refreshObjSnackbar(ClientObjDataExtended currentObj) {
		makeSnackbar(currentObj);
	}

	/**
	 * All three observers end in tryCompleteStartup, so whichever list arrives last triggers
	 * startup. Companies and groups are copied into AppContext only when logged in. A tag carried
	 * by the launch intent is reported to onTagFound.
	 */
	@Override
	protected void setupContent(Bundle savedInstanceState) {
		dataViewModel = new MonitorViewModel();

		dataViewModel.getObjects().observe(this, new Observer<ClientObjDataExtendedList>() {
			@Override
			public void onChanged(@Nullable final ClientObjDataExtendedList clientObjDataExtendedList) {
				tryCompleteStartup();
			}
		});
		dataViewModel.getCompanies().observe(this, new Observer<ClientSimpleCompanyDataList>() {
			@Override
			public void onChanged(@Nullable final ClientSimpleCompanyDataList clientSimpleCompanyDataList) {
				if (AppContext.getInstance().isLoggedIn()) {
					AppContext.getInstance().setCompanies(clientSimpleCompanyDataList);
				}

				tryCompleteStartup();
			}
		});
		dataViewModel.getGroups().observe(this, new Observer<ClientSimpleGroupDataList>() {
			@Override
			public void onChanged(@Nullable final ClientSimpleGroupDataList clientSimpleGroupDataList) {
				if (AppContext.getInstance().isLoggedIn()) {
					AppContext.getInstance().setGroups(clientSimpleGroupDataList);
				}

				tryCompleteStartup();
			}
		});

		if (NfcHelper.readTagFromIntent(getIntent(), this)) {
			logger.info("New tag found on onCreateInner: " + NfcHelper.getTagId());
			onTagFound(NfcHelper.getTagId());
		}
	}

	/**
	 * Example: failures of 1, 2, then 3 in a row call onTapThreshold on the third. Any success
	 * removes the entry, so the next failure counts from 1.
	 */
	protected void updateTapCount(int objId, boolean connected) {
		if (!connected) {
			if (!tapCounts.containsKey(objId)) {
				tapCounts.put(objId, 1);
			} else {
				tapCounts.put(objId, tapCounts.get(objId) + 1);
			}

			if (tapCounts.get(objId) == tapCountLimit) {
				onTapThreshold(objId);
			}
		} else {
			tapCounts.remove(objId);
		}
	}

	/**
	 * The snackbar is anchored to the progress layout when there is one, otherwise to the content
	 * view, and stays until dismissed. It must exist before updateSnackbarForObj or the delayed
	 * check in ensureCarConnected use it.
	 */
	@Override
	protected void onContentReady(Bundle savedInstanceState) {
		super.onContentReady(savedInstanceState);
		snackbar = Snackbar.make(getProgressLayout() != null ? getProgressLayout() : getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.snackbarMessage), Snackbar.LENGTH_INDEFINITE);
		positionSnackbar();

		if (!AppContext.getInstance().isLoggedIn()) {
			restoreLoginState(savedInstanceState);
		}
	}

	public interface ReadyCallback {

		void run();
	}

	/**
	 * Re-checks every 500 ms until data is ready or the activity is finishing; there is no retry
	 * limit.
	 */
	protected void runWhenDataReady(final ReadyCallback callback) {
		if (isFinishing()) {
			return;
		}

		if (!isDataReady()) {
			DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {

				@Override
				public void delayedMethodToCall() {
					runWhenDataReady(callback);
				}
			}, 500);
		} else {
			callback.run();
		}
	}

	/**
	 * Ignores currentObj here and returns the single shared instance, so callers always act on the
	 * same snackbar.
	 */
	protected Snackbar makeSnackbar(ClientObjDataExtended currentObj) {
		String text = getString(R.string.snackbarMessage);
		return snackbar.setText(text);
	}

	/**
	 * Assumes the view's layout params are FrameLayout.LayoutParams and places the snackbar at the
	 * top, below the action bar.
	 */
	protected void positionSnackbar() {
		View snackbarView = snackbar.getView();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
		params.topMargin = getSnackbarTopMargin();
		params.gravity = Gravity.TOP;
		snackbarView.setLayoutParams(params);
	}

	/**
	 * The service is bound at once, while the Bluetooth check runs 500 ms later. A missing adapter
	 * shows the action snackbar when feedback is enabled; otherwise a shown snackbar is dismissed.
	 */
	protected void ensureCarConnected(final ClientObjDataExtended currentObj) {
		if (!shouldUseNfc()) {

			return;
		}

		final boolean autoConnect = isAutoConnectEnabled();
		final boolean enableActionFeedback = shouldShowSnackbar();

		DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
			@Override
			public void delayedMethodToCall() {
				if (!isFinishing()) {
					BluetoothAdapter btAdapter = BeaconScanner.checkBluetoothAdapter(CarControlActivity.this, autoConnect, false);
					if (btAdapter == null && enableActionFeedback) {
						showActionSnackbar(currentObj);
					} else if (snackbar.isShown()) {
						snackbar.dismiss();
					}
				}
			}
		}, 500);

		bindCarService();
	}

	protected ClientSimpleCompanyDataList getCompanyList() {
		return dataViewModel.getCompanies().getValue();
	}

	protected ClientSimpleCompanyData getCompanyDataAt(int companyId) {
		return getCompanyList().getCompanyData(companyId);
	}

	protected ClientSimpleGroupDataList getGroupList() {
		return dataViewModel.getGroups().getValue();
	}

	@Override
	public void onDataInvalidated() {
		dataReady = false;
	}

	/**
	 * The first entry is the all-groups label, followed by each distinct group name in object
	 * order.
	 */
	protected ArrayList<String> getGroupNames() {
		ArrayList<String> result = new ArrayList<>();
		result.add(getString(R.string.allGroupsLabel));

		ClientObjDataExtendedList objDataList = getObjList();
		for (ClientObjData objData : objDataList) {
			if (result.contains(objData.GroupName)) {
				continue;
			}
			result.add(objData.GroupName);
		}

		return result;
	}


	protected ClientObjDataExtended getObjAt(int objId) {
		return getObjList().getObj(objId);
	}

	/**
	 * The all-groups label returns the full object list, whatever list was passed; any other name
	 * keeps exact matches from the given list.
	 */
	protected ArrayList<ClientObjDataExtended> filterObjsByGroup(ArrayList<ClientObjDataExtended> list, String groupName) {
		if (groupName.equals(getString(R.string.allGroupsLabel))) {
			return getObjList();
		}

		ArrayList<ClientObjDataExtended> filtered = new ArrayList<>();
		for (ClientObjData obj : list) {
			if (obj.GroupName.equals(groupName)) {
				filtered.add((ClientObjDataExtended) obj);
			}
		}
		return filtered;
	}

	protected ClientObjDataExtendedList getObjList() {
		return dataViewModel.getObjects().getValue();
	}

	/**
	 * Action bar height from the theme plus 20 pixels, so the snackbar sits just below the bar.
	 */
	protected int getSnackbarTopMargin() {
		return ResourceUtils.getThemeDimensionPixelSize(this, android.R.attr.actionBarSize) + 20;
	}

	/**
	 * Throws before the data is ready. It skips items for which isAnyItem is true and the None
	 * type, and returns each remaining sharing type once, in first-seen order.
	 */
	protected ArrayList<ObjSharingType> getSharingTypes() {
		if (!isDataReady()) {
			throw new RuntimeException("Combo data is not ready yet. ObjData must be loaded before!");
		}

		ArrayList<ObjSharingType> result = new ArrayList<>();

		ClientObjDataExtendedList objDataList = getObjList();
		for (ClientObjData objData : objDataList) {
			if (objData.isAnyItem()) {
				continue;
			}
			if (result.contains(ObjSharingType.fromInteger(objData.ObjSharingType)) || objData.ObjSharingType == ObjSharingType.None.getValue()) {
				continue;
			}

			result.add(ObjSharingType.fromInteger(objData.ObjSharingType));
		}

		return result;
	}

	protected boolean isDataReady() {
		return dataReady;
	}

	protected abstract void loadData(boolean useCache);

	/**
	 * For the first checked request code, a RESULT_OK result reloads data using the cached-login
	 * flag from the result, which defaults to false. The second records in default preferences
	 * that the Bluetooth question was asked and clears BeaconScanner's prompt flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 16000 && resultCode == RESULT_OK) {
			loadData(data.getBooleanExtra("LOGIN_FROM_CACHE_RESULT_KEY", false));
		} else if (requestCode == 77) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("USER_ALREADY_ASKED_FOR_ENABLING_BT", true);
			editor.apply();
			BeaconScanner.btEnablePrompted = false;
		}
	}

	/**
	 * Foreground dispatch uses a SINGLE_TOP intent, so tags seen while this activity is on top
	 * arrive here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		handleNfcIntent(intent);

		if (NfcHelper.readTagFromIntent(intent, this)) {
			logger.info("New tag found: " + NfcHelper.getTagId());
			onTagFound(NfcHelper.getTagId());
		}
	}

	/**
	 * The service is unbound only in NFC mode, and foreground dispatch is turned off before
	 * super.onPause.
	 */
	@Override
	protected void onPause() {
		if (shouldUseNfc()) {
			unbindCarService();
		}

		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
	}

	/**
	 * The adapter, pending intent and filters are built once and cached. A device without NFC
	 * returns early, so dispatch is never enabled. The filter accepts NDEF messages of type
	 * text/plain with an empty tech list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ensureCarConnected(getCurrentObj());

		NfcHelper.onAdapterReady(NfcAdapter.getDefaultAdapter(this));

		if (nfcAdapter == null) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (nfcAdapter == null) {
				return;
			}

			Intent nfcIntent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			nfcPendingIntent = PendingIntent.getActivity(this, 0, nfcIntent, 0);
			IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			try {
				tagDetected.addDataType("text/plain");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException(e);
			}

			nfcIntentFilters = new IntentFilter[] { tagDetected };
		}

		nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, new String[][] {});
	}

	/**
	 * Writes the login model under the same keys restoreLoginState reads, so a recreated activity
	 * can log in again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		if (AppContext.getInstance().isLoggedIn()) {
			savedInstanceState.putString("STATE_COMPANY_NAME", AppContext.getInstance().getLoginModel().CompanyString);
			savedInstanceState.putString("STATE_USER_NAME", AppContext.getInstance().getLoginModel().UserString);
			savedInstanceState.putString("STATE_PASSWORD", AppContext.getInstance().getLoginModel().Password);
			savedInstanceState.putString("STATE_FOREIGN_COMPANY_NAME", AppContext.getInstance().getLoginModel().ForeignCompanyName);
			savedInstanceState.putString("STATE_FOREIGN_USER_NAME", AppContext.getInstance().getLoginModel().ForeignUserName);
		}

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Does nothing once finishing. A ready state hides the snackbar; otherwise it is shown only
	 * when the subclass enables feedback.
	 */
	protected void updateSnackbarForObj(final boolean isReady, final ClientObjDataExtended currentObj) {
		if (isFinishing()) {
			return;
		}

		if (isReady) {
			if (snackbar.isShown()) {
				snackbar.dismiss();
			}
		} else if (shouldShowSnackbar()) {
			showActionSnackbar(currentObj);
		}
	}

	protected void clearCounts() {
		tapCounts.clear();
		presenceCounts.clear();
	}
}
