/*
 * Shows the summary of one finished rent: its start and stop times and places, its costs,
 * driving-style score, money-box bonus and an object image, with an optional driving-style summary
 * or history section and a menu entry that opens the rent's history. Callers start it with
 * startSummary, which packs the rent data and display flags into the intent. setupContent then
 * binds the views and fills everything that comes straight from rentData. Once the base activity
 * reports its data ready, onSelneRiaDataReady sets titles and images, splits combined rents into
 * primary and secondary cost panels, and starts the history and summary loads. The history
 * callback and onMenuItemClick share historyLoaded and reserveAgainPending, so a history request
 * made before loading ends is carried out when it finishes.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.UiConstants;
import app.selneria.application.SelneRiaApplication;
import app.controller.BaseController;
import app.selneria.engine.SelneRiaEngine;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.dashboard.viewmodel.AppContext;
import app.util.ColorUtils;
import app.util.DateUtils;
import app.util.DelayedCalls;
import app.util.PriceFormatter;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.shared.activities.HistoryActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.data.ClientObjMediaDataList;
import pl.cysavo.pda.android.shared.data.DrivingStyleData;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.cysavo.pda.android.shared.fragments.DrivingStyleDetailsFragment;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;
import it.sephiroth.android.library.tooltip.Tooltip;

import org.joda.time.DateTime;

/**
 * The rentData, objData and masterObjData fields used throughout are inherited rather than
 * declared here; putRentExtras in startSummary is what places the rent, master object and object
 * into the intent.
 */
public class RentSummaryActivity extends BaseSelneRiaActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    private ViewGroup locationContainer;
    private ViewGroup mainHistoryContainer;
    private ViewGroup moneyBoxContainer;
    private ViewGroup summaryContainer;
    private ViewGroup summaryRowContainer;
    private ViewGroup drivingStyleNoteContainer;
    private ViewGroup coverContainer;
    private ImageView coverImage;
    private ImageView moneyBoxIcon;
    private ObjImageView vehicleImage;
    private ObjImageView objectImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView fuelSavedText;
    private TextView startDateText;
    private TextView startDateMonthText;
    private TextView stopDateText;
    private TextView stopDateMonthText;
    private TextView usageStartText;
    private TextView usageStopText;
    private TextView distanceText;
    private TextView combinedRentsText;
    private TextView drivingStyleNoteText;
    private TextView drivingStyleDescriptionText;
    private TextView moneyBoxBonusText;
    private View reserveDivider;
    private RentParamsView primaryRentParams;
    private RentParamsView secondaryRentParams;
    private DrivingStyleDetailsFragment drivingStyleFragment;
    private ProgressBar summaryProgress;
    private MaterialCardView coverCard;
    private RatingBar drivingStyleRating;

    /**
     * Null until onCreateOptionsMenu runs; kept so that onSelneRiaDataReady can still set the
     * history item's visibility if the menu was created first.
     */
    private Menu optionsMenu;

    /**
     * Only the history callback's onFinished sets this; until then a history menu click is
     * deferred instead of opening the screen.
     */
    private boolean historyLoaded = false;
    // history was requested from the menu before it finished loading
    private boolean reserveAgainPending = false;
    private MaterialButton reserveAgainButton;

    /**
     * Static, so it holds for every instance in the process: after one tooltip has been shown,
     * startSummary turns the tip view off and setupContent no longer schedules the tooltip.
     */
    private static boolean tooltipShown;

    /**
     * Opens the history screen over exactly the rent's user start and stop times, with the details
     * option taken from the application setting.
     */
    private void openHistory() {
        HistoryActivity.start(this, objData, rentData.UserStartTime, rentData.UserStopTime, null, -1L, 0,
                            false, false, SelneRiaApplication.getInstance().isHistoryDetailsEnabled(),
                            false, false, false, true);
    }

    /**
     * Chooses the colour by range, not exact code: 80 or 100 gives the success colour, 150 or 200
     * the warning colour, and 201 or above the error colour.
     */
    private int getDrivingStyleColor(int summaryDescriptionCode) {
        if(summaryDescriptionCode <= 100) {
            return ColorUtils.resolveColor(this, R.color.colorSuccess);
        }
        else if(summaryDescriptionCode <= 200) {
            return getResources().getColor(R.color.warning);
        }
        else {
            return ColorUtils.resolveColor(this, R.color.colorError);
        }
    }

    /**
     * Maps each known summary code to its message; None and any unmatched code give null, which
     * leaves the description text empty.
     */
    private String getDrivingStyleDescription(int summaryDescriptionCode) {
        if(summaryDescriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.None.getValue()) {
            return null;
        }
        else if(summaryDescriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.GreatMoneyBoxWasTopped.getValue()) {
            return getString(R.string.drivingStyleGreatMoneyBoxTopped);
        }
        else if(summaryDescriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.GreatMoneyBoxWasNotToppedDueToPoorDrivingStyleInThePast.getValue()) {
            return getString(R.string.drivingStyleGreatMoneyBoxNotTopped);
        }
        else if(summaryDescriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.ImproveDrivingStyleAccountMayBeLocked.getValue()) {
            return getString(R.string.drivingStyleImproveAccountMayBeLocked);
        }
        else if(summaryDescriptionCode == RentData.DrivingStyleSummaryDescriptionCodes.ImproveDrivingStyleMoneyBoxWillBeTopped.getValue()) {
            return getString(R.string.drivingStyleImproveMoneyBoxWillBeTopped);
        }
        else return null;
    }

    /**
     * Hides the summary rows and shows the spinner while the summary for this object and time
     * range loads. An error hides the whole summary container and shows a toast only for a
     * positive message id; success shows the rows and hands the driving-style row, distance and
     * times to the fragment.
     */
    private void loadSummary(final ClientObjDataExtended objData, final RentData rentData) {
        summaryRowContainer.setVisibility(View.GONE);
        summaryProgress.setVisibility(View.VISIBLE);
        AppContext.getInstance().loadSummary(objData.ObjId, rentData.UserStartTime, rentData.UserStopTime, new AppContext.SummaryCallback() {
            @Override
            public void onFinished()
            {
                summaryProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorMessageId, Exception ex)
            {
                summaryContainer.setVisibility(View.GONE);

                if(errorMessageId > 0) {
                    Toast.makeText(RentSummaryActivity.this, errorMessageId, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(SummaryRow row)
            {
                summaryRowContainer.setVisibility(View.VISIBLE);
                drivingStyleFragment.setData(new DrivingStyleData(objData, row.DrivingStyleRow, row.Distance, row.StartTime, row.StopTime));
            }
        });
    }

    /**
     * The anchor is the toolbar's history item, looked up 100 ms later through DelayedCalls. If
     * that view is not found, nothing is shown and tooltipShown stays false, so a later summary
     * tries again.
     */
    private void showTooltip() {
        DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
            @Override
            public void delayedMethodToCall() {
                View anchorView = findViewById(R.id.actionHistory);

                if (anchorView != null) {
                    final Tooltip.Builder toolTip = new Tooltip.Builder(102);

                    toolTip.anchor(anchorView, Tooltip.Gravity.BOTTOM);

                    final Tooltip.ClosePolicy toolTipOptions = new Tooltip.ClosePolicy();

                    toolTipOptions.insidePolicy(true, false);

                    toolTipOptions.outsidePolicy(true, false);

                    // A touch inside or outside the tooltip closes it, and it also closes after
                    // 5000 ms.
                    toolTip.closePolicy(toolTipOptions, 5000L);

                    toolTip.text(getString(R.string.historyTooltip));

                    toolTip.withArrow(true);

                    toolTip.withOverlay(false);

                    toolTip.withStyleId(UiConstants.tooltipStyle);

                    toolTip.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);

                    toolTip.build();

                    Tooltip.make(RentSummaryActivity.this, toolTip).show();

                    // Set only after the tooltip is actually shown, which is what suppresses the
                    // tip on later launches.
                    tooltipShown = true;
                }
            }
        }, 100L);
    }

    /**
     * Puts the rent data and display flags in the intent and starts this screen for a result with
     * the caller's request code. The options bundle passed along is empty.
     */
    public static void startSummary(Activity activity, int requestCode, final RentData rentData, final ClientObjDataExtended masterObjData, final ClientObjDataExtended objData,
                                        final String customTitle, final String customSubtitle,
                                        boolean showCostWithoutDiscount, boolean allowTip,
                                        boolean usePaidStatusColor, boolean showReserveAgainButton) {
        final Bundle options = new Bundle();

        final Intent intent = new Intent(activity, RentSummaryActivity.class);
        BaseSelneRiaActivity.putRentExtras(intent, rentData, masterObjData, objData);
        intent.putExtra("CUSTOM_TITLE_KEY", customTitle);
        intent.putExtra("CUSTOM_SUBTITLE_KEY", customSubtitle);
        intent.putExtra("SHOW_COST_WITHOUT_DISCOUNT_KEY", showCostWithoutDiscount);
        // The tip view is requested only if the caller allows it and no tooltip has been shown yet
        // in this process.
        intent.putExtra("SHOW_TIP_KEY", allowTip && !tooltipShown);
        intent.putExtra("USE_PAID_STATUS_COLOR_KEY", usePaidStatusColor);
        intent.putExtra("SHOW_RESERVE_AGAIN_BUTTON_KEY", showReserveAgainButton);

        activity.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activityRentSummary);

        final String customTitle = getIntent().getStringExtra("CUSTOM_TITLE_KEY");
        final String customSubtitle = getIntent().getStringExtra("CUSTOM_SUBTITLE_KEY");

        // Falls back to the standard title when no custom one was passed; the navigation click
        // closes the screen through supportFinishAfterTransition so that any activity transition
        // runs in reverse.
        createToolbar(R.id.toolbar, customTitle != null ? customTitle : getString(R.string.rentSummaryTitle),
                      customSubtitle != null ? customSubtitle : null, getAccentColor(), true, this,
                      new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  supportFinishAfterTransition();
                              }
                          });

        // The fragment is declared in the layout, so it exists once setContentView has returned;
        // loadSummary later fills it through setData.
        drivingStyleFragment = (DrivingStyleDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.drivingStyleDetailsFragment);

        drivingStyleFragment.setShowDetails(false);

        coverCard = findViewById(R.id.coverCard);

        coverContainer = findViewById(R.id.coverContainer);
        vehicleImage = findViewById(R.id.vehicleImage);
        objectImage = findViewById(R.id.objectImage);
        coverImage = findViewById(R.id.coverImage);
        titleText = findViewById(R.id.titleText);
        subtitleText = findViewById(R.id.subtitleText);
        fuelSavedText = findViewById(R.id.fuelSavedText);
        startDateText = findViewById(R.id.startDateText);
        startDateMonthText = findViewById(R.id.startDateMonthText);
        stopDateText = findViewById(R.id.stopDateText);
        stopDateMonthText = findViewById(R.id.stopDateMonthText);
        locationContainer = findViewById(R.id.locationContainer);
        usageStartText = findViewById(R.id.usageStartText);
        usageStopText = findViewById(R.id.usageStopText);
        distanceText = findViewById(R.id.distanceText);

        // FuelSaved is divided by 1000.0 before formatting, e.g. 2500 becomes 2.5. The line is
        // shown only when CO2Saved is positive and eco statistics are enabled.
        fuelSavedText.setText(getString(R.string.fuelSavedFormat, PriceFormatter.priceFormat.format(rentData.FuelSaved / 1000.0), String.valueOf(rentData.CO2Saved)));
        fuelSavedText.setVisibility((rentData.CO2Saved > 0 && SelneRiaApplication.getInstance().isEcoStatsEnabled()) ? View.VISIBLE : View.GONE);

        final DateTime startDate = rentData.UserStartTime;
        final DateTime stopDate = rentData.UserStopTime;

        // Times use the shared hour-minute format, and dates use the Joda pattern "d MMMM", a day
        // number followed by the full month name in the default locale.
        startDateText.setText(DateUtils.formatHourMinute(startDate));
        startDateMonthText.setText(startDate.toString("d MMMM"));
        stopDateText.setText(DateUtils.formatHourMinute(stopDate));
        stopDateMonthText.setText(stopDate.toString("d MMMM"));

        usageStartText.setText(rentData.UsageStartLocation);
        usageStopText.setText(rentData.UsageStopLocation);
        // The paid distance plus its unit is shown only for daily rents with a fuel fee.
        distanceText.setText(rentData.getPaidDistanceString() + " " + getString(R.string.distanceUnit));
        distanceText.setVisibility(rentData.isDailyWithFuelFee() ? View.VISIBLE : View.GONE);

        primaryRentParams = findViewById(R.id.primaryRentParams);
        primaryRentParams.setSecondRowVisible(true);
        // Both cost panels colour their cost by paid status only when the caller asked for it; the
        // flag defaults to false.
        primaryRentParams.setCostColored(getIntent().getBooleanExtra("USE_PAID_STATUS_COLOR_KEY", false));

        secondaryRentParams = findViewById(R.id.secondaryRentParams);
        secondaryRentParams.setSecondRowVisible(true);
        secondaryRentParams.setCostColored(getIntent().getBooleanExtra("USE_PAID_STATUS_COLOR_KEY", false));

        combinedRentsText = findViewById(R.id.combinedRentsText);
        // The same "more than one combined rent" rule decides in onSelneRiaDataReady whether
        // primary and secondary rents are split.
        combinedRentsText.setVisibility(rentData.CombinedRents != null && rentData.CombinedRents.size() > 1 ? View.VISIBLE : View.GONE);

        // With no extra present the tip defaults to visible; startSummary always writes it.
        findViewById(R.id.tip).setVisibility(getIntent().getBooleanExtra("SHOW_TIP_KEY", true) ? View.VISIBLE : View.GONE);

        reserveAgainButton = findViewById(R.id.reserveAgainButton);

        // Reserving again needs the caller's permission (default true) and a master object that is
        // set and available to the user.
        reserveAgainButton.setVisibility(getIntent().getBooleanExtra("SHOW_RESERVE_AGAIN_BUTTON_KEY", true) && masterObjData != null && !masterObjData.IsNotAvailableForUser ? View.VISIBLE : View.GONE);

        reserveAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 301 is what onActivityResult checks to recognise a reservation made
                // from this screen.
                BaseReservationActivity.launchForBase(RentSummaryActivity.this, 301, rentData.MasterObjId);
            }
        });

        reserveDivider = findViewById(R.id.reserveDivider);

        // The divider copies the button's visibility so that it never appears on its own.
        reserveDivider.setVisibility(reserveAgainButton.getVisibility());

        drivingStyleNoteContainer = findViewById(R.id.drivingStyleNoteContainer);

        // A negative driving-style note hides the whole note section; zero still shows it.
        drivingStyleNoteContainer.setVisibility(rentData.getDrivingStyleNote() >= 0.0f ? View.VISIBLE : View.GONE);

        summaryContainer = findViewById(R.id.summaryContainer);

        summaryRowContainer = findViewById(R.id.summaryRowContainer);

        mainHistoryContainer = findViewById(R.id.mainHistoryContainer);

        summaryProgress = findViewById(R.id.summaryProgress);

        drivingStyleNoteText = findViewById(R.id.drivingStyleNoteText);
        // The same note value feeds the one-decimal text and the star rating.
        drivingStyleNoteText.setText(PriceFormatter.oneDecimalZeroFormat.format(rentData.getDrivingStyleNote()));

        drivingStyleRating = findViewById(R.id.drivingStyleRating);
        drivingStyleRating.setRating(rentData.getDrivingStyleNote());

        drivingStyleDescriptionText = findViewById(R.id.drivingStyleDescriptionText);
        drivingStyleDescriptionText.setText(getDrivingStyleDescription(rentData.DrivingStyleSummaryDescriptionCode));
        drivingStyleDescriptionText.setTextColor(getDrivingStyleColor(rentData.DrivingStyleSummaryDescriptionCode));
        // Text and colour are set for every code, but the description is visible only for codes
        // above zero.
        drivingStyleDescriptionText.setVisibility(rentData.DrivingStyleSummaryDescriptionCode > 0 ? View.VISIBLE : View.GONE);

        moneyBoxContainer = findViewById(R.id.moneyBoxContainer);
        // The container, icon and bonus text share the same test, so all three appear only for a
        // positive money-box deposit discount, shown as "+" and the formatted price.
        moneyBoxContainer.setVisibility(rentData.DrivingStyleMoneyBoxDepositDiscount > 0 ? View.VISIBLE : View.GONE);

        moneyBoxIcon = findViewById(R.id.moneyBoxIcon);
        moneyBoxIcon.setVisibility(rentData.DrivingStyleMoneyBoxDepositDiscount > 0 ? View.VISIBLE : View.GONE);

        moneyBoxBonusText = findViewById(R.id.moneyBoxBonusText);
        moneyBoxBonusText.setText("+" + PriceFormatter.formatPrice(rentData.DrivingStyleMoneyBoxDepositDiscount));
        moneyBoxBonusText.setVisibility(rentData.DrivingStyleMoneyBoxDepositDiscount > 0 ? View.VISIBLE : View.GONE);

        // Skipped once any instance has shown the tooltip.
        if(!tooltipShown) {
            showTooltip();
        }
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.progressLayout);
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData selneRiaData, boolean bluetoothIdentification) {
        // The base implementation runs first; the steps below rely on the inherited rent and
        // object data.
        super.onSelneRiaDataReady(selneRiaData, bluetoothIdentification);

        // With a master object, its name becomes the title and the rented object's name the
        // subtitle; without one, the object's name is the title and the subtitle is hidden.
        titleText.setText(masterObjData != null ? masterObjData.ObjName : objData.ObjName);

        if(masterObjData != null) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(objData.ObjName);
        }
        else {
            subtitleText.setVisibility(View.GONE);
        }

        // Vehicles show only the vehicle image. Other objects show a cover photo area with the
        // object image, shift the card down by coverTopMargin and pad the container by the same
        // amount.
        if (objData.isVehicle()) {
            vehicleImage.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.GONE);
            objectImage.setVisibility(View.GONE);

            vehicleImage.setData(objData);
        }
        else {
            coverImage.setVisibility(View.VISIBLE);
            objectImage.setVisibility(View.VISIBLE);
            vehicleImage.setVisibility(View.GONE);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverCard.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.coverTopMargin);
            coverCard.setLayoutParams(layoutParams);

            coverContainer.setPadding(0, getResources().getDimensionPixelSize(R.dimen.coverTopMargin), 0, 0);

            vehicleImage.setVisibility(View.GONE);

            // The loading key "action_media_data" pairs this showLoading with the hideLoading call
            // in onFinished.
            showLoading("action_media_data");
            SelneRiaEngine.getObjMediaData(objData.ObjId, ClientObjMediaData.MediaTypes.CoverPhoto, new RequestCallback<ClientObjMediaDataList>() {
                @Override
                public void onFinished() {
                    hideLoading("action_media_data");
                }

                @Override
                public void onError(int code) {
                    coverImage.setVisibility(View.GONE);
                    objectImage.setData(objData);
                }

                @Override
                public void onSuccess(ClientObjMediaDataList imagesList) {
                    // Only the first media entry is used: its Base64 content is decoded to bytes
                    // and then to a bitmap, and the object image is hidden. An empty list or an
                    // error hides the cover and lets the object image draw the object instead.
                    if(imagesList.size() > 0) {
                        final byte[] decodedString = Base64.decode(imagesList.get(0).Content.getBytes(), Base64.DEFAULT);
                        coverImage.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                        objectImage.setVisibility(View.GONE);
                    }
                    else {
                        coverImage.setVisibility(View.GONE);
                        objectImage.setData(objData);
                    }
                }
            });
        }

        // Without more than one combined rent, the whole rent fills the primary panel and the
        // secondary panel stays hidden. Otherwise the last rent paid by company card becomes
        // primary and the last rent paid by personal card becomes secondary; rents of other
        // payment types are ignored.
        RentData primaryRentData = rentData;
        RentData secondaryRentData = null;

        if(rentData.CombinedRents != null && rentData.CombinedRents.size() > 1) {
            // Inside this loop, rentData names the current combined rent and hides the inherited
            // field of the same name.
            for(RentData rentData : rentData.CombinedRents) {
                if(rentData.PaymentType == ClientPaymentData.Types.CompanyCreditCard.getValue()) {
                    primaryRentData = rentData;
                }
                else if(rentData.PaymentType == ClientPaymentData.Types.PersonalCreditCard.getValue()) {
                    secondaryRentData = rentData;
                }
            }
        }

        primaryRentParams.bindData(primaryRentData, getIntent().getBooleanExtra("SHOW_COST_WITHOUT_DISCOUNT_KEY", false), true);

        // The panel gets a reservation-type title only when the object supports corporate rents or
        // a split exists, so both panels are labelled when they are both shown.
        if(SelneRiaApplication.getInstance().supportsCorporateRentForObj(objData.ObjId) || secondaryRentData != null) {
            primaryRentParams.setTitle(getString(primaryRentData.getReservationTypeText(false, false)));
        }

        // Money-box items stay hidden in both panels when the object supports money-box-only
        // rents.
        primaryRentParams.setShowMoneyBoxItemsIfExist(!SelneRiaApplication.getInstance().supportsMoneyBoxOnlyRentsForObj(rentData.ObjId));

        if(secondaryRentData != null) {
            secondaryRentParams.bindData(secondaryRentData, getIntent().getBooleanExtra("SHOW_COST_WITHOUT_DISCOUNT_KEY", false), true);
            secondaryRentParams.setTitle(getString(secondaryRentData.getReservationTypeText(false, false)));
        }
        else {
            secondaryRentParams.setVisibility(View.GONE);
        }

        secondaryRentParams.setShowMoneyBoxItemsIfExist(!SelneRiaApplication.getInstance().supportsMoneyBoxOnlyRentsForObj(rentData.ObjId));

        // The start and stop locations are shown only for vehicles, and only when at least one of
        // them is set.
        locationContainer.setVisibility(objData.isVehicle() && (rentData.UsageStartLocation != null || rentData.UsageStopLocation != null) ? View.VISIBLE : View.GONE);

        // Covers the case where the menu was created before the data arrived; the history item is
        // offered only for a finished usage of a vehicle.
        if(optionsMenu != null) {
            optionsMenu.findItem(R.id.actionHistory).setVisible(rentData.isFinishedUsage() && objData.isVehicle());
        }

        // History is loaded only once usage has a stop time. Only onFinished has an effect here:
        // it marks the history as loaded, removes the progress shown by a menu click, and opens
        // the history if that click is still waiting.
        if(rentData.UsageStopDateTime != null) {
            AppContext.getInstance().loadHistory(this, objData, rentData.UserStartTime, rentData.UserStopTime, true, SelneRiaApplication.getInstance().getSettings(), new AppContext.HistoryCallback() {
                @Override
                public void onRange(DateTime rangeStart, DateTime rangeStop) {

                }

                @Override
                public void onData(HistoryExtendedData data) {

                }

                @Override
                public void onError(int wrapperId, Exception ex) {

                }

                @Override
                public void onFinished() {
                    historyLoaded = true;
                    hideProgress();

                    if(reserveAgainPending) {
                        openHistory();
                    }
                }
            });
        }

        // The driving-style summary and the main history section are never shown together. With
        // the summary enabled, the history section is hidden and the summary is loaded; otherwise
        // the history section follows its own setting.
        if(SelneRiaApplication.getInstance().isDrivingStyleSummaryEnabled()) {
            summaryContainer.setVisibility(View.VISIBLE);
            mainHistoryContainer.setVisibility(View.GONE);

            loadSummary(objData, rentData);
        }
        else {
            mainHistoryContainer.setVisibility(SelneRiaApplication.getInstance().isHistorySectionEnabled() ?
                    View.VISIBLE : View.GONE);

            summaryContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseController createTripManager() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // a new reservation made from this summary closes it
        if(requestCode == 301 && resultCode == RESULT_OK) {
            // RESULT_OK tells whoever started this summary that a reservation was made.
            setResult(RESULT_OK);
            supportFinishAfterTransition();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    public void onClick(View v) {
        supportFinishAfterTransition();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is kept in a field because onSelneRiaDataReady may need to change its history
        // item later.
        optionsMenu = menu;

        getMenuInflater().inflate(R.menu.rentSummary, optionsMenu);

        // The rent and object may not be set yet. In that case onSelneRiaDataReady sets the history
        // item's visibility once the data is ready.
        if(rentData != null && objData != null) {
            optionsMenu.findItem(R.id.actionHistory).setVisible(rentData.isFinishedUsage() && objData.isVehicle());
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // When the history is already loaded it opens at once. Otherwise a progress indicator is
        // shown and the request is remembered, and the history callback's onFinished opens it;
        // repeated clicks only set the same flag again.
        if (item.getItemId() == R.id.actionHistory) {
            if(historyLoaded) {
                openHistory();
            }
            else {
                showProgress();
                reserveAgainPending = true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
