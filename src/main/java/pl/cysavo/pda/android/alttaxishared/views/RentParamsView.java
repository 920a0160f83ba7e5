/*
 * Shows the parameters of one rent: usage and driving time, distance, fuel, fuel cost, the
 * countdown to the reservation stop, and its costs through two RentParamsCostView slots, at most
 * one of them visible. bindData fills the rows, picks the cost slot and ends by calling
 * applyTextColor. That call lays the stored override color or the default colors back onto the
 * texts, then adds the warning color for a passed stop or an overlimit distance.
 * setSecondRowVisible can change the slot choice later from the stored rentData. The constructor
 * binds null, so everything starts hidden.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.util.PriceFormatter;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import pl.cysavo.pda.android.alttaxishared.data.RentData;

public class RentParamsView extends FrameLayout {
    private TextView titleText, distanceText, fuelText, fuelCostText, usageTimeText, drivingTimeText, stopCountdownText, stopLabel;
    private LinearLayout distanceRow, drivingTimeRow, statusRow, fuelRow, fuelCostRow, stopRow;

    private RentData rentData;

    private RentParamsCostView firstCostView, secondCostView;
    private ViewGroup firstRow, secondRow;
    /**
     * Null means no override color. A non-null color passed to applyTextColor is kept here and
     * reused on every later bind.
     */
    private Integer textColor = null;
    /**
     * These are captured before any color is applied, so the countdown and distance can return to
     * their layout colors after a warning.
     */
    private ColorStateList defaultStopCountdownColors, defaultDistanceColors;

    public RentParamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = FrameLayout.inflate(getContext(), R.layout.rent_params_view, null);
        this.addView(view);

        titleText = view.findViewById(R.id.params_title);
        ViewGroup rowsContainer = view.findViewById(R.id.rows_container);
        firstRow = view.findViewById(R.id.first_row);
        secondRow = view.findViewById(R.id.second_row);

        statusRow = view.findViewById(R.id.status_row);
        distanceRow = view.findViewById(R.id.distance_row);
        drivingTimeRow = view.findViewById(R.id.driving_time_row);
        fuelRow = view.findViewById(R.id.fuel_row);
        fuelCostRow = view.findViewById(R.id.fuel_cost_row);
        stopRow = view.findViewById(R.id.stop_row);

        stopLabel = view.findViewById(R.id.stop_label);
        usageTimeText = view.findViewById(R.id.usage_time_text);
        drivingTimeText = view.findViewById(R.id.driving_time_text);
        TextView distanceLabel = view.findViewById(R.id.distance_label);
        distanceText = view.findViewById(R.id.distance_text);
        TextView fuelLabel = view.findViewById(R.id.fuel_label);
        fuelText = view.findViewById(R.id.fuel_text);
        stopCountdownText = view.findViewById(R.id.stop_countdown_text);
        fuelCostText = view.findViewById(R.id.fuel_cost_text);
        defaultStopCountdownColors = stopCountdownText.getTextColors();
        defaultDistanceColors = distanceText.getTextColors();

        firstCostView = view.findViewById(R.id.first_cost_view);
        secondCostView = view.findViewById(R.id.second_cost_view);

        bindData(null, false, true);
    }

    /**
     * Collects the direct children of the first row that are VISIBLE, skipping INVISIBLE and GONE
     * ones. bindData compares the count with 3 to decide whether the costs fit on the first row.
     */
    private ArrayList<View> getVisibleViewsOnFirstRow() {
        final ArrayList<View> list = new ArrayList<>();
        for (int i = 0; i < firstRow.getChildCount(); i++) {
            if (firstRow.getChildAt(i).getVisibility() == View.VISIBLE) {
                list.add(firstRow.getChildAt(i));
            }
        }
        return list;
    }

    public void setCostColored(boolean b) {
        firstCostView.setColored(b);
        secondCostView.setColored(b);
    }

    /**
     * A non-null colorWithoutWarning sets every value text and is remembered. A null one restores
     * only the countdown and distance texts, either to the remembered color or to the colors
     * captured at init. The warning overrides come last, so they always win over the base color.
     */
    public void applyTextColor(final Integer colorWithoutWarning, RentData rentData) {
        if (colorWithoutWarning != null) {
            this.textColor = colorWithoutWarning;
            this.firstCostView.setTextColor(colorWithoutWarning);
            this.secondCostView.setTextColor(colorWithoutWarning);
            distanceText.setTextColor(colorWithoutWarning);
            fuelText.setTextColor(colorWithoutWarning);
            fuelCostText.setTextColor(colorWithoutWarning);
            drivingTimeText.setTextColor(colorWithoutWarning);
            usageTimeText.setTextColor(colorWithoutWarning);
            stopCountdownText.setTextColor(colorWithoutWarning);
            distanceText.setTextColor(colorWithoutWarning);
        } else if (textColor != null) {
            stopCountdownText.setTextColor(textColor);
            distanceText.setTextColor(textColor);
        } else {
            stopCountdownText.setTextColor(defaultStopCountdownColors);
            distanceText.setTextColor(defaultDistanceColors);
        }

        // Uses the same isBeforeNow() check as stopPassed in bindData, so the countdown turns to the warning
        // color exactly when the "passed" label is shown.
        final boolean stopWarning = rentData != null && rentData.ReservationStopDateTime != null
                && rentData.ReservationStopDateTime.isBeforeNow();

        if (stopWarning)
            stopCountdownText.setTextColor(getContext().getResources().getColor(R.color.warning));
        if (rentData != null && rentData.OverlimitUsageDistance > 0)
            distanceText.setTextColor(getContext().getResources().getColor(R.color.warning));
    }

    /**
     * The driving time row is hidden first and shown again only by the usage branch. Text fields
     * are always set, but the rows depend on non-zero values. The cost views are bound after their
     * visibility is chosen.
     */
    public void bindData(RentData rentData, boolean showGross, boolean showCost) {
        this.rentData = rentData;

        String usageTimeString = "...";

        drivingTimeRow.setVisibility(GONE);

        // The time is shown once usage has started, the reservation was consumed or the rent is
        // finished, and is "..." otherwise. For example, UserTimeInMin 135 gives 2 hours and 15
        // minutes, shown as "02:15".
        if (rentData != null && (rentData.UsageStartDateTime != null || rentData.ReservationConsumedDateTime != null || rentData.isFinished())) {
            final long usageTimeMin = rentData.UserTimeInMin % 60;
            final long usageTimeHours = rentData.UserTimeInMin / 60;

            usageTimeString = String.format("%02d", usageTimeHours) + ":" + String.format("%02d", usageTimeMin);

            final long usageDrivingTimeMin = rentData.UserDrivingTimeInMin % 60;
            final long usageDrivingTimeHours = rentData.UserDrivingTimeInMin / 60;

            String usageDrivingTimeString = String.format("%02d", usageDrivingTimeHours) + ":" + String.format("%02d", usageDrivingTimeMin);

            drivingTimeText.setText(usageDrivingTimeString);
            // The driving time row stays hidden when the driving time is zero minutes.
            drivingTimeRow.setVisibility(usageDrivingTimeHours > 0 || usageDrivingTimeMin > 0 ? VISIBLE : GONE);
        }

        usageTimeText.setText(usageTimeString);

        if (rentData != null) {
            distanceText.setText(rentData.getPaidDistanceString() + " " + getContext().getString(R.string.distance_unit));
            // The text comes from getPaidDistanceString(), but the row is shown based on
            // UserDistanceInKm being above zero.
            distanceRow.setVisibility(rentData.UserDistanceInKm > 0 ? View.VISIBLE : View.GONE);

            fuelCostText.setText(PriceFormatter.formatPriceWithUnitRes(getContext(), rentData.getFuelCostUnit(), R.string.fuel_cost_unit));
            fuelCostRow.setVisibility(rentData.getFuelCostUnit() > 0 ? View.VISIBLE : View.GONE);

            // UsageFuel is divided by 1000 and formatted with ceilingFormat. For example, 2500
            // gives the value 2.5 before formatting.
            String fuelString = PriceFormatter.ceilingFormat.format(rentData.UsageFuel / 1000.0f) + " " + getContext().getString(R.string.fuel_unit);
            fuelText.setText(fuelString);
            fuelRow.setVisibility(rentData.UsageFuel > 0 ? View.VISIBLE : View.GONE);

            // The countdown exists only for a rent that has a stop time and is not finished.
            if (rentData.ReservationStopDateTime != null && !rentData.isFinished()) {
                stopRow.setVisibility(View.VISIBLE);

                // The dayTime period type has no years or months, so all whole days end up in
                // getDays(). After the stop, the period runs backwards and its fields are
                // negative.
                Period interval = new Period(new DateTime(), rentData.ReservationStopDateTime, PeriodType.dayTime());
                boolean stopPassed = rentData.ReservationStopDateTime.isBeforeNow();

                final int stopCountdownMins = interval.getMinutes();
                // Hours combine getDays() times 24 with getHours(). For example, 1 day and 3 hours gives 27.
                final int stopCountdownHrs = interval.getDays() * 24 + interval.getHours();

                // Math.abs makes a passed stop show the time elapsed since it. For example, a stop
                // 90 minutes ago gives hours -1 and minutes -30, shown as "01:30" with the passed
                // label.
                stopCountdownText.setText(String.format("%02d", Math.abs(stopCountdownHrs))
                        + ":"
                        + String.format("%02d", Math.abs(stopCountdownMins)));
                stopLabel.setText(stopPassed ? R.string.stop_passed_label : R.string.stop_remaining_label);

                // This overrides the VISIBLE set above, so the countdown row finally shows only
                // for rents from a future reservation.
                stopRow.setVisibility(rentData.isFromFutureReservation() ? View.VISIBLE : View.GONE);
            } else {
                stopRow.setVisibility(View.GONE);
            }

            // Costs are shown when the object does not support corporate rent or when the rent is
            // private. Otherwise both cost slots are hidden.
            if (!SelneRiaApplication.getInstance().supportsCorporateRentForObj(rentData.ObjId) || rentData.isPrivate()) {
                secondCostView.setVisibility(VISIBLE);
                firstCostView.setVisibility(View.GONE);

                // Costs move to the first row when it has room for them
                if (secondRow.getVisibility() == GONE || getVisibleViewsOnFirstRow().size() < 3) {
                    // With a money box payment, costs move only if the object supports
                    // money-box-only rents. Otherwise the second cost view stays visible and the
                    // first stays hidden.
                    if (rentData.MoneyBoxPayment == 0 || SelneRiaApplication.getInstance().supportsMoneyBoxOnlyRentsForObj(rentData.ObjId)) {
                        firstCostView.setVisibility(View.VISIBLE);
                        secondCostView.setVisibility(View.GONE);
                    }
                }

                // Both slots are bound even though one is hidden, so setSecondRowVisible can swap
                // them later and still show current data.
                firstCostView.bindData(rentData, showGross, showCost);
                secondCostView.bindData(rentData, showGross, showCost);
            } else {
                firstCostView.setVisibility(View.GONE);
                secondCostView.setVisibility(View.GONE);
            }

            // The status row and the stop row are never visible together.
            statusRow.setVisibility(stopRow.getVisibility() == View.VISIBLE ? GONE : VISIBLE);


        } else {
            // Without data, every data row and both cost slots are hidden. usageTimeText still
            // shows "...".
            statusRow.setVisibility(View.GONE);
            fuelRow.setVisibility(GONE);
            distanceRow.setVisibility(View.GONE);
            stopRow.setVisibility(GONE);
            firstCostView.setVisibility(GONE);
            secondCostView.setVisibility(GONE);
        }

        // Passing the stored color, which may be null, recomputes the warnings for the new data
        // without dropping an earlier override.
        applyTextColor(textColor, rentData);
    }

    public RentData getRentData() {
        return rentData;
    }

    /**
     * The swap reuses the stored rentData. Unlike bindData, it ignores how many first-row children
     * are visible and whether the object supports money-box-only rents.
     */
    public void setSecondRowVisible(boolean visible) {
        this.secondRow.setVisibility(visible ? VISIBLE : GONE);
        // The first cost view is shown only when the second row is hidden, data is bound, costs
        // are shown, and there is no money box payment.
        final boolean costsShown = rentData != null && (!SelneRiaApplication.getInstance().supportsCorporateRentForObj(rentData.ObjId) || rentData.isPrivate());
        // When rentData is null, costsShown is false and the condition short-circuits before
        // MoneyBoxPayment is read.
        this.firstCostView.setVisibility(visible || !costsShown || rentData.MoneyBoxPayment > 0 ? GONE : VISIBLE);
        this.secondCostView.setVisibility(costsShown && firstCostView.getVisibility() == GONE ? VISIBLE : GONE);
    }

    public void setShowMoneyBoxItemsIfExist(boolean show) {
        this.firstCostView.setShowMoneyBoxItemsIfExist(show);
        this.secondCostView.setShowMoneyBoxItemsIfExist(show);
    }

    /**
     * A null or empty title hides the title view instead of leaving an empty line.
     */
    public void setTitle(String title) {
        this.titleText.setText(title);
        this.titleText.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }
}
