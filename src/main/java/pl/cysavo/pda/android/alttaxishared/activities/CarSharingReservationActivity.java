/*
 * Shows a vehicle's fare options, payment selection and extras, then either books a reservation or
 * hands the chosen payment data back to the caller. setupContent reads the launch extras and wires
 * views and listeners. onSelneRiaDataReady fills them from objData: it builds one fare card per
 * fare kind, hides cards with no matching cost, selects the first visible one and loads additional
 * services and payment data. Confirming goes through confirmReservation, which either calls the
 * trip manager's reserve with a RentCallback or returns the payment data at once. The rentFailed
 * flag is shared by RentCallback and finishWithError and reaches the caller as the boolean
 * "ERROR_CODE" extra.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.TooltipHelper;
import app.controller.BaseController;
import app.controller.RentFlow;
import app.selneria.engine.SelneRiaEngine;
import app.prefs.AppPreferences;
import app.history.tasks.RequestEngine;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.util.DialogUtils;
import app.util.PriceFormatter;
import app.dashboard.viewmodel.AppContext;

import pl.cysavo.pda.android.alttaxishared.apiresponse.GetClientShipmentAdditionalServicesResponse;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientInvoicePayer;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.views.AdditionalServiceContainerView;
import pl.cysavo.pda.android.alttaxishared.views.BaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.DrivingStyleDiscountView;
import pl.cysavo.pda.android.alttaxishared.views.FareDetailsView;
import pl.cysavo.pda.android.alttaxishared.views.ObjCostView;
import pl.cysavo.pda.android.alttaxishared.views.OtherCompanyInfoView;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

/**
 * Acts as its own click listener for the confirm and payment buttons and as the payment view's
 * change listener, so these callbacks arrive in onClick and onSelectedPaymentDataChanged.
 */
public class CarSharingReservationActivity extends BaseOrderActivity implements View.OnClickListener, RentFlow.RentFlowHost, PaymentSelectionView.OnSelectedPaymentDataChangedListener
{
    private final static String SUBTITLE_REQUEST_KEY = "SUBTITLE_REQUEST_KEY";
    private static final String IS_SERVICE_RENT_REQUEST_KEY = "IS_SERVICE_RENT_REQUEST_KEY";
    private static final String PARKING_START_FEE_KEY = "PARKING_START_FEE_KEY";
    /**
     * Public so callers can read the result of finishWithPaymentData; onActivityResult also reads
     * a result extra under the same literal string for request code 201.
     */
    public static final String PAYMENT_DATA_RESULT_KEY = "PAYMENT_DATA_RESULT_KEY";

    /**
     * Request code used when a second click on an already selected fare card opens the price list;
     * the result carries the fare kind picked there.
     */
    private static final int PRICE_LIST_TIME_START_SELECTION = 207;
    private final static String ADD_RESERVATION_ID_REQUEST_KEY = "ADD_RESERVATION_ID_REQUEST_KEY";

    private MaterialButton paymentButton;

    /**
     * Read from the launch intent; when true, confirming sends a reservation request, otherwise
     * the screen just returns the selected payment data.
     */
    private boolean addReservationRequested = false;
    private boolean isServiceRent = false;
    /**
     * Set true by RentCallback.onError and reset by finishSuccessfully; finishWithError passes it
     * on, so a cancelled result with true means a rent attempt failed.
     */
    private boolean rentFailed = false;
    private double parkingStartFee = 0d;
    /**
     * Copy of the launch fee; it drives the confirm button label and the parking start fee
     * section.
     */
    private double initialParkingFee = 0d;

    private ViewGroup multiPriceContainer;
    private ViewGroup multiPriceSection;
    private ViewGroup fareKindsContainer;
    private ViewGroup singlePriceContainer;
    private ViewGroup servicemanContainer;
    private ViewGroup parkingStartFeeContainer;
    private ViewGroup parkingFeeContainer;
    private ViewGroup virtualServiceContainer;
    /**
     * Supplied by the application and may be null; when it exists and is visible,
     * getSelectedFareKind takes its fare kind over the fare cards.
     */
    private BaseObjView multiPriceView;
    private SelectedObjView selectedObjView;
    private OtherCompanyInfoView otherCompanyInfoView;
    private ObjCostView objCostView;
    private DrivingStyleDiscountView drivingStyleDiscountView;
    private PaymentSelectionView paymentSelectionView;
    private Switch reservationSwitch;
    private HorizontalScrollView fareKindsScrollView;
    private AdditionalServiceContainerView additionalServiceContainerView;

    private ImageButton fareKindsHelpButton;
    private ImageButton priceListButton;
    private ImageButton switchHelpButton;
    private ImageButton costHelpButton;
    private TextView costTextView;
    private MaterialButton confirmButton;

    /**
     * Packs the title, flags and parking fee as extras, adds the object through putRentExtras and
     * starts this screen for a result under the caller's request code, with an empty options
     * bundle.
     */
    public static void launch(Activity activity, int requestCode, String title, boolean addReservation, ClientObjDataExtended obj, boolean isServiceRent, double parkingFee)
    {
        Bundle otpions = new Bundle();
        Intent intent = new Intent(activity, CarSharingReservationActivity.class);
        intent.putExtra(SUBTITLE_REQUEST_KEY, title);
        intent.putExtra(ADD_RESERVATION_ID_REQUEST_KEY, addReservation);
        intent.putExtra(IS_SERVICE_RENT_REQUEST_KEY, isServiceRent);
        intent.putExtra(PARKING_START_FEE_KEY, parkingFee);
        putRentExtras(intent, null, obj, null);
        activity.startActivityForResult(intent, requestCode, otpions);

    }


    /**
     * Used by back, the toolbar's navigation click and the contact error path; the caller always
     * gets RESULT_CANCELED, and the boolean tells a plain exit (false) from a failed rent (true).
     */
    private void finishWithError()
    {
        Intent intent = new Intent();
        intent.putExtra("ERROR_CODE", rentFailed);
        setResult(RESULT_CANCELED, intent);
        supportFinishAfterTransition();
    }

    /**
     * Reached only when no reservation was requested; the payment extra can be null when the
     * application treats payment as optional for this object.
     */
    private void finishWithPaymentData()
    {
        Intent intent = new Intent();
        intent.putExtra(PAYMENT_DATA_RESULT_KEY, paymentSelectionView.getSelectedPaymentData());
        setResult(RESULT_OK, intent);
        supportFinishAfterTransition();
    }

    /**
     * Checks sources in a fixed priority: a visible single cost view always means Standard, then a
     * visible multi-price view gives its own kind, otherwise the first selected fare card wins.
     * Returns null when none of these applies, which onSelneRiaDataReady relies on to select the
     * first visible card. The loop casts every child, so fareKindsContainer must hold only
     * FareDetailsView instances.
     */
    private ReservationData.FareKinds getSelectedFareKind()
    {
        if (objCostView.getVisibility() == View.VISIBLE)
        {
            return ReservationData.FareKinds.Standard;
        }
        if (multiPriceView != null && multiPriceView.getVisibility() == View.VISIBLE)
        {
            return multiPriceView.getFareKind();
        }
        for (int i = 0; i < fareKindsContainer.getChildCount(); i++)
        {
            FareDetailsView view = (FareDetailsView) fareKindsContainer.getChildAt(i);
            if (view.isSelected())
            {
                return view.getFareKind();
            }
        }
        return null;
    }

    /**
     * Loads payment data for the object's company and object into the payment view; only if that
     * load fails does it show an error dialog.
     */
    private void showPaymentError()
    {
        paymentSelectionView.loadPaymentData(objData.CompanyId, objData.ObjId, new RequestEngine.ErrorCallback()
        {
            @Override
            public void onError(int errorCode)
            {
                {
                    // The error can arrive after the screen has started finishing, and a dialog
                    // must not be shown on a finishing activity.
                    if (isFinishing())
                    {
                        return;
                    }
                    DialogUtils.showTitledDialogWithButton(CarSharingReservationActivity.this,
                            getString(ErrorCodeHelper.getErrorStringId(errorCode)) + "\n\n" + getString(R.string.errorContactHint), getString(R.string.errorTitle),
                            getString(R.string.okButton), new DialogUtils.DialogListener()
                            {
                                @Override
                                public void onPositive()
                                {
                                    // Closing the dialog leaves the screen through onBackPressed,
                                    // so the caller gets a cancelled result.
                                    onBackPressed();
                                }

                                @Override
                                public void onNegative()
                                {
                                }
                            });
                }
            }
        });
    }

    /**
     * addReservation comes from the reservation switch, or is true for an unlock request;
     * openStart tells RentCallback whether to start usage right after the reservation succeeds.
     */
    private void confirmReservation(boolean addReservation, boolean openStart)
    {
        // Stops here with a dialog when no payment method is selected unless the application marks
        // payment optional for this object; nothing is sent and the screen stays open.
        if (paymentSelectionView.getSelectedPaymentData() == null && !SelneRiaApplication.getInstance().isPaymentOptional(objData.ObjId))
        {
            DialogUtils.showTitledDialog(CarSharingReservationActivity.this, R.string.noPaymentTitle, R.string.noPaymentMessage, R.string.okButton, null);
            return;
        }
        if (addReservationRequested)
        {
            // Stores this object as the selected one and saves preferences before the reservation
            // request is sent.
            AppPreferences.getInstance().setSelectedObjId(objData.ObjId);
            AppPreferences.getInstance().save();
            // Sends the fare kind from getSelectedFareKind, payment id 0 when no payment is
            // selected, the money box and invoice payer ids and the selected services;
            // RentCallback handles the result and decides whether usage is started.
            getTripManager().reserve(getSelectedFareKind(), objData, 0,
                    paymentSelectionView.getSelectedPaymentData() != null ? paymentSelectionView.getSelectedPaymentData().PaymentId : 0
                    , paymentSelectionView.getSelectedMoneyBoxId(), paymentSelectionView.getSelectedInvoicePayerDescriptorId(),
                    addReservation, additionalServiceContainerView.getSelectedReservationServices(), null, true, new RentCallback(openStart));
        } else
        {
            finishWithPaymentData();
        }
    }

    /**
     * Called on every fare change so the offered services always match the selected fare kind; the
     * loading key shown here must equal the one hidden in onFinished, or the progress indicator
     * stays up.
     */
    private void loadAdditionalServices()
    {
        showLoading("additional_services_operation_name");

        additionalServiceContainerView.loadServices(objData.ObjId, getSelectedFareKind().getValue(), new RequestCallback<GetClientShipmentAdditionalServicesResponse>()
        {
            @Override
            public void onSuccess(GetClientShipmentAdditionalServicesResponse response)
            {
                // The services view is shown only when the response has at least one service; a
                // null or empty list hides it.
                additionalServiceContainerView.setVisibility((response.Services != null && response.Services.size() > 0) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int errorCode)
            {
                // Skips the message once the activity is finishing, because the request can finish
                // after the user has left.
                if (isFinishing())
                {
                    return;
                }
                showMessage(errorCode);
            }

            @Override
            public void onFinished()
            {
                // Skips hiding the loader on a finishing activity for the same reason.
                if (isFinishing())
                {
                    return;
                }
                hideLoading("additional_services_operation_name");
            }
        });
    }

    /**
     * Reads the launch extras into fields before setContentView; every findViewById below needs
     * the layout to be set first.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);

        addReservationRequested = getIntent().getBooleanExtra(ADD_RESERVATION_ID_REQUEST_KEY, false);
        isServiceRent = getIntent().getBooleanExtra(IS_SERVICE_RENT_REQUEST_KEY, false);
        parkingStartFee = getIntent().getDoubleExtra(PARKING_START_FEE_KEY, 0);
        initialParkingFee = parkingStartFee;
        setContentView(R.layout.carSharingReservation);

        multiPriceContainer = findViewById(R.id.multiPriceContainer);
        multiPriceSection = findViewById(R.id.multiPriceSection);
        fareKindsContainer = findViewById(R.id.fareKindsContainer);
        selectedObjView = findViewById(R.id.selectedObjView);
        selectedObjView.setButtonsPanelVisible(false);
        selectedObjView.setSlidingViewVisible(false);
        otherCompanyInfoView = findViewById(R.id.otherCompanyInfoView);
        otherCompanyInfoView.setColor(getResources().getColor(R.color.otherCompanyColor));
        singlePriceContainer = findViewById(R.id.singlePriceContainer);
        parkingStartFeeContainer = findViewById(R.id.parkingStartFeeContainer);
        servicemanContainer = findViewById(R.id.servicemanContainer);
        // opens the standard price list
        OnClickListener listener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PriceListActivity.start(CarSharingReservationActivity.this, objData, ReservationData.FareKinds.Standard);
            }
        };
        parkingFeeContainer = findViewById(R.id.parkingFeeContainer);
        // The parking fee section appears only for a positive fee; a fee of 0 or a missing extra
        // hides it.
        parkingFeeContainer.setVisibility(parkingStartFee > 0d ? View.VISIBLE : View.GONE);
        additionalServiceContainerView = findViewById(R.id.additionalServiceContainerView);
        objCostView = findViewById(R.id.objCostView);
        objCostView.setOnClickListener(listener);
        fareKindsScrollView = findViewById(R.id.fareKindsScrollView);
        drivingStyleDiscountView = findViewById(R.id.drivingStyleDiscountView);
        paymentSelectionView = findViewById(R.id.paymentSelectionView);
        paymentSelectionView.setOnSelectedPaymentDataChangedListener(this);
        costTextView = findViewById(R.id.costTextView);
        costTextView.setText(getString(R.string.costFormat, PriceFormatter.formatPrice(parkingStartFee)));
        reservationSwitch = findViewById(R.id.reservationSwitch);
        fareKindsHelpButton = findViewById(R.id.fareKindsHelpButton);
        fareKindsHelpButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TooltipHelper.showTooltip(CarSharingReservationActivity.this, fareKindsContainer, getString(R.string.fareKindsHelp));
            }
        });
        priceListButton = findViewById(R.id.priceListButton);
        priceListButton.setOnClickListener(listener);
        costHelpButton = findViewById(R.id.costHelpButton);
        costHelpButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TooltipHelper.showTooltip(CarSharingReservationActivity.this, costTextView, getString(R.string.costHelp));
            }
        });
        switchHelpButton = findViewById(R.id.switchHelpButton);
        switchHelpButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TooltipHelper.showTooltip(CarSharingReservationActivity.this, reservationSwitch, getString(R.string.switchHelp));

            }
        });

        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);
        // A positive fee puts the price on the button, so 12.5 becomes the formatted
        // payButtonLabelWithPrice text; 0 gives the plain label.
        confirmButton.setText(initialParkingFee > 0 ? getString(R.string.payButtonLabelWithPrice, PriceFormatter.formatPrice(initialParkingFee)) : getString(R.string.payButtonLabel));

        paymentButton = findViewById(R.id.paymentButton);
        paymentButton.setOnClickListener(this);
        paymentButton.setText(SelneRiaApplication.getInstance().getExtendedText(objData));
        // A resource id of 0 or less counts as no icon, so setIcon is skipped.
        if (SelneRiaApplication.getInstance().getExtendedRes(objData) > 0)
        {
            paymentButton.setIcon(getDrawable(SelneRiaApplication.getInstance().getExtendedRes(objData)));
        }
        // With neither text nor icon from the application, the payment button is hidden and the
        // empty and hint views are shown instead of the filled view; otherwise the opposite set is
        // shown.
        if (SelneRiaApplication.getInstance().getExtendedText(objData) == null && SelneRiaApplication.getInstance().getExtendedRes(objData) <= 0)
        {
            paymentButton.setVisibility(View.GONE);
            findViewById(R.id.paymentEmptyView).setVisibility(View.VISIBLE);
            findViewById(R.id.paymentFilledView).setVisibility(View.GONE);
            findViewById(R.id.paymentHintView).setVisibility(View.VISIBLE);
        } else
        {
            paymentButton.setVisibility(View.VISIBLE);
            findViewById(R.id.paymentEmptyView).setVisibility(View.GONE);
            findViewById(R.id.paymentFilledView).setVisibility(View.VISIBLE);
            findViewById(R.id.paymentHintView).setVisibility(View.GONE);
        }

        virtualServiceContainer = findViewById(R.id.virtualServiceContainer);
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return findViewById(R.id.progressLayout);
    }

    @Override
    public void onSelectedPaymentDataChanged(ClientPaymentData clientPaymentData)
    {
        // The virtual service section needs all three: a service rent, a non-null payment and a
        // payment flagged as a virtual service; a null payment hides it.
        virtualServiceContainer.setVisibility(isServiceRent && clientPaymentData != null && clientPaymentData.isVirtualService() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean shouldSendEvents()
    {
        return true;
    }

    @Override
    protected void onSelneRiaDataReady(final SelneRiaExtendedData selneRiaData, final boolean isRestored)
    {
        // The toolbar's navigation click leaves the screen the same way back does, through
        // finishWithError.
        createToolbar(R.id.toolbar, getString(R.string.toolbarTitle), getIntent().getStringExtra(SUBTITLE_REQUEST_KEY), getAccentColor(), true, null, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithError();
            }
        });

        servicemanContainer.setVisibility(SelneRiaApplication.getInstance().isMainActivityClass(AppContext.getInstance().getUserData().IsSelneRiaServiceman) ? View.VISIBLE : View.GONE);
        if (objData != null)
        {
            selectedObjView.bind(objData, null, null);
            if (objData.isForSale())
            {
                selectedObjView.showTooltip(getString(R.string.forSaleText));
            }

            objCostView.setObjData(objData);
            drivingStyleDiscountView.setObjData(objData);
            drivingStyleDiscountView.setVisibility(objData.GroupDrivingStyleDepositDiscount > 0 ? View.VISIBLE : View.GONE);
            otherCompanyInfoView.setCompany(getCompanyDataAt(objData.CompanyId));
            // Shown only when the object belongs to a real company (id above 0) that differs from
            // the user's own company.
            otherCompanyInfoView.setVisibility(objData.CompanyId > 0 && AppContext.getInstance().getUserData().CompanyId != objData.CompanyId ? View.VISIBLE : View.GONE);

            multiPriceView = SelneRiaApplication.getInstance().getExtendedView(this);
            if (multiPriceView != null)
            {
                multiPriceView.set(objData);
                // The extended view is hidden for objects that support the multi price list, so at
                // most one of the multi-price section and this view can be visible.
                multiPriceView.setVisibility(objData.supportsMultiPriceList() ? View.GONE : View.VISIBLE);
            }

            multiPriceSection.setVisibility(objData.supportsMultiPriceList() && !AppContext.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
            // The single cost view is shown only when there is no multi price list, no extended
            // view and the user is not a serviceman; when it is visible, getSelectedFareKind
            // always answers Standard.
            objCostView.setVisibility(!objData.supportsMultiPriceList() && multiPriceView == null && !AppContext.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
            singlePriceContainer.setVisibility(!objData.supportsMultiPriceList() && multiPriceView == null && !objData.isFreeOfCharge() && !AppContext.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
            // Builds one card per fare kind value; the switch below hides each card whose cost
            // fields are all zero, and kinds without a case keep the card's default visibility.
            for (final ReservationData.FareKinds fareKind : ReservationData.FareKinds.values())
            {
                FareDetailsView view = new FareDetailsView(CarSharingReservationActivity.this);
                view.setEnlargeSelected(true);
                view.bind(objData, fareKind);
                view.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // a second click on the already selected fare opens its price list
                        boolean topClicked = view.isSelected();
                        // Clears the selection on every sibling first, so exactly one card stays
                        // selected after the click.
                        for (int i = 0; i < ((ViewGroup) view.getParent()).getChildCount(); i++)
                        {
                            ((ViewGroup) view.getParent()).getChildAt(i).setSelected(false);
                        }
                        view.setSelected(true);
                        fareKindsScrollView.smoothScrollTo(view.getLeft(), 0);
                        // The driving style discount applies only to the Standard fare and only
                        // when the object's discount is positive.
                        drivingStyleDiscountView.setVisibility(fareKind == ReservationData.FareKinds.Standard && objData.GroupDrivingStyleDepositDiscount > 0 ? View.VISIBLE : View.GONE);
                        // Servicemen do not get additional services, so the request is skipped for
                        // them.
                        if (!AppContext.getInstance().getUserData().IsSelneRiaServiceman)
                        {
                            loadAdditionalServices();
                        }

                        if (topClicked)
                        {
                            PriceListActivity.startForResult(CarSharingReservationActivity.this, PRICE_LIST_TIME_START_SELECTION, objData, fareKind);
                        }

                    }
                });
                switch (fareKind)
                {
                    case DailyWithFuelFee:
                        view.setVisibility(objData.GroupDailyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;

                    case WeeklyWithFuelFee:
                        view.setVisibility(objData.GroupWeeklyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;

                    case MonthlyWithFuelFee:
                        view.setVisibility(objData.GroupMonthlyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;

                    case TimeAndFuel:
                        view.setVisibility(objData.GroupMaxDailyTimeCostWithFuel > 0 || objData.GroupUsageCostPerHourWithFuel > 0 ? View.VISIBLE : View.GONE);
                        break;

                    case Standard:
                        // Standard is offered when any one of the per kilometre, per hour or
                        // parking rates is positive.
                        view.setVisibility(objData.GroupUsageCostPerKilometer > 0 || objData.GroupUsageCostPerHour > 0 || objData.GroupParkingCostPerHour > 0  ? View.VISIBLE : View.GONE);
                        break;

                    case Hourly:
                        view.setVisibility(objData.GroupHourlyTimeCost > 0 ? View.VISIBLE : View.GONE);
                        break;

                    case WeekDailyWithFuelFee:
                        view.setVisibility(objData.GroupWeekDailyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;

                    case MonthDailyWithFuelFee:
                        view.setVisibility(objData.GroupMonthDailyTimeCostWithFuelFee > 0 ? View.VISIBLE : View.GONE);
                        break;


                }
                // The card is added before its layout params are read, so the params come from the
                // container and can be cast to LinearLayout.LayoutParams.
                fareKindsContainer.addView(view);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.fareKindSpacing) / 2;
                // Each card is 260 dp wide with half the fare spacing as its right margin, so the
                // cards scroll sideways in the scroll view.
                params.width = (int) DisplayUtils.dpToPx(260, this);
                view.setLayoutParams(params);
                // the first visible fare kind is selected by default
                boolean selected = view.getVisibility() == View.VISIBLE && getSelectedFareKind() == null;
                view.setSelected(selected);
                if (selected)
                {
                    loadAdditionalServices();
                }
            }

            // A visible extended view takes the place of the selected object view, and the company
            // info loses its bottom margin; otherwise the object view stays and the company info
            // is pulled up by 12 dp through a negative top margin.
            if (multiPriceView != null && multiPriceView.getVisibility() == View.VISIBLE)
            {
                multiPriceContainer.setVisibility(View.VISIBLE);
                multiPriceContainer.addView(multiPriceView);
                selectedObjView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otherCompanyInfoView.getLayoutParams();
                params.bottomMargin = 0;
                otherCompanyInfoView.setLayoutParams(params);

            } else
            {
                multiPriceContainer.setVisibility(View.GONE);
                selectedObjView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otherCompanyInfoView.getLayoutParams();
                params.topMargin = (int) DisplayUtils.dpToPx(-12, this);
                otherCompanyInfoView.setLayoutParams(params);

            }


            // Payment data is loaded only after all object views are bound.
            showPaymentError();
        } else
        {
            // Without object data, every price section and the discount view are hidden.
            singlePriceContainer.setVisibility(View.GONE);
            objCostView.setVisibility(View.GONE);
            multiPriceSection.setVisibility(View.GONE);
            drivingStyleDiscountView.setVisibility(View.GONE);
        }

        // Shown for a positive launch fee except to servicemen; it is set in both branches above,
        // so it does not depend on objData.
        parkingStartFeeContainer.setVisibility(initialParkingFee > 0 && !AppContext.getInstance().getUserData().IsSelneRiaServiceman ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isLocationRequired()
    {
        return false;
    }

    @Override
    protected FrameLayout getOverlayContainer()
    {
        return null;
    }

    @Override
    protected boolean usesObjData()
    {
        return false;
    }

    /**
     * An unlock for this same object confirms with a reservation and starts usage straight away;
     * an unlock for any other object only shows an error.
     */
    @Override
    protected void onObjUnlockRequested(ClientObjDataExtended obj)
    {
        if (objData.ObjId == obj.ObjId)
        {
            confirmReservation(true, true);
        } else
        {
            showUnknownObjError(obj);
        }

    }

    @Override
    public boolean isRentScreenActive()
    {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // RESULT_OK applies both the returned payment and money box; any other result keeps the
        // current payment and still takes the money box from the returned data.
        if (requestCode == 201)
        {
            if (resultCode == RESULT_OK)
            {
                paymentSelectionView.updatePaymentView((ClientPaymentData) data.getSerializableExtra("PAYMENT_DATA_RESULT_KEY"),
                        (MultiMoneyBox) data.getSerializableExtra("MONEY_BOX_RESULT_KEY"));

            } else
            {
                paymentSelectionView.updatePaymentView(paymentSelectionView.getSelectedPaymentData(),
                        (MultiMoneyBox) data.getSerializableExtra("MONEY_BOX_RESULT_KEY"));
            }

        } else if (requestCode == 203)
        {
            // Payment data is reloaded at once when a current user exists, otherwise runWhenReady
            // defers the reload until the user is ready.
            if (resultCode == RESULT_OK)
            {
                if (SelneRiaEngine.hasCurrentUser())
                {
                    showPaymentError();
                } else
                {
                    runWhenReady(new SelneRiaEngine.UserReadyCallback()
                    {
                        @Override
                        public void onReady()
                        {
                            showPaymentError();
                        }
                    });
                }

            }

        } else if (requestCode == PRICE_LIST_TIME_START_SELECTION)
        {
            if (resultCode == RESULT_OK)
            {
                // Selects the card whose fare kind matches the returned kind and clears the rest;
                // when no card matches, all end up cleared and the scroll, discount and service
                // steps are skipped.
                ReservationData.FareKinds kind = (ReservationData.FareKinds) data.getSerializableExtra("FARE_KIND_SELECTED_RESULT_KEY");
                FareDetailsView selectedView = null;
                for (int i = 0; i < fareKindsContainer.getChildCount(); i++)
                {
                    FareDetailsView view = (FareDetailsView) fareKindsContainer.getChildAt(i);
                    if (kind == view.getFareKind())
                    {
                        selectedView = view;
                        view.setSelected(true);
                    } else
                    {
                        view.setSelected(false);
                    }
                }
                if (selectedView != null)
                {
                    fareKindsScrollView.smoothScrollTo(selectedView.getLeft(), 0);
                    drivingStyleDiscountView.setVisibility(kind == ReservationData.FareKinds.Standard && objData.GroupDrivingStyleDepositDiscount > 0 ? View.VISIBLE : View.GONE);
                    if (!AppContext.getInstance().getUserData().IsSelneRiaServiceman)
                    {
                        loadAdditionalServices();
                    }
                }
            }

        } else if (requestCode == 49374)
        {
            // result of the barcode scanner
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // Only a non-null scan result with contents is sent on as an unlock event.
            if (result != null && result.getContents() != null)
            {
                sendEventIfAllowed(result.getContents(), ActionType.Unlock);
            }
        } else if (requestCode == 209 && resultCode == RESULT_OK)
        {
            // Handled only for RESULT_OK; any other result for this request code falls through to
            // the super implementation.
            paymentSelectionView.setSelectedPayer((ClientInvoicePayer) data.getSerializableExtra("SELECTED_PAYER_RESULT_KEY"));
        } else
        {
            // Request codes not handled here are passed to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed()
    {
        // Does not call super; back always ends the screen with a cancelled result that carries
        // rentFailed.
        finishWithError();
    }

    @Override
    public void onClick(View view)
    {
        if (view == confirmButton)
        {
            // The reservation switch decides whether a reservation is added, and usage is never
            // started from this button.
            confirmReservation(reservationSwitch.isChecked(), false);

        } else if (view == paymentButton)
        {
            // The payment button only hands control to the application's own handler.
            SelneRiaApplication.getInstance().onBeforeActivity(this);

        }
    }

    /**
     * Handles the reserve result; when asked, it chains into the usage flow, and it closes the
     * screen only on success, on a usage failure after a successful reservation, or on the contact
     * error path.
     */
    public class RentCallback implements BaseController.ResultCallback<RentData>
    {
        // set once the reservation succeeded and usage is being started
        private boolean usageStarted = false;
        /**
         * Comes from confirmReservation's openStart; true only for the unlock path.
         */
        private boolean startUsage;

        public RentCallback(boolean startUsage)
        {
            this.startUsage = startUsage;
        }

        /**
         * Resets rentFailed so the caller gets RESULT_OK with "ERROR_CODE" false.
         */
        private void finishSuccessfully()
        {
            rentFailed = false;
            Intent intent = new Intent();
            intent.putExtra("ERROR_CODE", rentFailed);
            setResult(RESULT_OK, intent);
            supportFinishAfterTransition();
        }

        @Override
        public void onError(final int errorCode)
        {
            // Once usage has started the reservation itself has succeeded, so a later usage flow
            // error still finishes with RESULT_OK instead of reporting a failed rent.
            if (usageStarted)
            {
                finishSuccessfully();
                return;
            }
            // Set before the dialog so any later exit through finishWithError reports the failure.
            rentFailed = true;
            ErrorCodeHelper.showErrorDialog(CarSharingReservationActivity.this, errorCode, new DialogUtils.DialogListener()
            {
                @Override
                public void onPositive()
                {
                    // Only error code -31 opens contact and closes the screen on the positive
                    // button; for any other code the dialog just closes and the user stays here,
                    // free to retry.
                    if (errorCode == -31)
                    {
                        ((SelneRiaApplication) getApplication()).startContact(CarSharingReservationActivity.this, SelneRiaEngine.getCurrentUser().CompanyName, AppContext.getInstance().getUserData().UserName);
                        finishWithError();
                    }
                }

                @Override
                public void onNegative()
                {
                }
            });
        }

        @Override
        public void onSuccess(RentData rentData)
        {
            // usageStarted is set before the usage flow starts, so errors forwarded from the flow
            // are handled by the branch at the top of onError.
            if (startUsage)
            {
                usageStarted = true;
                getTripManager().startUsageFlow(objData, rentData, null, new BaseController.CancellableResultCallback<RentData>()
                {
                    @Override
                    public void onSuccess(RentData result)
                    {
                        finishSuccessfully();
                    }

                    @Override
                    public void onError(int errorCode)
                    {
                        // Sends usage errors through the outer onError, which finishes
                        // successfully because usageStarted is already true.
                        RentCallback.this.onError(errorCode);
                    }

                    @Override
                    public void onCancelled()
                    {
                    }
                });
            }else
            {
                // Without a usage start the reservation result is final, and the screen closes
                // with RESULT_OK.
                finishSuccessfully();
            }

        }
    }


}
