/*
 * Shows a reservation summary for one object over a fixed start and stop time and submits the
 * reservation when the user confirms. The caller launches it through start, which packs every
 * input into intent extras; setupContent unpacks them into fields, binds the views and fills the
 * static labels before any cost is requested. Payment comes either from the intent, which then
 * overrides everything, or from PaymentSelectionView, whose changes re-trigger the group price
 * list and reservation cost requests. onSelneRiaDataReady runs the remaining server loads: payment
 * options, additional services and group cost. The reserve button validates the payment, builds a
 * fresh ReservationData from the fields and views via getReservation, and finishes with RESULT_OK
 * on success.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.controller.BaseController.ResultCallback;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine.ErrorCallback;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.dashboard.viewmodel.AppContext;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.mobile.client.lib.shared.util.PdfUtils;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.apiresponse.GetClientShipmentAdditionalServicesResponse;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ObjsReservabilityData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.fragments.SlotPickerFragment;
import pl.cysavo.pda.android.alttaxishared.views.AdditionalServiceContainerView;
import pl.cysavo.pda.android.alttaxishared.views.DrivingStyleDiscountView;
import pl.cysavo.pda.android.alttaxishared.views.OtherCompanyInfoView;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Holds the reservation inputs received from the intent together with the views that show them;
 * the start and stop times can later be replaced through the SlotSelectionActivity setters.
 */
public class BaseReservationConfirmationActivity extends SlotSelectionActivity implements PaymentSelectionView.OnSelectedPaymentDataChangedListener {
    private ProgressLayout progressLayout;
    /**
     * The object being reserved; setupContent may write default check-in and check-out times into
     * it.
     */
    private ClientObjDataExtended selectedObjData;
    /**
     * Supplies the displayed name and address, and its check-in and check-out values decide
     * whether the times are shown as whole days.
     */
    private ClientObjDataExtended baseObjData;
    /**
     * Replaced by setStartTime and read each time getReservation builds a request.
     */
    private DateTime startTime;
    private DateTime stopTime;
    /**
     * Number of guests, 0 when the extra is missing, which hides the guest row.
     */
    private int guestCount;
    private String description;
    /**
     * When not null, this payment is fixed for the screen and the selection view is hidden; when
     * null, getPaymentData falls back to the selection view.
     */
    private ClientPaymentData clientPaymentData;
    /**
     * Copied into every ReservationData, and it decides whether a fixed corporate payment still
     * shows the payment section and cost.
     */
    private boolean canSwitchPrivateCorporate;
    /**
     * Passed through unchanged into ReservationData.Code.
     */
    private String code;
    private ObjImageView objImageView;
    private TextView objNameText;
    private DrivingStyleDiscountView drivingStyleDiscountView;
    private TextView baseObjNameText;
    private TextView baseObjAddressText;
    private TextView paymentWarningText;
    private LinearLayout reservationCostLayout;
    private TextView reservationCostText;
    private LinearLayout distanceCostLayout;
    private TextView distanceCostText;
    private AdditionalServiceContainerView additionalServicesView;
    private OtherCompanyInfoView companyInfoView;
    private PaymentSelectionView paymentSelectionView;
    private TextView startTimeText;
    private TextView stopTimeText;
    private LinearLayout paymentLayout;
    private LinearLayout checkInOutLayout;
    private TextView checkInOutText;
    private LinearLayout guestCountLayout;
    private TextView guestCountText;
    private ImageButton toggleGroupCostButton;
    private ViewGroup groupCostContainer;
    /**
     * After each non-empty price list load, this container holds a single WebView created by
     * loadGroupCost.
     */
    private ViewGroup groupCostWebContainer;
    private MaterialButton reserveButton;
    private TextView accountTypeText;
    private TextView corporateNoticeText;

    /**
     * The extra keys must match the ones read in setupContent; the DateTime and data objects
     * travel as Serializable extras, and the caller gets RESULT_OK under requestId only after a
     * successful reservation.
     */
    public static void start(Activity context, int requestId,
                             ClientObjDataExtended selectedObjData, ClientObjDataExtended baseObjData,
                             DateTime startTime, DateTime stopTime, int guestCount, String description, ClientPaymentData clientPaymentData,
                             boolean canSwitchPrivateCorporate, String code) {
        Intent intent = new Intent(context, BaseReservationConfirmationActivity.class);
        intent.putExtra("SELECTED_OBJ_KEY", selectedObjData);
        intent.putExtra("BASE_OBJ_KEY", baseObjData);
        intent.putExtra("START_TIME_KEY", startTime);
        intent.putExtra("STOP_TIME_KEY", stopTime);
        intent.putExtra("NUMBER_OF_GUESTS_KEY", guestCount);
        intent.putExtra("DESCRIPTION_KEY", description);
        intent.putExtra("CLIENT_PAYMENT_DATA_KEY", clientPaymentData);
        intent.putExtra("CAN_SWITCH_BETWEEN_PRIVATE_CORPORATE_KEY", canSwitchPrivateCorporate);
        intent.putExtra("CODE_KEY", code);
        context.startActivityForResult(intent, requestId);
    }

    /**
     * Asks the payment selection view to load the payment options for the object's company and
     * object; the callback here handles only failure, showing the error text plus a hint in a
     * dialog whose button leaves the screen.
     */
    private void showPaymentError() {
        paymentSelectionView.loadPaymentData(selectedObjData.CompanyId, selectedObjData.ObjId, new ErrorCallback() {
            @Override
            public void onError(int errorCode) {
                // A load can fail after the user has left, and a dialog must not be shown on a
                // finishing activity.
                if (isFinishing()) {
                    return;
                }
                DialogUtils.showTitledDialogWithButton(BaseReservationConfirmationActivity.this,
                        getString(ErrorCodeHelper.getErrorStringId(errorCode)) + "\n\n" + getString(R.string.payment_data_load_failed_hint),
                        getString(R.string.dialog_error_title),
                        getString(R.string.button_back),
                        new DialogUtils.DialogListener() {
                            @Override
                            public void onPositive() {
                                onBackPressed();
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
            }
        });
    }

    /**
     * Fetches the HTML price list of the object's group for the current reservation and shows it
     * in a new WebView; the loading key is always cleared in onFinished, whatever the outcome.
     */
    private void loadGroupCost() {
        // getReservation reads PaymentId and Type from the payment, so nothing can be requested
        // until a payment is known.
        if (getPaymentData() == null) {
            return;
        }
        showLoading("check_group_cost_action");
        SelneRiaEngine.getPriceListForGroup(getReservation(), selectedObjData.GroupId, new RequestCallback<String>() {
            @Override
            public void onSuccess(String costData) {
                // An empty or null response means the group has no price list, so the whole
                // section is hidden.
                if (TextUtils.isEmpty(costData)) {
                    groupCostContainer.setVisibility(View.GONE);
                } else {
                    groupCostContainer.setVisibility(View.VISIBLE);
                    // Walks backwards so removeViewAt does not shift the indexes still to be
                    // visited; each old WebView is destroyed to free it before a replacement is
                    // added.
                    for (int i = groupCostWebContainer.getChildCount() - 1; i >= 0; i--) {
                        View child = groupCostWebContainer.getChildAt(i);
                        if (child instanceof WebView) {
                            groupCostWebContainer.removeViewAt(i);
                            ((WebView) child).destroy();
                        }
                    }
                    WebView webView = new WebView(BaseReservationConfirmationActivity.this);
                    webView.setWebViewClient(new PdfAwareWebViewClient());
                    webView.getSettings().setJavaScriptEnabled(true);
                    groupCostWebContainer.addView(webView);
                    // The parameters are read after addView because the container creates them
                    // then; the cast means the container is expected to be a FrameLayout.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
                    // Wrap-content height lets the page grow to its full length inside the
                    // screen's scrolling, so the WebView's own scroll bar is turned off.
                    params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    webView.setLayoutParams(params);
                    webView.setVerticalScrollBarEnabled(false);
                    // A null base URL and explicit UTF-8 make the HTML string render as given,
                    // with its non-ASCII characters intact.
                    webView.loadDataWithBaseURL(null, costData, "text/html; charset=utf-8", "UTF-8", null);
                }
            }

            @Override
            public void onError(int errorCode) {
                groupCostContainer.setVisibility(View.GONE);
                showMessage(errorCode);
            }

            @Override
            public void onFinished() {
                hideLoading("check_group_cost_action");
            }
        });
    }

    /**
     * Links ending in ".pdf", in any letter case, are passed to PdfUtils.openPdf and not loaded in the
     * WebView, because returning true stops the WebView's own navigation. All other links keep the
     * default behaviour.
     */
    public class PdfAwareWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.toLowerCase().endsWith(".pdf")) {
                PdfUtils.openPdf(BaseReservationConfirmationActivity.this, url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    /**
     * Requests the time cost of the current reservation and shows it without a loading indicator;
     * it does nothing until a payment is known.
     */
    private void loadReservationCost() {
        if (getPaymentData() == null) {
            return;
        }
        ReservationData reservationData = getReservation();
        reservationData.PaymentId = getPaymentData().PaymentId;
        SelneRiaEngine.getReservationCost(reservationData, new RequestCallback<ReservationData>() {
            @Override
            public void onSuccess(ReservationData result) {
                // Cost arrives in hundredths, so 1250 becomes 12.5 before formatting; a zero cost
                // hides the row.
                reservationCostLayout.setVisibility(result.ReservationTimeCost > 0 ? View.VISIBLE : View.GONE);
                // A fuel suffix is appended only for vehicles with a positive group fuel unit cost
                // and no included distance, since included kilometres are described separately in
                // the distance row.
                reservationCostText.setText(getString(R.string.reservation_cost_format,
                        PriceFormatter.twoDecimalZeroFormat.format((result.ReservationTimeCost / 100.0f)) + " " + getString(R.string.currency_unit)
                                + (selectedObjData.isVehicle()
                                && selectedObjData.GroupFuelCostUnit > 0
                                && (selectedObjData.ClientCostData == null || selectedObjData.ClientCostData.DistanceIncludedInTotalCost <= 0)
                                ? " + " + getString(R.string.fuel_cost).toLowerCase() : "")));
            }

            @Override
            public void onError(int errorCode) {
                showMessage(errorCode);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Extras are read before any view is bound because the setters and visibility rules below use
     * them; startTimeText and stopTimeText must be bound before setStartTime and setStopTime,
     * which write to them.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        selectedObjData = (ClientObjDataExtended) getIntent().getSerializableExtra("SELECTED_OBJ_KEY");
        baseObjData = (ClientObjDataExtended) getIntent().getSerializableExtra("BASE_OBJ_KEY");
        startTime = (DateTime) getIntent().getSerializableExtra("START_TIME_KEY");
        stopTime = (DateTime) getIntent().getSerializableExtra("STOP_TIME_KEY");
        guestCount = getIntent().getIntExtra("NUMBER_OF_GUESTS_KEY", 0);
        description = getIntent().getStringExtra("DESCRIPTION_KEY");
        clientPaymentData = (ClientPaymentData) getIntent().getSerializableExtra("CLIENT_PAYMENT_DATA_KEY");
        canSwitchPrivateCorporate = getIntent().getBooleanExtra("CAN_SWITCH_BETWEEN_PRIVATE_CORPORATE_KEY", false);
        code = getIntent().getStringExtra("CODE_KEY");

        // Layout
        setContentView(R.layout.activity_base_reservation_confirmation);

        // Toolbar
        createDrawerToolbar(R.id.toolbar, R.string.reservation_confirmation_title, -1, null, R.drawable.ic_back, false, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
        ViewGroup rentedGroup = (ViewGroup) findViewById(R.id.obj_image_layout);

        objImageView = (ObjImageView) findViewById(R.id.obj_image);
        // Tapping the image opens the gallery only for objects that support several images; other
        // objects ignore the tap.
        objImageView.setData(selectedObjData);
        objImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedObjData.supportsMultiImages()) {
                    StaggeredGridActivity.launch(BaseReservationConfirmationActivity.this, selectedObjData.ObjName, selectedObjData.ObjId,
                            ClientObjMediaData.MediaTypes.CoverPhoto, 2);
                }
            }
        });

        drivingStyleDiscountView = (DrivingStyleDiscountView) findViewById(R.id.driving_style_discount);
        drivingStyleDiscountView.setObjData(selectedObjData);
        // The driving style discount row appears only for a positive group deposit discount.
        drivingStyleDiscountView.setVisibility(selectedObjData.GroupDrivingStyleDepositDiscount > 0 ? View.VISIBLE : View.GONE);

        objNameText = (TextView) findViewById(R.id.obj_name);
        objNameText.setText(selectedObjData.ObjName);

        baseObjNameText = (TextView) findViewById(R.id.base_obj_name);
        baseObjNameText.setText(baseObjData.ObjName);

        baseObjAddressText = (TextView) findViewById(R.id.base_obj_address);
        baseObjAddressText.setText(baseObjData.LastSampleRec.getShortAddress());

        paymentWarningText = (TextView) findViewById(R.id.payment_warning);

        reservationCostText = (TextView) findViewById(R.id.reservation_cost);
        distanceCostLayout = (LinearLayout) findViewById(R.id.distance_cost_layout);
        distanceCostText = (TextView) findViewById(R.id.distance_cost);
        additionalServicesView = (AdditionalServiceContainerView) findViewById(R.id.additional_services);

        companyInfoView = (OtherCompanyInfoView) findViewById(R.id.company_info);
        companyInfoView.setColor(getResources().getColor(R.color.other_company_accent));

        paymentSelectionView = (PaymentSelectionView) findViewById(R.id.payment_selection);
        paymentSelectionView.setOnSelectedPaymentDataChangedListener(this);
        // A payment passed in the intent cannot be changed here, so the chooser is hidden.
        paymentSelectionView.setVisibility(clientPaymentData != null ? View.GONE : View.VISIBLE);

        LinearLayout buttonLayoutNew = (LinearLayout) findViewById(R.id.button_layout);

        startTimeText = (TextView) findViewById(R.id.start_time);
        setStartTime(startTime, true);

        stopTimeText = (TextView) findViewById(R.id.stop_time);
        setStopTime(stopTime, true);

        paymentLayout = (LinearLayout) findViewById(R.id.payment_layout);
        // Because && binds tighter than ||, the section is hidden when the passed payment is
        // virtual corporate and switching is not allowed, or whenever the object is free of
        // charge.
        paymentLayout.setVisibility(clientPaymentData != null && clientPaymentData.isVirtualCorporate() && !canSwitchPrivateCorporate || selectedObjData.isFreeOfCharge() ? View.GONE : View.VISIBLE);

        reservationCostLayout = (LinearLayout) findViewById(R.id.reservation_cost_layout);
        checkInOutLayout = (LinearLayout) findViewById(R.id.check_in_out_layout);
        checkInOutText = (TextView) findViewById(R.id.check_in_out);
        guestCountLayout = (LinearLayout) findViewById(R.id.guest_count_layout);
        guestCountText = (TextView) findViewById(R.id.guest_count);

        toggleGroupCostButton = (ImageButton) findViewById(R.id.toggle_group_cost);
        toggleGroupCostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only the web container, keeping the section header visible, and swaps
                // the icon to match the new state.
                if (groupCostWebContainer.getVisibility() == View.VISIBLE) {
                    toggleGroupCostButton.setImageResource(R.drawable.ic_expand);
                    groupCostWebContainer.setVisibility(View.GONE);
                } else {
                    toggleGroupCostButton.setImageResource(R.drawable.ic_collapse);
                    groupCostWebContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        groupCostContainer = (ViewGroup) findViewById(R.id.group_cost_layout);
        groupCostWebContainer = (ViewGroup) findViewById(R.id.group_cost_web_container);

        reserveButton = (MaterialButton) findViewById(R.id.reserve_button);
        reserveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the payment warning and stops here when no payment is known, so
                // createReservation never runs without one.
                if (validatePaymentSelected()) {
                    onReserveClicked();
                }
            }
        });

        // Only a virtual corporate payment changes the button label; the layout's label stays for
        // all others.
        if (getPaymentData() != null && getPaymentData().isVirtualCorporate()) {
            reserveButton.setText(R.string.reserve_corporate_button);
        }


        // Objects not shared by the minute use fixed check-in and check-out hours, shown as a
        // range.
        if (!selectedObjData.supportsSharingForMinutes()) {
            checkInOutLayout.setVisibility(View.VISIBLE);

            // Missing hours default to midnight today, and they are written into selectedObjData,
            // so later readers of the object see the defaults too.
            DateTime defaultCalendarDay = new DateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
            if (selectedObjData.GroupCheckIn == null) {
                selectedObjData.GroupCheckIn = defaultCalendarDay;
            }
            if (selectedObjData.GroupCheckOut == null) {
                selectedObjData.GroupCheckOut = defaultCalendarDay;
            }
            // Hours are unpadded and minutes padded to two digits, so 14:00 and 10:30 show as
            // "14:00 - 10:30" and the defaults as "0:00 - 0:00".
            checkInOutText.setText(selectedObjData.GroupCheckIn.getHourOfDay() + ":" + String.format("%02d", selectedObjData.GroupCheckIn.getMinuteOfHour()) + " - "
                    + selectedObjData.GroupCheckOut.getHourOfDay() + ":" + String.format("%02d", selectedObjData.GroupCheckOut.getMinuteOfHour()));
        } else {
            checkInOutLayout.setVisibility(View.GONE);
        }

        guestCountText.setText(Integer.toString(guestCount));
        guestCountLayout.setVisibility(guestCount > 0 ? View.VISIBLE : View.GONE);

        accountTypeText = (TextView) findViewById(R.id.account_type);
        corporateNoticeText = (TextView) findViewById(R.id.corporate_notice);

        // The account type is shown only when the base object allows corporate rental and a
        // payment is known; a payment that is neither personal nor virtual corporate keeps the
        // layout's text.
        accountTypeText.setVisibility(SelneRiaApplication.getInstance().supportsCorporateRentForObj(baseObjData.ObjId) && getPaymentData() != null ? View.VISIBLE : View.GONE);
        if (getPaymentData() != null) {
            if (getPaymentData().isPersonal()) {
                accountTypeText.setText(R.string.account_type_private);
            } else if (getPaymentData().isVirtualCorporate()) {
                accountTypeText.setText(canSwitchPrivateCorporate ? R.string.account_type_corporate_switchable : R.string.account_type_corporate);
            }
        }
        // The approval notice is shown only when all four hold: corporate rent supported, approval
        // supported, a payment known, and that payment virtual corporate.
        corporateNoticeText.setVisibility(!SelneRiaApplication.getInstance().supportsCorporateRentForObj(baseObjData.ObjId) ||
                !SelneRiaApplication.getInstance().supportsCorporateReservationApprovalForObj(baseObjData.ObjId) ||
                getPaymentData() == null || !getPaymentData().isVirtualCorporate() ? View.GONE : View.VISIBLE);
        corporateNoticeText.setText(R.string.corporate_reservation_approval_notice);

        // A fixed corporate payment without switching skips the cost row; a missing payment also
        // ends in no request, because loadReservationCost returns early.
        if (getPaymentData() == null || !getPaymentData().isVirtualCorporate() || canSwitchPrivateCorporate) {
            loadReservationCost();
        }
    }

    /**
     * The slot picker needs no setup from this screen.
     */
    @Override
    public void onPickerAttached(SlotPickerFragment slotPicker) {
    }

    /**
     * Submits the reservation built from the current state; the final reservation object lets the
     * reservability check below reuse the same object and times after the first request fails.
     */
    protected void createReservation() {
        final ReservationData reservation = getReservation();
        getTripManager().reserveAndCheck(reservation, true, new ResultCallback<RentData>() {
            @Override
            public void onError(int errorCode) {
                // The reservability query reuses the reservation's object, times and payment id,
                // passing null for the payment when none is known.
                if (errorCode == -110) {
                    // Show possible slots if the user is trying to reserve in an unavailable period
                    showLoading("check_obj_reservability_action");
                    SelneRiaEngine.checkObjsReservability(reservation.ObjId, reservation.StartTime, reservation.StopTime,
                            getPaymentData() != null ? Integer.valueOf(getPaymentData().PaymentId) : null,
                            new RequestCallback<ObjsReservabilityData>() {
                                @Override
                                public void onSuccess(ObjsReservabilityData reservabilityResult) {
                                    // The user may have left while the query ran, and a dialog
                                    // fragment must not be shown on a finishing activity.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // A picker is offered only when suggestions exist; otherwise a
                                    // long toast says no slots are available.
                                    if (reservabilityResult.SuggestedReservationSlots != null
                                            && reservabilityResult.SuggestedReservationSlots.size() > 0) {
                                        SlotPickerFragment slotPicker = new SlotPickerFragment();
                                        slotPicker.setSlots(BaseReservationConfirmationActivity.this, selectedObjData,
                                                reservabilityResult.getAvailableSlots());
                                        slotPicker.show(getSupportFragmentManager(), "AvailableSlotDialogFragment_addReservation");
                                    } else {
                                        Toast.makeText(BaseReservationConfirmationActivity.this, R.string.no_available_slots, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onError(int errorCode) {
                                    ErrorCodeHelper.showError(BaseReservationConfirmationActivity.this, errorCode);
                                }

                                @Override
                                public void onFinished() {
                                    hideLoading("check_obj_reservability_action");
                                }
                            });
                } else {
                    ErrorCodeHelper.showError(BaseReservationConfirmationActivity.this, errorCode);
                }
            }

            @Override
            public void onSuccess(RentData result) {
                // RESULT_OK tells the activity that called start that the reservation was made.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Not cached: each call returns the intent's payment if present, else the selection view's
     * current choice, which may be null until the user chooses.
     */
    public ClientPaymentData getPaymentData() {
        return clientPaymentData == null ? paymentSelectionView.getSelectedPaymentData() : clientPaymentData;
    }

    /**
     * Reserve click hook that subclasses can override; here it only creates the reservation.
     */
    protected void onReserveClicked() {
        createReservation();
    }

    /**
     * Returns whether a payment is known, showing the warning when it is not and hiding it again
     * once one is chosen.
     */
    protected boolean validatePaymentSelected() {
        if (getPaymentData() == null) {
            paymentWarningText.setVisibility(View.VISIBLE);
            return false;
        } else {
            paymentWarningText.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    /**
     * Both loads depend on the payment in getReservation, so a new choice refreshes both; each
     * returns early if the payment becomes null.
     */
    @Override
    public void onSelectedPaymentDataChanged(ClientPaymentData newPaymentData) {
        loadGroupCost();
        loadReservationCost();
    }

    /**
     * Runs the loads that need application data; payment options are requested only when the
     * intent brought no payment.
     */
    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData extendedData, boolean isOffline) {
        if (clientPaymentData == null) {
            showPaymentError();
        }

        companyInfoView.setCompany(getCompanyDataAt(selectedObjData.CompanyId));
        // Company info is shown only for objects owned by a company (id above 0) other than the
        // current user's.
        companyInfoView.setVisibility(selectedObjData.CompanyId > 0 && AppContext.getInstance().getCurrentUser().CompanyId != selectedObjData.CompanyId ? View.VISIBLE : View.GONE);

        // Services are loaded for the Standard fare, the same fare kind getReservation uses, and
        // the section is hidden when the list is empty or null.
        showLoading("check_additional_services_action");
        additionalServicesView.loadServices(selectedObjData.ObjId, ReservationData.FareKinds.Standard.getValue(),
                new RequestCallback<GetClientShipmentAdditionalServicesResponse>() {
                    @Override
                    public void onSuccess(GetClientShipmentAdditionalServicesResponse result) {
                        additionalServicesView.setVisibility(result.Services != null && result.Services.size() > 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(int errorCode) {
                        showMessage(errorCode);
                    }

                    @Override
                    public void onFinished() {
                        hideLoading("check_additional_services_action");
                    }
                });

        // For example, 100 included kilometres with a positive per-km cost show "100 km" plus the
        // formatted extra rate; without an extra rate only "100 km" is shown, and without included
        // distance the row is hidden.
        if (selectedObjData.ClientCostData != null && selectedObjData.ClientCostData.DistanceIncludedInTotalCost > 0) {
            distanceCostText.setText(selectedObjData.ClientCostData.CostPerKilometerNotIncludedInTotalCost > 0 ?
                    getString(R.string.distance_included_with_extra_cost_format,
                            selectedObjData.ClientCostData.DistanceIncludedInTotalCost + " km",
                            PriceFormatter.formatPriceWithUnit(selectedObjData.ClientCostData.CostPerKilometerNotIncludedInTotalCost,
                                    getString(R.string.price_per_km_unit)))
                    :
                    getString(R.string.distance_included_format,
                            selectedObjData.ClientCostData.DistanceIncludedInTotalCost + " km"));
        } else {
            distanceCostLayout.setVisibility(View.GONE);
        }

        // The price list is requested last, after the payment load has started; it returns early
        // while no payment is known.
        loadGroupCost();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 201 returns a payment choice: on RESULT_OK both the payment and money box are
        // taken from the result; otherwise the current payment is kept and only the money box is
        // updated.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                paymentSelectionView.updatePaymentView((ClientPaymentData) data.getSerializableExtra("PAYMENT_DATA_RESULT_KEY"),
                        (MultiMoneyBox) data.getSerializableExtra("MONEY_BOX_RESULT_KEY"));
            } else {
                paymentSelectionView.updatePaymentView(paymentSelectionView.getSelectedPaymentData(),
                        (MultiMoneyBox) data.getSerializableExtra("MONEY_BOX_RESULT_KEY"));
            }
        } else if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                if (SelneRiaEngine.hasCurrentUser()) {
                    showPaymentError();
                } else {
                    runWhenReady(new SelneRiaEngine.UserReadyCallback() {
                        @Override
                        public void onReady() {
                            showPaymentError();
                        }
                    });
                }
            }
        } else {
            // Any other request code is passed to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a new ReservationData on every call from the fields and the current view selections;
     * callers check getPaymentData first, because its PaymentId and Type are read directly.
     */
    @Override
    protected final ReservationData getReservation() {
        ReservationData reservationData = new ReservationData(ReservationData.FareKinds.Standard);
        reservationData.ObjId = selectedObjData.ObjId;
        reservationData.StartTime = startTime;
        reservationData.StopTime = stopTime;
        reservationData.PaymentId = getPaymentData().PaymentId;
        reservationData.PaymentType = getPaymentData().Type;
        reservationData.InvoicePayerDescriptorId = paymentSelectionView.getSelectedInvoicePayerDescriptorId();
        reservationData.CanSwitchBetweenPrivateAndCorporate = canSwitchPrivateCorporate;
        reservationData.PersonCount = guestCount;
        reservationData.Description = description;
        reservationData.MoneyBoxId = paymentSelectionView.getSelectedMoneyBoxId();
        reservationData.Code = code;
        // Services are taken only once the view is bound, and are null before that.
        reservationData.AdditionalServices = additionalServicesView != null ? additionalServicesView.getSelectedReservationServices() : null;
        return reservationData;
    }

    /**
     * Gives the base slot logic the start time currently held by this screen.
     */
    @Override
    protected DateTime getStartDate() {
        return startTime;
    }

    /**
     * Gives the base slot logic the stop time currently held by this screen.
     */
    @Override
    protected DateTime getStopDate() {
        return stopTime;
    }

    /**
     * Stores the new start time and shows only the day when the base object has a check-in time,
     * otherwise day, month and time.
     */
    @Override
    protected void setStartTime(DateTime newStartTime, boolean isLocation) {
        startTime = newStartTime;
        startTimeText.setText(baseObjData != null && baseObjData.GroupCheckIn != null ? newStartTime.toString("d MMMM yyyy") : DateUtils.formatDayMonthTime(newStartTime));
    }

    /**
     * Same rule as setStartTime, keyed on the base object's check-out time.
     */
    @Override
    protected void setStopTime(DateTime newStopTime, boolean isLocation) {
        stopTime = newStopTime;
        stopTimeText.setText(baseObjData != null && baseObjData.GroupCheckOut != null ? newStopTime.toString("d MMMM yyyy") : DateUtils.formatDayMonthTime(newStopTime));
    }

    /**
     * This screen has no overlay container.
     */
    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    /**
     * Reports false to the base class.
     */
    @Override
    protected boolean usesObjData() {
        return false;
    }

    /**
     * Reports that this is not the rent screen.
     */
    @Override
    public boolean isRentScreenActive() {
        return false;
    }

    /**
     * Reports that no location is required for this screen.
     */
    @Override
    protected boolean isLocationRequired() {
        return false;
    }
}
