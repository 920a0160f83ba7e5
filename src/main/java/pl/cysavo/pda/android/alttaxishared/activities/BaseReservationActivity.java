/*
 * Runs the reservation screen for one base, hotel or office object. The user picks a start and
 * stop time, a guest count and a payment option, and the screen then loads the objects that can be
 * reserved in that window. setupContent restores state and wires the views. onSelneRiaDataReady
 * then resolves baseObj and fills in default times, and either builds payment radio buttons
 * (checking one triggers the load) or loads the objects directly. Every time change goes through
 * adjustStartTime/adjustStopTime, which keep slot steps and min/max durations, and then reloads
 * the list. Picking an object leads to a slot picker, a description screen or the confirmation
 * screen. Those results come back in onActivityResult. Most listeners read baseObj, which is only
 * set once onSelneRiaDataReady has run.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDateTime;

import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.TooltipHelper;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.prefs.AppPreferences;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.StringListAdapter;
import app.ui.list2.UndoableListAdapter.ItemListener;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FragmentTransactions;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.AvailableSlotData;
import pl.cysavo.pda.android.alttaxishared.data.BuyerDataTypes;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.GetReservableObjsResponse;
import pl.cysavo.pda.android.alttaxishared.data.ObjsReservabilityData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.fragments.ReservableObjElementHorizontalRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.fragments.ReservableObjElementRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.fragments.SlotPickerFragment;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.view.LockableScrollView;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.DateRange;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

/**
 * Handles clicks on the four date/time fields itself through onClick. It reloads objects when a
 * payment view reports a new payment.
 */
public class BaseReservationActivity extends SlotSelectionActivity implements View.OnClickListener, PaymentSelectionView.OnSelectedPaymentDataChangedListener {
	
	private ObjImageView objImage;
	private TextView objNameText, objAddressText, objTypeText, availabilityText, noteText;
	private ImageButton expandButton, paymentInfoButton;
	private LinearLayout noteContainer, servicemanRow, sharingRow;
	private LinearLayout startTimeColumn, stopTimeColumn;
	private Switch extendSwitch;
	private ViewGroup paymentContainer, reservationContainer;
	private RadioGroup paymentRadioGroup;
	private ProgressLayout progressLayout;
	private Spinner guestsSpinner;
	private ReservableObjElementRecyclerFragment reservableListFragment;
	private ReservableObjElementHorizontalRecyclerFragment horizontalListFragment;
	private LockableScrollView scrollView;
	/**
	 * baseObj is looked up from the intent's base id and describes the place being booked.
	 * selectedObj is the object picked from a list; it is kept across recreation and can override
	 * the start and stop dates through getStartDate/getStopDate.
	 */
	private ClientObjDataExtended baseObj, selectedObj;
	private TextView paymentLabel;
	private ClientPaymentDataList paymentData;
	/**
	 * Equals MinPersons plus the spinner position. The value 0 means no guest count is sent with
	 * the object query.
	 */
	private int guestCount;
	/**
	 * Comes from the intent or the saved state and is passed unchanged to the confirmation screen.
	 */
	private String bookingCode;
	private TextInputLayout codeLayout;
	private TextInputEditText startDateEdit, startTimeEdit, stopDateEdit, stopTimeEdit, codeEdit;
	/**
	 * Raw user-chosen times, with seconds and millis cleared. Other code should read them through
	 * getStartDate/getStopDate, which may replace them with opening hours.
	 */
	private DateTime startTime, stopTime;
	
	/**
	 * Opens with no preset start time or code, so both are filled in later in onSelneRiaDataReady.
	 */
	public static void launchForBase(Activity activity, int requestCode, int baseId) {
		launchWithTimes(activity, requestCode, baseId, null, null);
	}
	
	/**
	 * Any argument may be null. setupContent reads the start time and code back from these extras
	 * only when there is no saved state, and the caller gets the outcome through requestCode.
	 */
	public static void launchWithTimes(Activity activity, int requestCode, int baseId, DateTime startTime, String code) {
		Intent intent = new Intent(activity, BaseReservationActivity.class);
		intent.putExtra(BASE_ID_DATA_KEY, baseId);
		intent.putExtra(START_TIME_DATA_KEY, startTime);
		intent.putExtra(CODE_DATA_KEY, code);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState);
		
		selectedObj = savedInstanceState != null ? (ClientObjDataExtended) savedInstanceState.getSerializable(SELECTED_OBJ_DATA_KEY) : null;
		// The seconds and millis are cleared so that the isEqual check in setStartTime matches
		// times that differ only below the minute; for example, 10:15:42.300 becomes 10:15:00.000.
		startTime = (DateTime) (savedInstanceState != null ? savedInstanceState.getSerializable(START_TIME_DATA_KEY) : getIntent().getSerializableExtra(START_TIME_DATA_KEY));
		if (startTime != null)
			startTime = startTime.withSecondOfMinute(0).withMillisOfSecond(0);
		stopTime = savedInstanceState != null ? (DateTime) savedInstanceState.getSerializable(STOP_TIME_DATA_KEY) : null;
		if (stopTime != null)
			stopTime = stopTime.withSecondOfMinute(0).withMillisOfSecond(0);
		// A fresh start uses 0 guests until the spinner reports a selection.
		guestCount = savedInstanceState != null ? savedInstanceState.getInt(NUMBER_OF_GUESTS_KEY) : 0;
		bookingCode = savedInstanceState != null ? savedInstanceState.getString(CODE_DATA_KEY) : getIntent().getStringExtra(CODE_DATA_KEY);
				
		setContentView(R.layout.activity_base_reservation);
		
		// The toolbar's navigation icon behaves like the back key.
		createDrawerToolbar(R.id.toolbar, R.string.base_reservation_title, -1, null, R.drawable.ic_back, false, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		scrollView = (LockableScrollView) findViewById(R.id.scroll_view);
		paymentContainer = (ViewGroup) findViewById(R.id.payment_container);
		paymentInfoButton = (ImageButton) findViewById(R.id.payment_info_button);
		// Shows the payment explanation as a tooltip anchored to the info button.
		paymentInfoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TooltipHelper.showTooltip(BaseReservationActivity.this, paymentInfoButton, getString(R.string.payment_info));
			}
		});
		paymentRadioGroup = (RadioGroup) findViewById(R.id.payment_radio_group);
		progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
		
		ViewGroup normalContainer = (ViewGroup) findViewById(R.id.obj_container);
		objImage = (ObjImageView) findViewById(R.id.obj_image);
		// Opens the cover-photo gallery of the base object in a staggered grid with 2 columns.
		objImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StaggeredGridActivity.launch(BaseReservationActivity.this, baseObj.ObjName, baseObj.ObjId, 
						ClientObjMediaData.MediaTypes.CoverPhoto, 2);
			}
		});
		paymentLabel = (TextView) findViewById(R.id.payment_label);
		objNameText = (TextView) findViewById(R.id.obj_name);
		objAddressText = (TextView) findViewById(R.id.obj_address);
		objTypeText = (TextView) findViewById(R.id.obj_type);
		availabilityText = (TextView) findViewById(R.id.availability_text);
        noteText = (TextView) findViewById(R.id.note_text);
        expandButton = (ImageButton) findViewById(R.id.expand_button);
        expandButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's tag records the state: "expanded" means the note is shown, and null
				// means it is hidden.
				if(expandButton.getTag() == "expanded") { // change to collapse
					expandButton.setTag(null);
					expandButton.setImageResource(R.drawable.ic_expand);
					noteText.setVisibility(View.GONE);
				} else { // change to expand
					expandButton.setTag("expanded");
					expandButton.setImageResource(R.drawable.ic_collapse);
					noteText.setVisibility(View.VISIBLE);
				} 	
			}
		});
		noteContainer = (LinearLayout) findViewById(R.id.note_container);
		servicemanRow = (LinearLayout) findViewById(R.id.serviceman_row);
		
        extendSwitch = (Switch) findViewById(R.id.extend_switch);
        // While checked, the start is pinned to the current moment and cannot be edited.
        // Unchecking hands the start back to adjustStartTime so it snaps to slot rules again.
        extendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				startDateEdit.setEnabled(!checked);
				startTimeEdit.setEnabled(!checked);
				
				if(checked) {
					// Passes false so that adjustStartTime does not move "now" forward to a slot
					// boundary.
					setStartTime(DateTime.now(), false);
					Interval timeInterval = new Interval(getStartDate(), getStopDate());
					// Minutes are converted with long arithmetic. For example, a max of 120
					// minutes with start 10:00 and stop 14:00 gives 14,400,000 ms > 7,200,000 ms,
					// so the stop is clamped to 12:00 through adjustment.
					if (baseObj.ReservationMaxDuration > 0 && timeInterval.toDurationMillis() > baseObj.ReservationMaxDuration * 60L * 1000L) // limit to max
						setStopTime(getStartDate().plusMinutes(baseObj.ReservationMaxDuration), true);
				} else {
					// Adjusts here and stores with false, so the time passes through
					// adjustStartTime only once.
					setStartTime(adjustStartTime(getStartDate(), baseObj), false);
				}
			}
		});
        
        sharingRow = (LinearLayout) findViewById(R.id.sharing_row);
        startTimeColumn = (LinearLayout) findViewById(R.id.start_time_column);
        stopTimeColumn = (LinearLayout) findViewById(R.id.stop_time_column);
        
		startDateEdit = (TextInputEditText) findViewById(R.id.start_date_edit);
		startDateEdit.setOnClickListener(this);
        startTimeEdit = (TextInputEditText) findViewById(R.id.start_time_edit);
        startTimeEdit.setOnClickListener(this);
        stopDateEdit = (TextInputEditText) findViewById(R.id.stop_date_edit);
        stopDateEdit.setOnClickListener(this);
        stopTimeEdit = (TextInputEditText) findViewById(R.id.stop_time_edit);
        stopTimeEdit.setOnClickListener(this);
        codeLayout = (TextInputLayout) findViewById(R.id.code_layout);
        codeEdit = (TextInputEditText) findViewById(R.id.code_edit);
        
        reservationContainer = (ViewGroup) findViewById(R.id.guests_container);
        guestsSpinner = (Spinner) findViewById(R.id.guests_spinner);
        // The spinner position is mapped to a guest count that starts at MinPersons; with
        // MinPersons 2, position 1 means 3 guests. Each change reloads the reservable objects with
        // the current payment and buyer type.
        guestsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				guestCount = baseObj.MinPersons + position;
				loadReservableObjects(getSelectedPayment(), getSelectedBuyerType());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        
        reservableListFragment = ((ReservableObjElementRecyclerFragment) getSupportFragmentManager().findFragmentById(R.id.reservable_list_fragment));
        // The vertical list is display-only: no swapping or removing, and undo is disabled below.
        reservableListFragment.setEditable(false);
        reservableListFragment.setItemListener(new ItemListener<ClientObjDataExtended>() {
			
			@Override
			public void onItemSwapped(ClientObjDataExtended sourceItem, ClientObjDataExtended targetItem) {
				// not supported
			}
			
			@Override
			public void onItemRemoved(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended removedItem, int removingPosition) {
				// not supported
				
			}
			
			@Override
			public void onItemClick(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended clickedItem, int clickPosition) {
				// Only objects that support multiple images open the gallery; other taps do
				// nothing here.
				if (clickedItem.supportsMultiImages()) {
		        	StaggeredGridActivity.launch(BaseReservationActivity.this, clickedItem.ObjName, clickedItem.ObjId, 
		        			ClientObjMediaData.MediaTypes.CoverPhoto, 2);
		        }
			}
			
			@Override
			public boolean isUndoEnabled() {
				return false;
			}
			
			@Override
			public void onSelectionChanged(UndoableViewHolder<ClientObjDataExtended> holder, final ClientObjDataExtended oldSelectedItem, final ClientObjDataExtended newSelectedItem) {
				// The item handed in as oldSelectedItem is the one acted on, and null means there
				// is nothing to act on. Inputs must validate before anything else happens.
				if (oldSelectedItem == null)
					return;
				else if (validateInputs()) {
					// Stored before branching so that getStartDate/getStopDate and
					// onActivityResult see this object. If it extends to opening hours, its
					// opening hours become the effective dates.
					selectedObj = oldSelectedItem;
					// Selectable items go to confirmation, possibly after the opening-hours
					// prompt. Items with negative Priority show a fixed error dialog. Other
					// non-selectable items get a reservability check, but only if the payment
					// rules in canReserve pass.
					if (oldSelectedItem.isSelectable())
						confirmExtendToHours(oldSelectedItem);
					else if (oldSelectedItem.Priority < 0)
						DialogUtils.showTitledDialog(BaseReservationActivity.this, ErrorCodeHelper.getErrorStringId(-162), R.string.ok, R.string.dialog_title, null);
					else if (canReserve())
						checkReservability(oldSelectedItem);
				}
			}
		});
        
        horizontalListFragment = ((ReservableObjElementHorizontalRecyclerFragment) getSupportFragmentManager().findFragmentById(R.id.horizontal_list_fragment));
        // The horizontal list uses taps to toggle selection; its continue button then acts on
        // whichever item is marked selected.
        horizontalListFragment.setItemListener(new ItemListener<ClientObjDataExtended>() {
			
			@Override
			public void onItemSwapped(ClientObjDataExtended sourceItem, ClientObjDataExtended targetItem) {
				// not supported
			}
			
			@Override
			public void onItemRemoved(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended removedItem, int removingPosition) {
				// not supported
				
			}
			
			@Override
			public void onItemClick(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended clickedItem, int clickPosition) {
				// not supported
			}
			
			@Override
			public boolean isUndoEnabled() {
				return false;
			}
			
			@Override
			public void onSelectionChanged(UndoableViewHolder<ClientObjDataExtended> holder, final ClientObjDataExtended oldSelectedItem, final ClientObjDataExtended newSelectedItem) {
				if (oldSelectedItem == null)
					return;
				else {
					selectedObj = oldSelectedItem;
					
					// A non-selectable item must not stay selected. The marks are swapped back and
					// the list is refreshed, and then the server is asked for alternative slots
					// for that item.
					if (!oldSelectedItem.isSelectable()) { // restore the previous selection
						if (newSelectedItem != null) 
							newSelectedItem.setSelected(true);
						oldSelectedItem.setSelected(false);
						horizontalListFragment.refresh();
						
						if (canReserve())
							checkReservability(oldSelectedItem);
					} else {
						// Tapping the already selected item again opens its price list with
						// request code 207 and the Standard fare.
						if (oldSelectedItem == newSelectedItem)
							PriceListActivity.startForResult(BaseReservationActivity.this, 207, oldSelectedItem, ReservationData.FareKinds.Standard);
						else if (oldSelectedItem != null) {
							findViewById(R.id.continue_button).setEnabled(true);
						}
					}
				}
			}
		});
        
        Button continueButton = (Button) findViewById(R.id.continue_button);
        // Only the first selected item in the horizontal list is used. If none is selected, the
        // click does nothing.
        continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for (ClientObjDataExtended item : horizontalListFragment.getData()) {
					if (item.isSelected()) {
						proceedToConfirmation(item);
						break;
					}
				}
			}
		});
	}
	
	/**
	 * Payment rules are checked first. An object with a note goes to the description screen
	 * (request 303), whose OK result continues to confirmation in onActivityResult. Otherwise it
	 * goes straight to confirmation (request 301) with the effective dates.
	 */
	private void proceedToConfirmation(ClientObjDataExtended selObj) {
		if (!canReserve())
			return;
		else if (!TextUtils.isEmpty(selObj.ObjNote))
			BaseReservationDescriptionActivity.start(this, 303, selObj, baseObj);
		else
			BaseReservationConfirmationActivity.start(this, 301, selObj, baseObj, getStartDate(), getStopDate(), guestCount, 
					getBookingNote(), getSelectedPayment(), canSwitchPaymentType(), bookingCode);
	}
	
	/**
	 * Each payment radio's tag is a Triple of (payment data, buyer type, switchable flag). This
	 * method reads the flag, which is TRUE only for the extra corporate option added when both
	 * private and corporate are offered.
	 */
	private boolean canSwitchPaymentType() {
		if (paymentContainer.getVisibility() == View.VISIBLE)
			return (Boolean) ((Triple) getCheckedPaymentRadio().getTag()).getRight();
		return false;
	} 
	
	/**
	 * A reservation is blocked in two cases, each with a dialog explaining why. The first is when
	 * no payment is chosen, this object requires payment selection and the user is not a
	 * serviceman. The second is when the option's flag is set and the loaded payment data has
	 * neither a private card nor a virtual non-service card.
	 */
	private boolean canReserve() {
		if (getSelectedPayment() == null && SelneRiaApplication.getInstance().supportsPaymentSelectionBeforeObj(baseObj.ObjId) && 
				!AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman) { // no payment card selected and payment required
				// Personal and company buyers get the card-required confirm dialog. Other buyer
				// types, or no buyer type, get a plain "payment method required" message.
				if (getSelectedBuyerType() == BuyerDataTypes.Personal || getSelectedBuyerType() == BuyerDataTypes.Company)
					showConfirmDialog(true, R.string.payment_card_required, null);
				else
					DialogUtils.showTitledDialogWithButton(this, getString(R.string.payment_method_required), getString(R.string.ok), getString(R.string.dialog_title), null);
				return false;
		} else if (isVirtualCardSelected() && paymentData != null && paymentData.getPrivateCard() == null &&
				paymentData.getVirtualNonServiceCard() == null) {
			showConfirmDialog(true, R.string.payment_card_required, null);
			return false;
		} else
			return true;
	}
	
	/**
	 * Asks the server which slots are available for this object around the effective dates. The
	 * named loading key pairs showLoading with the hideLoading in onFinished, so overlapping
	 * requests do not hide each other's spinner.
	 */
	private void checkReservability(final ClientObjDataExtended selObj) {
		showLoading("checkObjReservability_action");
		
		SelneRiaEngine.checkObjsReservability(selObj.ObjId, getStartDate(), getStopDate(), getSelectedPayment() != null ? getSelectedPayment().PaymentId : null,
				new RequestEngine.Callback<ObjsReservabilityData>() {

			@Override
			public void onFinished() {
				hideLoading("checkObjReservability_action");
			}

			@Override
			public void onError(int code) {
				ErrorCodeHelper.showError(BaseReservationActivity.this, code);
			}

			@Override
			public void onSuccess(ObjsReservabilityData result) {
				// The response can arrive after the screen has started finishing, so no dialog is
				// shown then.
				if (isFinishing())
					return;
				
				// With no suggested slots there is nothing to pick from, so only a toast is shown.
				// Otherwise a slot picker opens, and its choice comes back through onSlotSelected.
				if (result.SuggestedReservationSlots == null || result.SuggestedReservationSlots.size() == 0)
					Toast.makeText(BaseReservationActivity.this, R.string.no_available_slots, Toast.LENGTH_LONG).show();
				else {
					SlotPickerFragment fragment = new SlotPickerFragment();
					fragment.setSlots(BaseReservationActivity.this, selObj, result.getAvailableSlots());
					fragment.show(getSupportFragmentManager(), "AvailableSlotDialogFragment_addReservation");
				}
			}
		});
	}
	
	/**
	 * Returns the middle element of the checked radio's tag. It returns null whenever the payment
	 * section is hidden, which is the case for servicemen and for objects without payment
	 * selection.
	 */
	private BuyerDataTypes getSelectedBuyerType() {
		if (paymentContainer.getVisibility() == View.VISIBLE) 
			return (BuyerDataTypes) ((Triple) getCheckedPaymentRadio().getTag()).getMiddle();
		else
			return null;
	}
	
	/**
	 * Reads the same Triple flag as canSwitchPaymentType.
	 */
	private boolean isVirtualCardSelected() {
		if (paymentContainer.getVisibility() == View.VISIBLE) 
			return (Boolean) ((Triple) getCheckedPaymentRadio().getTag()).getRight();
		else
			return false;
	}
	
	/**
	 * Returns the left element of the checked radio's tag. For the private option it can be null
	 * when the user has no private card.
	 */
	private ClientPaymentData getSelectedPayment() {
		if (paymentContainer.getVisibility() == View.VISIBLE)
			return (ClientPaymentData) ((Triple) getCheckedPaymentRadio().getTag()).getLeft();
		else
			return null;
	}
	
	/**
	 * Scans the radio group in order and returns the first checked button, or null if none is
	 * checked.
	 */
	private RadioButton getCheckedPaymentRadio() {
		for (int i = 0; i < paymentRadioGroup.getChildCount(); i++) {
			RadioButton button = (RadioButton) paymentRadioGroup.getChildAt(i);
			if (button.isChecked())
				return button;
		}
		return null;
	}
	
	private void loadReservableObjects(ClientPaymentData paymentData, BuyerDataTypes buyerType) {
		// Does nothing until both effective dates exist, because listeners can fire before
		// onSelneRiaDataReady has set the defaults.
		if (getStartDate() == null || getStopDate() == null)
			return;

		showProgress();
		
		// The query range uses the raw start/stop fields rather than getStartDate/getStopDate. The
		// guest count and payment id are sent as null when they are absent or zero.
		DateRange range = new DateRange(startTime, stopTime); 
		SelneRiaEngine.getReservableObjs(range, baseObj.ObjBasePointId, baseObj.ObjSharingType, 
				true, guestCount > 0 ? guestCount : null, paymentData != null ? paymentData.PaymentId : null, 
				buyerType, new RequestEngine.Callback<GetReservableObjsResponse>() {

			@Override
			public void onFinished() {
				hideProgress();
			}

			@Override
			public void onError(int code) {
				// A failed load offers a dialog whose positive button closes the screen with
				// RESULT_CANCELED. The negative button leaves it open.
				ErrorCodeHelper.showErrorDialog(BaseReservationActivity.this, code, new DialogUtils.DialogListener() {
					
					@Override
					public void onPositive() {
						setResult(RESULT_CANCELED);
						supportFinishAfterTransition();
					}
					
					@Override
					public void onNegative() {
					}
				});
			}

			@Override
			public void onSuccess(GetReservableObjsResponse result) {
				// Reservable objects come first, followed by non-reservable ones. The selectable
				// flag on each object tells the list listeners which branch to take when it is
				// picked.
				List<ClientObjDataExtended> objs = new ArrayList<ClientObjDataExtended>();
				for (ClientObjData obj : result.ReservableObjs) {
					ClientObjDataExtended objData = new ClientObjDataExtended(obj, false);
					objData.setSelectable(true);
					objs.add(objData);
				}
				
				for (ClientObjData obj : result.NonReservableObjs) {
					ClientObjDataExtended objData = new ClientObjDataExtended(obj, false);
					objData.setSelectable(false);
					objs.add(objData);
				}
				// Both fragments receive the same list, but onSelneRiaDataReady has already
				// removed one of them from the layout.
				reservableListFragment.setData(objs);
				horizontalListFragment.setData(objs);
				
				// The "no reservable objects" text appears only when both lists from the response
				// are empty.
				availabilityText.setVisibility(objs.size() > 0 ? View.GONE : View.VISIBLE);
			}
			
		});
	}
	
	/**
	 * Fetches the user's payment data and turns it into radio options. labels and tags are
	 * parallel lists, and index i of one describes index i of the other. For example, when
	 * corporate and private are both supported and a virtual corporate card exists, three options
	 * result: corporate, private and corporate-switchable.
	 */
	private void loadPaymentData() {
		showLoading("payment_data_action");
		
		SelneRiaEngine.getPaymentData(new RequestEngine.Callback<ClientPaymentDataList>() {

			@Override
			public void onFinished() {
				hideLoading("payment_data_action");
			}
			
			@Override
			public void onSuccess(ClientPaymentDataList result) {
				if (isFinishing())
					return;
				
				paymentData = result;
				
				List<String> labels = new ArrayList<String>();
				List<Object> tags = new ArrayList<Object>();
				boolean addedCorporate = false;
				
				if (SelneRiaApplication.getInstance().supportsCorporateRentForObj(baseObj.ObjId) && result.getVirtualCorporateCard() != null) {
					labels.add(getString(R.string.payment_corporate));
					// Inserts at index 0. Because nothing has been added yet, this keeps tags
					// aligned with labels.
					tags.add(0, new ImmutableTriple<>(result.getVirtualCorporateCard(), BuyerDataTypes.Corporate, Boolean.FALSE));
					addedCorporate = true;
				}
				
				boolean addedPrivate = false;
				if (SelneRiaApplication.getInstance().supportsPrivateRentForObj(baseObj.ObjId)) {
					labels.add(getString(R.string.payment_private));
					// The private option is added even when getPrivateCard() returns null;
					// canReserve deals with that case later.
					tags.add(new ImmutableTriple<>(result.getPrivateCard(), BuyerDataTypes.Personal, Boolean.FALSE));
					addedPrivate = true;
				}
				
				if (addedPrivate && addedCorporate) {
					labels.add(getString(R.string.payment_corporate_switchable));
					tags.add(new ImmutableTriple<>(result.getVirtualCorporateCard(), BuyerDataTypes.Corporate, Boolean.TRUE));
				}
				
				// If the object requires choosing a payment first and no option applies, the
				// screen cannot proceed, so the dialog closes it.
				if (labels.size() == 0 && SelneRiaApplication.getInstance().supportsPaymentSelectionBeforeObj(baseObj.ObjId)) {
					DialogUtils.showTitledDialog(BaseReservationActivity.this, R.string.no_payment_methods, R.string.ok, R.string.dialog_title, new DialogUtils.DialogListener() {
						
						@Override
						public void onPositive() {
							supportFinishAfterTransition();
						}
						
						@Override
						public void onNegative() {
						}
					});
					return;
				}

				if (labels.size() > 0) {
					paymentContainer.setVisibility(View.VISIBLE);
					// Clears the old buttons because this method runs again after request 203
					// returns OK. Without this, options would be duplicated.
					paymentRadioGroup.removeAllViews();
					
					for (int i = 0; i < labels.size(); i++) {
						final RadioButton button = new RadioButton(BaseReservationActivity.this);
						button.setText(labels.get(i));
						button.setTag(tags.get(i));
						// Attached before setChecked below, so checking the default button
						// immediately runs this listener and loads the objects.
						button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									// The label is remembered so that a later rebuild of the group
									// can re-check the same option by its text.
									selectedPaymentLabel = button.getText().toString();
									
									Triple tag = (Triple) ((RadioButton) buttonView).getTag();
									// For company payments, non-servicemen must enter a code, and
									// the hint depends on the switchable flag. Servicemen see the
									// serviceman row instead. The extend switch is turned off and
									// the start fields are editable again.
									if (tag.getLeft() != null && ((ClientPaymentData) tag.getLeft()).isCompany()) {
										codeLayout.setVisibility(AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman ? View.GONE : View.VISIBLE);
										codeLayout.setHint(getString(((Boolean) tag.getRight()) ? R.string.code_hint_switchable : R.string.code_hint));
										servicemanRow.setVisibility(AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
										startDateEdit.setEnabled(true);
										startTimeEdit.setEnabled(true);
										extendSwitch.setChecked(false);
									} else {
										codeLayout.setVisibility(View.GONE);
										// For other payments the code field is hidden. The
										// serviceman row shows for servicemen, or when private
										// rent is allowed and the base has sharing time
										// restrictions.
										servicemanRow.setVisibility(AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman || 
												(SelneRiaApplication.getInstance().supportsPrivateRentForObj(baseObj.ObjId) && baseObj.hasSharingTimeRestrictions()) ?
												View.VISIBLE : View.GONE);
									}
									
									loadReservableObjects((ClientPaymentData) tag.getLeft(), (BuyerDataTypes) tag.getMiddle());
								}
							}
						});
						button.setPadding((int) DisplayUtils.dpToPx(8, BaseReservationActivity.this), button.getPaddingTop(), 
								button.getPaddingRight(), button.getPaddingBottom());
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
							    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.topMargin = (int) DisplayUtils.dpToPx(6, BaseReservationActivity.this);
						paymentRadioGroup.addView(button, i, params);
						
						// On the first build the first option is checked. On later builds only the
						// option whose label matches the remembered one is checked; if none
						// matches, nothing is checked and no load is triggered.
						if (selectedPaymentLabel == null) {
							if (i==0)
								button.setChecked(true);
						} else if (selectedPaymentLabel.equals(labels.get(i)))
							button.setChecked(true);
					}
					paymentLabel.setVisibility(View.VISIBLE);
					paymentInfoButton.setVisibility(paymentRadioGroup.getChildCount() < 1 ? View.GONE : View.VISIBLE);
				} else {
					// Reached when no option was built and this object does not require payment
					// selection first.
					paymentLabel.setVisibility(View.VISIBLE);
					paymentContainer.setVisibility(View.VISIBLE);
					loadReservableObjects(getSelectedPayment(), getSelectedBuyerType());
				}
			}

			@Override
			public void onError(int code) {
				if (isFinishing())
					return;
				
				// Errors only show a message; the screen stays open with no payment options.
				showMessage(code);
			}
		});
	}
	
	/**
	 * These keys serve both as intent extras and as saved-state keys. Start time and code are read
	 * from either source in setupContent.
	 */
	public static final String BASE_ID_DATA_KEY = "BASE_ID_DATA_KEY";
    public static final String SELECTED_OBJ_DATA_KEY = "SELECTED_OBJ_DATA_KEY";
    public static final String START_TIME_DATA_KEY = "START_TIME_DATA_KEY";
    public static final String STOP_TIME_DATA_KEY = "STOP_TIME_DATA_KEY";
    public static final String NUMBER_OF_GUESTS_KEY = "NUMBER_OF_GUESTS_KEY";
    public static final String CODE_DATA_KEY = "CODE_DATA_KEY";
    
    private String selectedPaymentLabel = null;
    
    /**
     * Builds a time in the device's default zone from a 1-based month and clears seconds and
     * millis.
     */
    private DateTime buildDateTime(int year, int month, int day, int hour, int minute) {
    	DateTimeZone zone = DateTimeZone.forID(DateTimeZone.getDefault().getID());
    	LocalDateTime partialDateTime = new LocalDateTime(zone).withYear(year).withMonthOfYear(month).withDayOfMonth(day).withHourOfDay(hour).withMinuteOfHour(minute).withSecondOfMinute(0).withMillisOfSecond(0);
    	
    	// A local time that does not exist because of a daylight-saving jump gets its hour
    	// replaced by 3 while keeping its minute. For example, in a zone that skips 02:00–03:00,
    	// picking 02:30 gives 03:30.
    	if (zone.isLocalDateTimeGap(partialDateTime)) // hour falls into a DST gap
    		partialDateTime = partialDateTime.withHourOfDay(3).withMinuteOfHour(minute);
    	
    	return partialDateTime.toDateTime(zone);
    }

	/**
	 * Each picker writes one part of the date or time and keeps the rest from the current
	 * effective value. It then stores the result with adjustment and reloads the objects.
	 */
	@Override
	public void onClick(View v) {
		if (v == startDateEdit) {
			final DatePickerDialog picker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
					// The picker's month is zero-based, hence the +1 here and the -1 when the
					// picker is opened. The past cannot be picked because setMinDate is given
					// today.
					setStartTime(buildDateTime(year, monthOfYear + 1, dayOfMonth, getStartDate().getHourOfDay(), getStartDate().getMinuteOfHour()), true);
					loadReservableObjects(getSelectedPayment(), getSelectedBuyerType());
				}
			}, getStartDate().getYear(), getStartDate().getMonthOfYear() - 1, getStartDate().getDayOfMonth());
			picker.setMinDate(Calendar.getInstance());
			picker.show(getSupportFragmentManager(), "DatePickerDialog");
		} else if (v == startTimeEdit) {
			TimePickerDialog picker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
					setStartTime(buildDateTime(getStartDate().getYear(), getStartDate().getMonthOfYear(), getStartDate().getDayOfMonth(), hourOfDay, minute), true);
					loadReservableObjects(getSelectedPayment(), getSelectedBuyerType());
				}
			}, getStartDate().getHourOfDay(), getStartDate().getMinuteOfHour(), true);
			// Objects limited to quarters only offer minute steps of 15 in the picker.
			if (baseObj.sharingForQuartersOnly())
				picker.setTimeInterval(1, 15);
			picker.show(getSupportFragmentManager(), "TimePickerDialog");
		} else if (v == stopDateEdit) {
			// The stop pickers open on whichever is later, the start or the stop, so that a stop
			// earlier than the start is not offered as the starting point.
			final DateTime initialDate = getStartDate().isAfter(getStopDate()) ? getStartDate() : getStopDate();
			final DatePickerDialog picker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
					setStopTime(buildDateTime(year, monthOfYear + 1, dayOfMonth, getStopDate().getHourOfDay(), getStopDate().getMinuteOfHour()), true);
					loadReservableObjects(getSelectedPayment(), getSelectedBuyerType());
				}
			}, initialDate.getYear(), initialDate.getMonthOfYear() - 1, initialDate.getDayOfMonth());
			picker.setMinDate(Calendar.getInstance());
			picker.show(getSupportFragmentManager(), "DatePickerDialog");
		} else if (v == stopTimeEdit) {
			final DateTime initialDate = getStartDate().isAfter(getStopDate()) ? getStartDate() : getStopDate();
			// For hourly objects the picker opens with the start's minute and minute selection is
			// disabled, so the stop keeps the start's minute. For example, with a start of 10:20
			// the picker shows :20.
			final DateTime initialStartDate = baseObj.sharingForMultipleHoursOnly() ? getStartDate() : initialDate; // start time's minute as initial value for hourly selection
			TimePickerDialog picker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
					// The date part comes from the current stop, not from initialDate; only the
					// hour and minute come from the picker.
					setStopTime(buildDateTime(getStopDate().getYear(), getStopDate().getMonthOfYear(), getStopDate().getDayOfMonth(), hourOfDay, minute), true);
					loadReservableObjects(getSelectedPayment(), getSelectedBuyerType());
				}
			}, initialDate.getHourOfDay(), initialStartDate.getMinuteOfHour(), true);
			if (baseObj.sharingForQuartersOnly())
				picker.setTimeInterval(1, 15);
			if (baseObj.sharingForMultipleHoursOnly()) {
				picker.enableMinutes(false);
				picker.setTitle("");
			}
			picker.show(getSupportFragmentManager(), "TimePickerDialog");
		}
	}
	
	/**
	 * Formats the raw startTime field, not the effective start date.
	 */
	protected String formatStartTime(boolean dateOnly) {
		if (dateOnly)
			return DateUtils.formatLocalDatePattern(this, startTime);
		else
			return DateUtils.formatLocalTime(this, startTime);
	}

	protected String formatStopTime(boolean dateOnly) {
		if (dateOnly) 
			return DateUtils.formatLocalDatePattern(this, stopTime);
		else
			return DateUtils.formatLocalTime(this, stopTime);
	}
	
	/**
	 * The text typed into the code field becomes the booking note given to the confirmation
	 * screen.
	 */
	protected String getBookingNote() {
		return codeEdit.getText().toString();
	}
	
	/**
	 * Every reservation built by getReservation here uses the Standard fare.
	 */
	protected ReservationData.FareKinds getFareKind() {
		return ReservationData.FareKinds.Standard;
	}
	
	/**
	 * Objects that extend to opening hours ask the user to confirm first. "Yes" continues to
	 * confirmation, and "no" leaves the screen as it is.
	 */
	private void confirmExtendToHours(final ClientObjDataExtended selectedObj) {
		if (selectedObj.reservationExtendToOpeningHours())
			DialogUtils.showOkCancelDialog(this, getString(R.string.extend_to_opening_hours), getString(R.string.yes), getString(R.string.no), getString(R.string.dialog_title), new DialogUtils.DialogListener() {
				
				@Override
				public void onPositive() {
					proceedToConfirmation(selectedObj);
				}
				
				@Override
				public void onNegative() {
				}
			});
		else
			proceedToConfirmation(selectedObj);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the effective dates. So when selectedObj extends to opening hours, its opening
		// hours are restored as startTime and stopTime.
		outState.putSerializable(SELECTED_OBJ_DATA_KEY, selectedObj);
		outState.putSerializable(START_TIME_DATA_KEY, getStartDate());
		outState.putSerializable(STOP_TIME_DATA_KEY, getStopDate());
		outState.putInt(NUMBER_OF_GUESTS_KEY, guestCount);
		outState.putString(CODE_DATA_KEY, bookingCode);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onSelneRiaDataReady(SelneRiaExtendedData atData, boolean isLoaded) {
		// An id of -1 is used when the extra is missing. If no object is found, a dialog closes
		// the screen and the rest of the setup is skipped.
		baseObj = AppContext.getInstance().getObjById(getIntent().getIntExtra(BASE_ID_DATA_KEY, -1));
		if (baseObj == null) {
			DialogUtils.showTitledDialog(this, R.string.base_not_found, R.string.ok, R.string.dialog_title, new DialogUtils.DialogListener() {
				
				@Override
				public void onPositive() {
					setResult(RESULT_CANCELED);
					supportFinishAfterTransition();
				}
				
				@Override
				public void onNegative() {
				}
			});
			return;
		}

		// Keeps only one list. The horizontal one is used for objects configured for it when the
		// user is not a serviceman; otherwise the vertical one is kept.
		if (SelneRiaApplication.getInstance().usesHorizontalObjList(baseObj.ObjId) && !AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman) {
			FragmentTransactions.removeFragment(getSupportFragmentManager(), reservableListFragment, false);
			findViewById(R.id.horizontal_list_panel).setVisibility(View.VISIBLE);
		} else
			FragmentTransactions.removeFragment(getSupportFragmentManager(), horizontalListFragment, false);
		
		
		// Objects that are not booked by minutes show the start and stop columns side by side with
		// equal weight.
		if (!baseObj.supportsSharingForMinutes()) { // adjust layout for time columns
			sharingRow.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) startTimeColumn.getLayoutParams();
			layoutParams.width = 0;
			layoutParams.weight = 1;
			startTimeColumn.setLayoutParams(layoutParams);
			
			layoutParams = (LinearLayout.LayoutParams) stopTimeColumn.getLayoutParams();
			layoutParams.width = 0;
			layoutParams.weight = 1;
			layoutParams.leftMargin = (int) DisplayUtils.dpToPx(8, this);
			layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.time_column_top_margin);
			stopTimeColumn.setLayoutParams(layoutParams);
			
			// Objects missing check-in or check-out times get today's midnight, so that
			// adjustStartTime/adjustStopTime can read their hour and minute.
			DateTime defaultStartTime = new DateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
			if (baseObj.GroupCheckIn == null)
				baseObj.GroupCheckIn = defaultStartTime;
			if (baseObj.GroupCheckOut == null)
				baseObj.GroupCheckOut = defaultStartTime;
		}
		
		if (startTime == null) {
			// Starts from the last start the user chose, or from DateUtils.emptyDateTime() when
			// none was stored. DateUtils.emptyDateTime() is also the point that the adjust methods
			// keep start times from falling before.
			DateTime startTime = AppPreferences.getInstance().getLastSelectedReservationStartTime() != null ? 
					AppPreferences.getInstance().getLastSelectedReservationStartTime().withSecondOfMinute(0).withMillisOfSecond(0) : DateUtils.emptyDateTime();
			// Day-based objects take their start hour, minute and second from the group check-in
			// time.
			if (!baseObj.supportsSharingForMinutes() && baseObj.GroupCheckIn != null) 
				startTime = startTime.withHourOfDay(baseObj.GroupCheckIn.getHourOfDay()).withMinuteOfHour(baseObj.GroupCheckIn.getMinuteOfHour()).withSecondOfMinute(baseObj.GroupCheckIn.getSecondOfMinute());
			// The start cannot be earlier than the reference point plus ReservationMinStartDate
			// minutes. With 30, for example, a stored start that is only 10 minutes past that
			// point is moved to the 30-minute mark.
			startTime = startTime.isBefore(DateUtils.emptyDateTime().plusMinutes(baseObj.ReservationMinStartDate)) ? 
					DateUtils.emptyDateTime().plusMinutes(baseObj.ReservationMinStartDate) : startTime;
			 // This is the first assignment, so setStartTime shows no "time adjusted" toast even
			 // if adjustment moves the value.
			 setStartTime(startTime, true);
		}
			
		if (stopTime == null) {
			// Objects booked by minutes default to one hour, or 24 hours when they only allow
			// 24-hour sharing. Day-based objects default to the next day at check-out time.
			if (baseObj.supportsSharingForMinutes())
				setStopTime(getStartDate().plusHours(baseObj.sharingFor24HoursOnly() ? 24 : 1), true);
			else {
				DateTime stopTime = startTime.plusDays(1);
				if (baseObj.GroupCheckOut != null)
					stopTime = stopTime.withHourOfDay(baseObj.GroupCheckOut.getHourOfDay()).withMinuteOfHour(baseObj.GroupCheckOut.getMinuteOfHour()).withSecondOfMinute(baseObj.GroupCheckOut.getSecondOfMinute());
				setStopTime(stopTime, true);
			}
		}
		// A 24-hour-only object has its stop time fixed by the start, so the stop time field is
		// disabled.
		if (baseObj.supportsSharingForMinutes() && baseObj.sharingFor24HoursOnly()) // force 24h reservation
			stopTimeEdit.setEnabled(false);
		
		startDateEdit.setText(formatStartTime(true));
		startTimeEdit.setText(formatStartTime(false));
		stopDateEdit.setText(formatStopTime(true));
		stopTimeEdit.setText(formatStopTime(false));
		
		((View) startTimeEdit.getParent().getParent()).setVisibility(baseObj.supportsSharingForMinutes() ? View.VISIBLE : View.GONE);
		((View) stopTimeEdit.getParent().getParent()).setVisibility(baseObj.supportsSharingForMinutes() ? View.VISIBLE : View.GONE);
				
		// Keeps array entries from index MinPersons-1 up to MaxPersons-1. For example, MinPersons
		// 2 and MaxPersons 4 keep indices 1, 2 and 3, matching spinner positions 0–2 that the
		// listener maps to 2–4 guests.
		ArrayList<String> guests = new ArrayList<String>();
		String[] guestItems = getResources().getStringArray(R.array.guest_counts);
		for (int i = 0; i < guestItems.length; i++) {
			if (i >= baseObj.MinPersons - 1 && i < baseObj.MaxPersons)
				guests.add(guestItems[i]);
		}
		guestsSpinner.setAdapter(new StringListAdapter(this, guests, null, R.layout.spinner_item, R.layout.spinner_dropdown_item));
		// The guest picker is hidden only when both MinPersons and MaxPersons are zero or less.
		reservationContainer.setVisibility(baseObj.MinPersons > 0 || baseObj.MaxPersons > 0 ? View.VISIBLE : View.GONE);
		objImage.setData(baseObj);
		objNameText.setText(baseObj.ObjName);
		objAddressText.setText(baseObj.LastSampleRec.getShortAddress());
		noteText.setText(baseObj.ObjNote);
		noteContainer.setVisibility(!TextUtils.isEmpty(baseObj.ObjNote) ? View.VISIBLE : View.GONE);
		
		// If none of the three types matches, the type text keeps whatever the layout gave it.
		if (baseObj.isBase())
			objTypeText.setText(R.string.obj_type_base);
		else if (baseObj.isOffice())
			objTypeText.setText(R.string.obj_type_office);
		else if (baseObj.isHotel())
			objTypeText.setText(R.string.obj_type_hotel);
		
		availabilityText.setText(getString(R.string.no_reservable_objs, ResourceUtils.getObjectName(this, baseObj, 1, true, true)));
		servicemanRow.setVisibility(AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
		
		// When payment is chosen first, objects are loaded only after a payment radio is checked;
		// otherwise they load right away with no payment.
		if (SelneRiaApplication.getInstance().supportsPaymentSelectionBeforeObj(baseObj.ObjId) && !AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman)
			loadPaymentData();
		else
			loadReservableObjects(getSelectedPayment(), getSelectedBuyerType());
		
		// Records the selection once, according to which type the object is.
		if (baseObj.isBase()) 
			logBaseSelected(baseObj);
		else if (baseObj.isHotel())
			logHotelSelected(baseObj);
		else if (baseObj.isOffice())
			logOfficeSelected(baseObj);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed reservation sends OK back to the caller and closes this screen too.
        if (requestCode == 301 && resultCode == RESULT_OK) { // reservation confirmed
        	setResult(RESULT_OK);
			finish();
        } else if (requestCode == 303 && resultCode == RESULT_OK) { // continue to reservation confirmation
        	// After the description screen, confirmation continues with the object stored in
        	// selectedObj when it was picked.
        	BaseReservationConfirmationActivity.start(this, 301, selectedObj, baseObj, getStartDate(), getStopDate(), guestCount, 
					getBookingNote(), getSelectedPayment(), canSwitchPaymentType(), bookingCode);
		} else if (requestCode == 106 && resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			confirmExtendToHours((ClientObjDataExtended) data.getSerializableExtra("OBJ_DATA_REQUEST_KEY"));
		} else if (requestCode == 601) {
			// nothing to do
		} else if (requestCode == 203) { 
			// Payment options are rebuilt only when a user is signed in and this object uses
			// payment selection first.
			if (resultCode == RESULT_OK && SelneRiaEngine.hasCurrentUser() && 
					SelneRiaApplication.getInstance().supportsPaymentSelectionBeforeObj(baseObj.ObjId))
				loadPaymentData();
		} else // default handler
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * All three checks run even after one fails, so every stale error is cleared or set. Each
	 * failure scrolls, so the last failing field ends up in view. For example, an empty start date
	 * together with a missing code scrolls to the code field.
	 */
	protected boolean validateInputs() {
		boolean validated = true;
		
		int startDateLength = startDateEdit.getText().length();
		if (startDateLength == 0) {
			startDateEdit.setError(getString(R.string.start_date_required));
			scrollView.smoothScrollTo(startDateEdit.getLeft(), startDateEdit.getTop());
			validated = false;
		} else
			startDateEdit.setError(null);
		
		// A stop equal to the start passes this check.
		if (getStopDate().isBefore(getStartDate())) {
			stopDateEdit.setError(getString(R.string.stop_before_start));
			stopTimeEdit.setError(getString(R.string.stop_before_start));
			scrollView.smoothScrollTo(stopDateEdit.getLeft(), stopDateEdit.getTop());
			validated = false;
		} else {
			stopDateEdit.setError(null);
			stopTimeEdit.setError(null);
		}
		
		if (codeLayout.getVisibility() == View.VISIBLE && codeEdit.getText().toString().isEmpty()) {
			codeLayout.setError(getString(R.string.code_required));
			scrollView.smoothScrollTo(codeLayout.getLeft(), codeLayout.getTop());
			validated = false;
		} else
			codeLayout.setError(null);
		
		return validated;
	}
	
	@Override
	protected ReservationData getReservation() {
		ReservationData result = new ReservationData(getFareKind());
		result.ObjId = selectedObj.ObjId; 
		result.StartTime = startTime;
		result.StopTime = stopTime;
		if (getSelectedPayment() != null) {
			result.PaymentId = getSelectedPayment().PaymentId;
			result.PaymentType = getSelectedPayment().Type;
		}
		result.CanSwitchBetweenPrivateAndCorporate = canSwitchPaymentType();
		return result;
	}

	@Override
	public void onPickerAttached(SlotPickerFragment picker) {
		horizontalListFragment.setSelectedItem(null);
		reservableListFragment.setSelectedItem(null);
	}

	@Override
	public void onSlotSelected(SlotPickerFragment picker, AvailableSlotData slot) {
		// After the parent handles the chosen slot, the list is reloaded and the object picked
		// earlier goes on to confirmation.
		super.onSlotSelected(picker, slot);
		loadReservableObjects(getSelectedPayment(), getSelectedBuyerType());
		proceedToConfirmation(selectedObj);
	}
	
	/**
	 * Adjust start time to ensure reservation requirements 
	 * (closest available slot, adjust to min. end time if required)
	 */
	protected DateTime adjustStartTime(DateTime startTime, ClientObjData baseObj) {
		// Slot size in minutes: 15 for quarters, 60 for multiple hours, 1440 for 24 hours, and 0
		// when any minute is allowed, which means no rounding.
		int timeSlotMinutes = baseObj.sharingForQuartersOnly() ? 15 : baseObj.sharingForMultipleHoursOnly() ? 60 : baseObj.sharingFor24HoursOnly() ? 24 * 60 : 0;
		if (!baseObj.supportsSharingForMinutes()) {
			// For day-based objects, check-in is moved onto the start's date. A start before
			// check-in takes the check-in time, and if that is before the reference point it moves
			// to the next day.
			DateTime groupCheckIn = baseObj.GroupCheckIn.withYear(startTime.getYear()).withMonthOfYear(startTime.getMonthOfYear()).withDayOfMonth(startTime.getDayOfMonth());
			if (startTime.isBefore(groupCheckIn)) { // set fixed start hour
				startTime = startTime.withHourOfDay(groupCheckIn.getHourOfDay()).withMinuteOfHour(groupCheckIn.getMinuteOfHour()).withSecondOfMinute(groupCheckIn.getSecondOfMinute());
				startTime = startTime.isBefore(DateUtils.emptyDateTime()) ? startTime.plusDays(1) : startTime;		
			}
		} else {
			if (baseObj.sharingForQuartersOnly()) {
				// Rounds to the nearest quarter. Minute 7 gives 0.47, which rounds to 0; minute 8
				// gives 0.53, which rounds to 15; minute 53 rounds to 60, which becomes :00 of the
				// next hour.
				int initialTime = Math.round((float) startTime.getMinuteOfHour() / timeSlotMinutes) * timeSlotMinutes;			
				if (initialTime < 60)
					startTime = startTime.withMinuteOfHour(initialTime);
				else
					startTime = startTime.withMinuteOfHour(0).plusHours(1);
				startTime = startTime.isBefore(DateUtils.emptyDateTime()) ? startTime.plusMinutes(timeSlotMinutes) : startTime;
			}
		}
		
		// A start still before the reference point is moved up. Minute-based objects take the
		// reference point itself and step forward a minute at a time to a quarter boundary when
		// quarters are required. Day-based objects take today's date and keep their time.
		if (startTime.isBefore(DateUtils.emptyDateTime())) {
			if (baseObj.supportsSharingForMinutes()) {
				startTime = DateUtils.emptyDateTime();
				if (baseObj.sharingForQuartersOnly())
					while (startTime.getMinuteOfHour() % 15 != 0)
						startTime = startTime.plusMinutes(1);
			} else {
				DateTime currentTime = new DateTime();
				startTime = startTime.withYear(currentTime.getYear()).withMonthOfYear(currentTime.getMonthOfYear()).withDayOfMonth(currentTime.getDayOfMonth());
			}
		}

		// At first initialization the stop is still null, so only the start is adjusted.
		if (getStopDate() != null) {
			if (getStopDate().isBefore(startTime) || getStopDate().isEqual(startTime)) { // adjust end time
				// The minimum gap is the larger of ReservationMinDuration and the slot floor,
				// rounded up to whole slots. For example, 50 minutes with quarters becomes
				// (3+1)*15 = 60.
				int minDuration = Math.max(this.baseObj.ReservationMinDuration,
						this.baseObj.sharingFor24HoursOnly() ? 24 * 60 : 
						this.baseObj.sharingForMultipleHoursOnly() ? 60 : 
						1); // include reservation min duration
				minDuration = (timeSlotMinutes == 0 || minDuration % timeSlotMinutes == 0) ? minDuration : 
						(minDuration / timeSlotMinutes + 1) * timeSlotMinutes; // round up to the time slot
				setStopTime(startTime.plusMinutes(minDuration), false);
			}
			
			// adjust minutes for hourly and daily stay
			if (this.baseObj.sharingForMultipleHoursOnly() && new Duration(startTime, getStopDate()).getStandardMinutes() % 60 != 0) {
				// Hourly objects must span whole hours. For example, a start of 10:20 and a stop
				// of 13:05 give 165 minutes, and 165 % 60 = 45, so the stop becomes 13:20.
				setStopTime(getStopDate().withMinuteOfHour(startTime.getMinuteOfHour()).withSecondOfMinute(startTime.getSecondOfMinute()), false);
			} else if (this.baseObj.sharingFor24HoursOnly() && 
					(new Duration(startTime, getStopDate()).toStandardHours().getHours() % 24 != 0 || 
					new Duration(startTime, getStopDate()).getStandardMinutes() % 60 != 0)) {
				// 24-hour objects must span whole days. For example, a start of 09:00 and a stop
				// at 11:00 the next day give 26 hours, so the stop becomes 09:00 on that same day.
				setStopTime(buildDateTime(getStopDate().getYear(), getStopDate().getMonthOfYear(), getStopDate().getDayOfMonth(), startTime.getHourOfDay(), startTime.getMinuteOfHour()), false);
			}

			
			// Bases also get min/max limits. The max is rounded down to whole slots: 130 minutes
			// with quarters gives 8*15 = 120. The min is rounded up the same way as above.
			if (this.baseObj.isBase()) { // adjust min/max duration
				Interval timeInterval = new Interval(startTime, getStopDate());
				if (this.baseObj.ReservationMaxDuration > 0 && timeInterval.toDurationMillis() > this.baseObj.ReservationMaxDuration * 60L * 1000L) 
					setStopTime(startTime.plusMinutes(timeSlotMinutes == 0 ? this.baseObj.ReservationMaxDuration :
							(this.baseObj.ReservationMaxDuration / timeSlotMinutes) * timeSlotMinutes), false); // limit to max
				else if (timeInterval.toDurationMillis() < this.baseObj.ReservationMinDuration * 60 * 1000) {
					int minDuration = timeSlotMinutes == 0 || this.baseObj.ReservationMinDuration % timeSlotMinutes == 0 ? 
							this.baseObj.ReservationMinDuration : 
								(this.baseObj.ReservationMinDuration / timeSlotMinutes + 1) * timeSlotMinutes;
					setStopTime(startTime.plusMinutes(minDuration), false); // increase to minimum
				}
			}
		}
		// Stop changes made above were already stored with adjustment off. Only the start is
		// returned for the caller to store.
		return startTime;
	}
	
	/**
	 * Adjust end time to ensure reservation requirements
	 */
	protected DateTime adjustStopTime(DateTime stopTime, ClientObjData baseObj) {
		// Uses the same slot sizes as adjustStartTime.
		int timeSlotMinutes = baseObj.sharingForQuartersOnly() ? 15 : baseObj.sharingForMultipleHoursOnly() ? 60 : baseObj.sharingFor24HoursOnly() ? 24 * 60: 0; 
		
		if (!baseObj.supportsSharingForMinutes()) {
			// Day-based objects always end at the group check-out time on the chosen date.
			stopTime = stopTime.withHourOfDay(baseObj.GroupCheckOut.getHourOfDay()).withMinuteOfHour(baseObj.GroupCheckOut.getMinuteOfHour()).withSecondOfMinute(baseObj.GroupCheckOut.getSecondOfMinute());
		} else {
			if (baseObj.sharingForQuartersOnly()) {
				// Uses the same nearest-quarter rounding as the start. There is no reference-point
				// check here because the start is what gets protected below.
				int finalTime = Math.round((float) stopTime.getMinuteOfHour() / timeSlotMinutes) * timeSlotMinutes;
				if (finalTime < 60)
					stopTime = stopTime.withMinuteOfHour(finalTime);
				else
					stopTime = stopTime.withMinuteOfHour(0).plusHours(1);
			}
		}
		
		if (getStartDate() != null) {
			int minDuration = Math.max(this.baseObj.ReservationMinDuration,
					this.baseObj.sharingFor24HoursOnly() ? 24 * 60 : 
					this.baseObj.sharingForMultipleHoursOnly() ? 60 : 
					1); // include min start time
			minDuration = (timeSlotMinutes == 0 || minDuration % timeSlotMinutes == 0) ? minDuration : 
					(minDuration / timeSlotMinutes + 1) * timeSlotMinutes; // round up to the time slot
			
			// When the stop is not after the start, the start is moved back by the minimum gap if
			// that still lies after the reference point; otherwise the stop is pushed forward. For
			// example, a start of 14:00, a chosen stop of 13:00 and a 60-minute gap move the start
			// to 12:00. That setStartTime call re-enters adjustStartTime, which still sees the old
			// stop, because the new stop is stored only after this method returns.
			if (stopTime.isBefore(getStartDate()) || stopTime.isEqual(getStartDate())) {
				if (DateUtils.emptyDateTime().isBefore(stopTime.minusMinutes(minDuration)))
					setStartTime(stopTime.minusMinutes(minDuration), true); // set start time automatically
				else
					stopTime = getStartDate().plusMinutes(minDuration); // adjust end time manually
			}
			
			if (this.baseObj.isBase()) { // adjust min/max duration
				Interval timeInterval = new Interval(getStartDate(), stopTime);
				// Over the max, the start is pulled to stop minus max when possible, and the
				// extend switch is turned off because the start is no longer "now". Otherwise the
				// stop is capped at start plus max.
				if (this.baseObj.ReservationMaxDuration > 0 && timeInterval.toDurationMillis() > this.baseObj.ReservationMaxDuration * 60L * 1000L) {
					int finalTime = timeSlotMinutes == 0 ? this.baseObj.ReservationMaxDuration : (this.baseObj.ReservationMaxDuration / timeSlotMinutes) * timeSlotMinutes;
					if (DateUtils.emptyDateTime().isBefore(stopTime.minusMinutes(finalTime))) {
						setStartTime(stopTime.minusMinutes(finalTime), true); // set start time automatically and uncheck the switch
						extendSwitch.setChecked(false);
					} else
						stopTime = getStartDate().plusMinutes(finalTime); // adjust end time manually
				}
				else if (timeInterval.toDurationMillis() < this.baseObj.ReservationMinDuration * 60 * 1000) {
					minDuration = timeSlotMinutes == 0 || this.baseObj.ReservationMinDuration % timeSlotMinutes == 0 ? 
								this.baseObj.ReservationMinDuration : 
						(this.baseObj.ReservationMinDuration / timeSlotMinutes + 1) * timeSlotMinutes;
					if (DateUtils.emptyDateTime().isBefore(stopTime.minusMinutes(minDuration))) {
						// While the extend switch is on the start stays pinned, so only the stop
						// moves.
						if (!extendSwitch.isChecked())
							setStartTime(stopTime.minusMinutes(minDuration), true); // set start time automatically
					} else {
						if (!extendSwitch.isChecked())
							stopTime = getStartDate().plusMinutes(minDuration); // start time + min duration
						else {
							// With the switch on, the stop is counted from the adjusted start
							// rather than from the stored one.
							DateTime startTime = adjustStartTime(getStartDate(), baseObj);
							stopTime = startTime.plusMinutes(minDuration); // adjusted start time + min duration
						}
					}
				}
			}
		}
		return stopTime;
	}

	@Override
	protected DateTime getStartDate() {
		// An object that extends to opening hours replaces the user's times with its own opening
		// hours.
		return selectedObj != null && selectedObj.reservationExtendToOpeningHours() ? selectedObj.OpeningHoursFrom : startTime;
	}

	@Override
	protected DateTime getStopDate() {
		return selectedObj != null && selectedObj.reservationExtendToOpeningHours() ? selectedObj.OpeningHoursTo : stopTime;
	}

	@Override
	protected void setStartTime(DateTime startTime, boolean adjustOnConflict) {
		// Setting the same instant again does nothing, which also skips the adjustment, the toast
		// and the preference write.
		if (this.startTime != null && startTime.isEqual(this.startTime))
			return;
		
		boolean initStartTime = this.startTime == null;
		this.startTime = adjustOnConflict ? adjustStartTime(startTime, baseObj) : startTime;
		// The toast compares references. A call with adjustOnConflict false keeps the same object
		// and never shows it, while any new DateTime built by adjustStartTime counts as a change.
		if (!initStartTime && this.startTime != startTime)
			Toast.makeText(this, R.string.time_adjusted, Toast.LENGTH_SHORT).show();
		
		startDateEdit.setText(DateUtils.formatLocalDatePattern(this, this.startTime));
		startTimeEdit.setText(DateUtils.formatLocalTime(this, this.startTime));
		// Stores the value that was passed in, not the adjusted one, as the last selected start
		// that onSelneRiaDataReady reads next time.
		AppPreferences.getInstance().setLastSelectedReservationStartTime(startTime);
		AppPreferences.getInstance().save();
	}

	@Override
	protected void setStopTime(DateTime stopTime, boolean adjustOnConflict) {
		if (this.stopTime != null && this.stopTime.isEqual(stopTime))
			return;
		
		boolean initStopTime = this.stopTime == null;
		// Adjustment is skipped for a serviceman at a base, so a serviceman's chosen stop is kept
		// exactly. The stop is also adjusted when no current user exists.
		this.stopTime = adjustOnConflict && (!baseObj.isBase() || AppContext.getInstance().getCurrentUser() == null || !AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman) ? // no time adjusting for a serviceman at a base
				adjustStopTime(stopTime, baseObj) : stopTime;
		if (!initStopTime && this.stopTime != stopTime)
			Toast.makeText(this, R.string.time_adjusted, Toast.LENGTH_SHORT).show();

		stopDateEdit.setText(DateUtils.formatLocalDatePattern(this, this.stopTime));
		stopTimeEdit.setText(DateUtils.formatLocalTime(this, this.stopTime));
	}
	
	@Override
	public ProgressLayout getProgressLayout() {
		// Gives the parent the layout that shows loading progress for this screen.
		return progressLayout;
	}

	@Override
	protected FrameLayout getOverlayContainer() {
		// No overlay container is provided.
		return null;
	}

	@Override
	protected boolean usesObjData() {
		// The parent is told not to rely on object data for this screen.
		return false;
	}

	@Override
	public void onSelectedPaymentDataChanged(ClientPaymentData paymentData) {
		// The payment comes from the payment view, so no buyer type is sent with this reload.
		loadReservableObjects(paymentData, null);
	}

	@Override
	public boolean isRentScreenActive() {
		// Reports that this is not the rent screen.
		return false;
	}

	@Override
	protected boolean isLocationRequired() {
		// This screen never asks for the device location.
		return false;
	}
}
