/*
 * Card-style Android view that shows the prices of one fare for a vehicle object, filled from
 * ClientObjDataExtended according to a FareKinds value. The caller sets options with
 * setCustomTitle, setExtendedView and setEnlargeSelected, then calls bind. bind fills and shows or
 * hides rows for the kind, places the two containers side by side or stacked, applies top margins
 * and re-applies any stored company. setCompany can later replace the title with a brand title and
 * show the company image. setSelected and setExtendedView share the selected and extended flags,
 * which choose background, padding, text colour and icon tint.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.selneria.application.SelneRiaApplication;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.PriceFormatter;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData.FareKinds;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientShipmentCancelPolicyData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleCompanyData;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

/**
 * FrameLayout wrapper around an inflated fare layout. All the real content lives in the child
 * inflated by initViews, and the fields below cache its sub-views so bind can update them without
 * repeated lookups.
 */
public class FareDetailsView extends FrameLayout
{
    private ViewGroup leftContainer;
    private ViewGroup rightContainer;
    /**
     * The cost, parking and note rows are only read for their layout params, so bind can give them
     * a shared top margin.
     */
    private ViewGroup costRow;
    private ViewGroup parkingRow;
    private ViewGroup noteRow;

    private LinearLayout timeRow;
    private LinearLayout hourRow;
    private LinearLayout kmRow;
    private LinearLayout dailyRow;
    private LinearLayout distanceRow;
    private LinearLayout minRow;
    private LinearLayout minCostRow;
    private LinearLayout footerRow;
    private LinearLayout rootRow;

    /**
     * Hidden until setCompany finds a company different from the object's own. At that point it
     * replaces the check icon.
     */
    private CompanyImageView companyImage;
    private DrivingStyleDiscountView drivingStyleView;

    private ImageView checkIcon;
    private ImageView timeIcon;
    private ImageView hourIcon;
    private ImageView parkingIcon;
    private ImageView dailyIcon;
    private ImageView kmIcon;
    private ImageView distanceIcon;
    private ImageView minCostIcon;
    private ImageView cancelIcon;

    private TextView titleText;
    private TextView usageCostText;
    private TextView hourlyCostText;
    private TextView parkingCostText;
    private TextView dailyLimitText;
    private TextView kmCostText;
    private TextView extraText;
    private TextView minCostText;
    private TextView noteText;
    private TextView kmLabel;
    private TextView includedText;
    private TextView parkingLabel;
    private TextView dailyLimitLabel;
    private TextView distanceText;
    private TextView extraNoteText;
    private TextView minCostLabel;
    private TextView cancelText;

    /**
     * Object whose prices are shown. It stays null until bind runs, and setCompany reads it.
     */
    private ClientObjDataExtended clientData;

    /**
     * Kind passed to the last bind. setCompany switches on it to pick the title prefix.
     */
    private FareKinds fareKind;

    /**
     * Backs the overridden isSelected and setSelected, so it is independent of the View's built-in
     * selected state.
     */
    private boolean selected;
    /**
     * Only read inside setSelected. Changing it takes effect on the next setSelected call.
     */
    private boolean enlarged;
    /**
     * Detailed mode. bind reads it to show description labels, so it must be set through
     * setExtendedView before bind.
     */
    private boolean extended;
    private FrameLayout frame;
    /**
     * Title to use instead of the kind's default. bind writes it to titleText first, and each
     * branch keeps it when it is non-null.
     */
    private String customTitle;

    /**
     * Remembered by setCompany so that a later bind, which resets the title, can apply the brand
     * title again.
     */
    private ClientSimpleCompanyData company;

    /**
     * Builds all sub-views at once, so every field is non-null before any other method is called.
     */
    public FareDetailsView(Context context)
    {
        super(context);

        initViews();
    }

    /**
     * Inflates the layout without a parent, looks up every sub-view, then attaches the inflated
     * tree as this view's only child.
     */
    private void initViews()
    {
        View v = FrameLayout.inflate(getContext(), R.layout.view_fare_details, null);

        frame = v.findViewById(R.id.fare_frame);

        rootRow = v.findViewById(R.id.fare_root_row);
        leftContainer = v.findViewById(R.id.left_container);
        rightContainer = v.findViewById(R.id.right_container);
        costRow = v.findViewById(R.id.cost_row);
        parkingRow = v.findViewById(R.id.parking_row);
        noteRow = v.findViewById(R.id.note_row);

        timeRow = v.findViewById(R.id.time_row);
        hourRow = v.findViewById(R.id.hour_row);
        kmRow = v.findViewById(R.id.km_row);
        dailyRow = v.findViewById(R.id.daily_row);
        distanceRow = v.findViewById(R.id.distance_row);
        minRow = v.findViewById(R.id.min_row);
        minCostRow = v.findViewById(R.id.min_cost_row);
        footerRow = v.findViewById(R.id.footer_row);

        companyImage = v.findViewById(R.id.company_image);
        checkIcon = v.findViewById(R.id.check_icon);

        titleText = v.findViewById(R.id.title_text);
        timeIcon = v.findViewById(R.id.time_icon);
        usageCostText = v.findViewById(R.id.usage_cost_text);
        hourIcon = v.findViewById(R.id.hour_icon);
        hourlyCostText = v.findViewById(R.id.hourly_cost_text);
        parkingIcon = v.findViewById(R.id.parking_icon);
        parkingCostText = v.findViewById(R.id.parking_cost_text);
        dailyIcon = v.findViewById(R.id.daily_icon);
        dailyLimitText = v.findViewById(R.id.daily_limit_text);
        kmIcon = v.findViewById(R.id.km_icon);
        kmCostText = v.findViewById(R.id.km_cost_text);

        drivingStyleView = v.findViewById(R.id.driving_style_view);
        // The driving-style view is always created in its extended form, whatever this card's own
        // mode is.
        drivingStyleView.setIsExtendedView(true);

        noteText = v.findViewById(R.id.note_text);
        extraText = v.findViewById(R.id.extra_text);
        minCostText = v.findViewById(R.id.min_cost_text);

        kmLabel = v.findViewById(R.id.km_label);
        includedText = v.findViewById(R.id.included_text);
        parkingLabel = v.findViewById(R.id.parking_label);
        dailyLimitLabel = v.findViewById(R.id.daily_limit_label);
        distanceText = v.findViewById(R.id.distance_text);
        extraNoteText = v.findViewById(R.id.extra_note_text);

        cancelIcon = v.findViewById(R.id.cancel_icon);
        cancelText = v.findViewById(R.id.cancel_text);

        minCostIcon = v.findViewById(R.id.min_cost_icon);
        distanceIcon = v.findViewById(R.id.distance_icon);
        minCostLabel = v.findViewById(R.id.min_cost_label);

        addView(v);

        // Establishes the initial look: unselected colours and start-aligned rows. setExtendedView
        // calls setSelected again, so the last state applied is unselected and compact.
        setSelected(false);
        setExtendedView(false);
    }

    /**
     * Fills the card for one fare kind and must run before setCompany. Rows a branch does not
     * touch keep the visibility they got from an earlier bind or from the layout, so rebinding
     * with another kind can leave rows visible. The layout and margin code at the end runs for
     * every kind.
     */
    public void bind(ClientObjDataExtended clientObjData, FareKinds kind)
    {
        clientData = clientObjData;

        fareKind = kind;

        // When customTitle is null this clears the title, and the kind branches below then set the
        // default text.
        titleText.setText(customTitle);

        // Footer stays hidden unless a week-daily or month-daily fuel-fee kind turns it on.
        int visFooter = View.GONE;

        // A value of -1 means no note text. The note and extra note views are only written when a
        // branch picks a positive resource id, so other kinds leave their previous text.
        int noteID = -1;
        int extraNoteID = -1;

        // top margin of the rows in dp
        int marginDpTop = 8;

        // Standard fare: a per-km row, a per-minute row, parking, a daily cap and a minimum usage
        // cost.
        if(kind == FareKinds.Standard)
        {
            if(customTitle == null)
            {
                // Title depends on which rates are set. Both per-km and per-hour above zero
                // selects the distance-and-time title. Only per-hour selects the time title.
                // Anything else, including only per-km, selects the plain standard title.
                if(clientData.GroupUsageCostPerKilometer > 0 && clientData.GroupUsageCostPerHour > 0)
                    titleText.setText(R.string.fare_title_distance_and_time);
                else if(clientData.GroupUsageCostPerHour > 0)
                    titleText.setText(R.string.fare_title_time);
                else
                    titleText.setText(R.string.fare_title_standard);
            }

            usageCostText.setText(PriceFormatter.formatPriceWithUnitRes(getContext(), clientObjData.GroupUsageCostPerKilometer, R.string.unit_per_km));
            kmLabel.setVisibility(extended && clientObjData.GroupUsageCostPerKilometer > 0 ? View.VISIBLE : View.GONE);
            // The per-km price sits in timeRow, which is hidden when that rate is zero or less.
            timeRow.setVisibility(clientObjData.GroupUsageCostPerKilometer > 0 ? View.VISIBLE : View.GONE);

            // The hourly rate is divided by 60 to show a per-minute price. For example, 120 per
            // hour becomes 2 per minute.
            hourlyCostText.setText(PriceFormatter.formatPriceWithUnitRes(getContext(), clientObjData.GroupUsageCostPerHour / 60, R.string.unit_per_minute));
            includedText.setVisibility(extended ? View.VISIBLE : View.GONE);
            hourRow.setVisibility(clientObjData.GroupUsageCostPerHour > 0 ? View.VISIBLE : View.GONE);

            parkingCostText.setText(PriceFormatter.formatPriceWithUnitRes(getContext(), clientObjData.GroupParkingCostPerHour / 60, R.string.unit_per_minute));
            // Parking text is always made visible, but only its label depends on a positive
            // parking rate.
            parkingCostText.setVisibility(View.VISIBLE);
            parkingLabel.setVisibility(extended && clientObjData.GroupParkingCostPerHour > 0 ? View.VISIBLE : View.GONE);

            dailyLimitText.setText(getContext().getString(R.string.max_daily_cost_format, PriceFormatter.formatPrice(clientData.GroupMaxDailyTimeCost)));
            dailyRow.setVisibility(clientData.GroupMaxDailyTimeCost > 0 ? View.VISIBLE : View.GONE);

            includedText.setText(getContext().getString(R.string.fare_standard_description, ResourceUtils.getObjectName(getContext(), clientObjData, 4, true, false)));

            dailyLimitLabel.setText(getContext().getString(R.string.max_daily_cost_description, PriceFormatter.formatPrice(clientObjData.GroupMaxDailyTimeCost)));
            dailyLimitLabel.setVisibility(extended && clientData != null && clientData.GroupMaxDailyTimeCost > 0 ? View.VISIBLE : View.GONE);

            // When the app enables a minimal parking rate, the description also states a floor of
            // 0.01 per minute next to the hourly-derived per-minute rate.
            parkingLabel.setText(SelneRiaApplication.getApp().isMinimalParkingRateEnabled() ? getContext().getResources().getString(R.string.parking_cost_with_minimal_rate_description, PriceFormatter.formatPriceWithUnitRes(getContext(), clientObjData.GroupParkingCostPerHour / 60, R.string.unit_per_minute), PriceFormatter.formatPriceWithUnitRes(getContext(), 0.01, R.string.unit_per_minute)) : getContext().getResources().getString(R.string.parking_cost_description, PriceFormatter.formatPriceWithUnitRes(getContext(), clientObjData.GroupParkingCostPerHour / 60, R.string.unit_per_minute)));

            drivingStyleView.setVisibility(extended && clientObjData.GroupDrivingStyleDepositDiscount > 0 ? View.VISIBLE : View.GONE);
            distanceRow.setVisibility(View.GONE);

            // Short minimum-cost text, with the lowercased suffix appended after the formatted
            // amount.
            minCostText.setText(PriceFormatter.formatPrice(clientData.GroupMinCostOfUsage) + " " + getContext().getString(R.string.min_cost_suffix).toLowerCase());

            minCostLabel.setText(getContext().getString(R.string.min_cost_description, PriceFormatter.formatPrice(clientData.GroupMinCostOfUsage)));
            minCostLabel.setVisibility(extended ? View.VISIBLE : View.GONE);
            // Minimum-cost row needs both a positive amount and the app-wide flag to be on.
            minCostRow.setVisibility(clientObjData.GroupMinCostOfUsage > 0 && SelneRiaApplication.getApp().isMinCostOfUsageEnabled() ? View.VISIBLE : View.GONE);
        }
        else if(kind == FareKinds.TimeAndFuel)
        {
            if(customTitle == null)
                titleText.setText(R.string.fare_title_time_and_fuel);

            timeRow.setVisibility(View.GONE);

            // A lowercased fuel suffix is appended for non-electric objects, so electric ones show
            // the plain per-minute rate.
            hourlyCostText.setText(PriceFormatter.formatPriceWithUnitRes(getContext(), clientObjData.GroupUsageCostPerHourWithFuel / 60, R.string.unit_per_minute) + (!clientObjData.isElectric() ? " + " + getContext().getString(R.string.fuel).toLowerCase() : ""));
            parkingCostText.setText(PriceFormatter.formatPriceWithUnitRes(getContext(), clientObjData.GroupParkingCostPerHourWithFuel / 60, R.string.unit_per_minute));
            dailyLimitText.setText(getContext().getString(R.string.max_daily_cost_with_fuel_format, PriceFormatter.formatPrice(clientObjData.GroupMaxDailyTimeCostWithFuel)));

            dailyLimitLabel.setVisibility(extended && clientObjData.GroupMaxDailyTimeCostWithFuel > 0 ? View.VISIBLE : View.GONE);
            includedText.setText(getContext().getString(R.string.fare_time_and_fuel_description, ResourceUtils.getObjectName(getContext(), clientObjData, 4, true, false)));
            includedText.setVisibility(extended ? View.VISIBLE : View.GONE);

            parkingLabel.setText(getContext().getResources().getString(R.string.parking_cost_description, PriceFormatter.formatPriceWithUnitRes(getContext(), clientObjData.GroupParkingCostPerHourWithFuel / 60, R.string.unit_per_minute)));
            parkingLabel.setVisibility(extended && clientObjData.GroupParkingCostPerHourWithFuel > 0 ? View.VISIBLE : View.GONE);
            dailyLimitLabel.setText(getContext().getString(R.string.max_daily_cost_with_fuel_description, PriceFormatter.formatPrice(clientObjData.GroupMaxDailyTimeCostWithFuel)));

            drivingStyleView.setVisibility(View.GONE);
            distanceRow.setVisibility(View.GONE);
            minCostRow.setVisibility(View.GONE);
        }
        else if(kind == FareKinds.Hourly)
        {
            if(customTitle == null)
                titleText.setText(R.string.fare_title_hourly);

            timeRow.setVisibility(View.GONE);

            // Zero reduced rate means a flat hourly price. Otherwise the format shows the normal
            // rate, the hour count after which the reduction starts, and the reduced rate.
            if(clientObjData.GroupReducedHourlyTimeCost == 0)
            {
                // The trailing toLowerCase applies only to the parenthesised fuel suffix, not to
                // the formatted price. The suffix appears only when there is a fuel unit cost and
                // the object is not electric.
                hourlyCostText.setText(PriceFormatter.formatPriceWithUnitRes(getContext(), clientObjData.GroupHourlyTimeCost, R.string.unit_per_hour)
                        + (clientObjData.GroupFuelCostUnit > 0 && !clientObjData.isElectric() ? " + " + getContext().getString(R.string.fuel) : "").toLowerCase());
                includedText.setText(getContext().getString(R.string.hourly_cost_description, PriceFormatter.formatPrice(clientObjData.GroupHourlyTimeCost))
                        + (clientObjData.GroupFuelCostUnit > 0 && !clientObjData.isElectric() ? " + " + getContext().getString(R.string.fuel) : "").toLowerCase());
            }
            else
            {
                hourlyCostText.setText(getContext().getString(R.string.reduced_hourly_cost_format, PriceFormatter.formatPriceWithUnit(clientObjData.GroupHourlyTimeCost, getContext().getString(R.string.unit_per_hour)), clientObjData.GroupReducedHourlyTimeCostAfter + "", PriceFormatter.formatPriceWithUnit(clientObjData.GroupReducedHourlyTimeCost, getContext().getString(R.string.unit_per_hour)))
                        + (clientObjData.GroupFuelCostUnit > 0 && !clientObjData.isElectric() ? " + " + getContext().getString(R.string.fuel) : "").toLowerCase());
                includedText.setText(getContext().getString(R.string.reduced_hourly_cost_description, (clientObjData).GroupReducedHourlyTimeCostAfter + getContext().getString(R.string.hour_abbreviation), PriceFormatter.formatPriceWithUnit(clientObjData.GroupHourlyTimeCost, getContext().getString(R.string.unit_per_hour)), PriceFormatter.formatPriceWithUnit(clientObjData.GroupReducedHourlyTimeCost, getContext().getString(R.string.unit_per_hour)))
                        + (clientObjData.GroupFuelCostUnit > 0 && !clientObjData.isElectric() ? " + " + getContext().getString(R.string.fuel) : "").toLowerCase());
            }

            // Return-delay text is the flat delay cost, plus the per-hour delay cost when that is
            // above zero. It is reused by both the short line and the description in the daily
            // row.
            String tempText = PriceFormatter.formatPrice(clientObjData.GroupReturnDelayHourlyCost)
                    + (clientObjData.GroupReturnDelayCostPerHour > 0 ? " + " + PriceFormatter.formatPriceWithUnit(clientObjData.GroupReturnDelayCostPerHour, getContext().getString(R.string.unit_per_hour)) : "");

            dailyLimitText.setText(getContext().getString(R.string.return_delay_cost_format, tempText));
            dailyLimitLabel.setText(getContext().getString(R.string.return_delay_cost_description, tempText));
            dailyLimitLabel.setVisibility(extended ? View.VISIBLE : View.GONE);
            // The daily row is reused here for the return-delay cost, and only the flat delay cost
            // controls whether it is shown.
            dailyRow.setVisibility(clientObjData.GroupReturnDelayHourlyCost > 0 ? View.VISIBLE : View.GONE);

            // Per-km charge text comes from PriceFormatter.formatGrams and is placed in
            // kmCostText. The distance row carries it, while kmRow stays hidden.
            kmCostText.setText(getContext().getString(R.string.hourly_distance_cost_format, PriceFormatter.formatGrams(getContext(), clientObjData.GroupHourlyCostPerKilometer, getContext().getString(R.string.unit_per_km))));
            distanceText.setText(getContext().getString(R.string.hourly_distance_cost_description, clientObjData.GroupDistanceIncludedInHourlyCost + " " + getContext().getString(R.string.unit_per_km), PriceFormatter.formatGrams(getContext(), clientObjData.GroupHourlyCostPerKilometer, getContext().getString(R.string.unit_per_km))));

            distanceRow.setVisibility(clientObjData.GroupHourlyCostPerKilometer > 0 ? View.VISIBLE : View.GONE);
            kmRow.setVisibility(View.GONE);

            includedText.setVisibility(extended ? View.VISIBLE : View.GONE);

            drivingStyleView.setVisibility(View.GONE);

            minCostRow.setVisibility(View.GONE);
        }
        else if(kind == FareKinds.DailyWithFuelFee || kind == FareKinds.WeeklyWithFuelFee || kind == FareKinds.MonthlyWithFuelFee || kind == FareKinds.WeekDailyWithFuelFee || kind == FareKinds.MonthDailyWithFuelFee)
        {
            // Starting values for the case where no inner branch matches. Each listed kind
            // overwrites them below.
            int titleID = R.string.fare_title_with_fuel_fee;
            int costUnitID = R.string.fare_title_with_fuel_fee;
            int distanceUnitID = R.string.fare_title_with_fuel_fee;
            double costAmount = 0;
            double costPerUnit = 0;
            double distanceIncluded = 0;

            // The minimum cost starts from the general minimum usage cost. Each kind raises it to
            // its own minimum when that is larger.
            double minCostAmountTemp = clientObjData.GroupMinCostOfUsage;

            if(kind == FareKinds.DailyWithFuelFee)
            {
                titleID = R.string.fare_title_daily;
                costAmount = clientData.GroupDailyTimeCostWithFuelFee;
                costUnitID = R.string.unit_per_day;
                distanceIncluded = clientObjData.GroupDistanceIncludedInDailyCost;
                distanceUnitID = R.string.distance_unit_per_day;
                costPerUnit = clientObjData.GroupDailyCostPerKilometer;

                // Keeps the larger of the two minimums. For example, a general minimum of 50 and a
                // daily fuel-fee minimum of 80 give 80, while 50 and 30 give 50.
                minCostAmountTemp = clientObjData.GroupMinDailyWithFuelFeeCostOfUsage > minCostAmountTemp ? clientObjData.GroupMinDailyWithFuelFeeCostOfUsage : minCostAmountTemp;
            }
            else if(kind == FareKinds.WeeklyWithFuelFee)
            {
                titleID = R.string.fare_title_weekly;
                costAmount = clientData.GroupWeeklyTimeCostWithFuelFee;
                costUnitID = R.string.unit_per_week;
                distanceIncluded = clientObjData.GroupDistanceIncludedInWeeklyCost;
                distanceUnitID = R.string.distance_unit_per_week;
                costPerUnit = clientObjData.GroupWeeklyCostPerKilometer;

                minCostAmountTemp = clientObjData.GroupMinWeeklyWithFuelFeeCostOfUsage > minCostAmountTemp ? clientObjData.GroupMinWeeklyWithFuelFeeCostOfUsage : minCostAmountTemp;
            }
            else if(kind == FareKinds.MonthlyWithFuelFee)
            {
                titleID = R.string.fare_title_monthly;
                costAmount = clientData.GroupMonthlyTimeCostWithFuelFee;
                costUnitID = R.string.unit_per_month;
                distanceIncluded = clientObjData.GroupDistanceIncludedInMonthlyCost;
                distanceUnitID = R.string.distance_unit_per_month;
                costPerUnit = clientObjData.GroupMonthlyCostPerKilometer;

                minCostAmountTemp = clientObjData.GroupMinMonthlyWithFuelFeeCostOfUsage > minCostAmountTemp ? clientObjData.GroupMinMonthlyWithFuelFeeCostOfUsage : minCostAmountTemp;
            }
            else if(kind == FareKinds.WeekDailyWithFuelFee)
            {
                titleID = R.string.fare_title_week_daily;
                costAmount = clientData.GroupWeekDailyTimeCostWithFuelFee;
                costUnitID = R.string.unit_per_week;
                distanceIncluded = clientObjData.GroupDistanceIncludedInWeekDailyCost;
                distanceUnitID = R.string.distance_unit_per_week;
                costPerUnit = clientObjData.GroupWeekDailyCostPerKilometer;

                minCostAmountTemp = clientObjData.GroupMinWeekDailyWithFuelFeeCostOfUsage > minCostAmountTemp ? clientObjData.GroupMinWeekDailyWithFuelFeeCostOfUsage : minCostAmountTemp;

                // Week-daily fare shows a note, longer in extended mode. Its extra note is the
                // same in both modes.
                noteID = extended ? R.string.rental_period_note_extended : R.string.week_daily_note;
                extraNoteID = extended ? R.string.week_daily_extra_note : R.string.week_daily_extra_note;
                // Compact mode tightens the row spacing from 8 dp to 2 dp for this kind, and the
                // footer is shown.
                marginDpTop = extended ? 8 : 2;

                visFooter = View.VISIBLE;
            }
            else if(kind == FareKinds.MonthDailyWithFuelFee)
            {
                titleID = R.string.fare_title_month_daily;
                costAmount = clientData.GroupMonthDailyTimeCostWithFuelFee;
                costUnitID = R.string.unit_per_month;
                distanceIncluded = clientObjData.GroupDistanceIncludedInMonthDailyCost;
                distanceUnitID = R.string.distance_unit_per_month;
                costPerUnit = clientObjData.GroupMonthDailyCostPerKilometer;

                minCostAmountTemp = clientObjData.GroupMinMonthDailyWithFuelFeeCostOfUsage > minCostAmountTemp ? clientObjData
                        .GroupMinMonthDailyWithFuelFeeCostOfUsage : minCostAmountTemp;

                // Month-daily note and spacing follow the same pattern as week-daily: a different
                // note when extended, 2 dp margins when compact, and the footer shown.
                noteID = extended ? R.string.rental_period_note_extended : R.string.month_daily_note;
                extraNoteID = extended ? R.string.month_daily_extra_note : R.string.month_daily_extra_note;

                marginDpTop = extended ? 8 : 2;

                visFooter = View.VISIBLE;
            }

            if(customTitle == null)
                titleText.setText(titleID);

            timeRow.setVisibility(View.GONE);
            kmRow.setVisibility(View.GONE);
            dailyRow.setVisibility(View.GONE);

            // Period price, such as per day or per week, followed by a lowercased fuel-fee suffix
            // unless the object is electric.
            hourlyCostText.setText(PriceFormatter.formatPriceWithUnit(costAmount, getContext().getString(costUnitID))
                    + (!clientData.isElectric() ? " + " + getContext().getString(R.string.fuel_fee).toLowerCase() : ""));

            // Electric objects get their own description. The last argument is the unit fuel cost
            // times the object's mixed consumption over 100, with unit resource 0. For example,
            // 6.0 × 7.5 / 100 = 0.45.
            includedText.setText(getContext().getString(clientData.isElectric() ? R.string.fare_with_fuel_fee_electric_description : R.string.fare_with_fuel_fee_description, getContext().getString(costUnitID).toLowerCase(), PriceFormatter.formatPriceWithUnitRes(getContext(), clientData.GroupFuelCostUnit * clientData.ObjFuelUseMixed / 100.0, 0)));
            includedText.setVisibility(extended ? View.VISIBLE : View.GONE);

            drivingStyleView.setVisibility(View.GONE);
            // The distance row is always shown for these kinds. Its text picks one of three cases
            // below.
            distanceRow.setVisibility(View.VISIBLE);
            // A positive included distance shows the allowance per period and the per-km price
            // beyond it. With no allowance, a zero per-km price means no distance charge, and
            // otherwise the plain per-km price is shown.
            if(distanceIncluded > 0)
            {
                kmCostText.setText(getContext().getString(R.string.included_distance_format, PriceFormatter.priceFormat.format(distanceIncluded) + " " + getContext().getString(distanceUnitID)));
                distanceText.setText(getContext().getString(R.string.included_distance_description, PriceFormatter.priceFormat.format(distanceIncluded) + " " + getContext().getString(distanceUnitID), PriceFormatter.formatPriceWithUnit(costPerUnit, "km")));
            }
            else
            {
                if(costPerUnit == 0)
                {
                    kmCostText.setText(R.string.no_distance_cost);
                    distanceText.setText(R.string.no_distance_cost_description);
                }
                else
                {
                    kmCostText.setText(PriceFormatter.formatPriceWithUnitRes(getContext(), costPerUnit, R.string.unit_per_km));
                    distanceText.setText(getContext().getString(R.string.distance_cost_description, PriceFormatter.formatPrice(costPerUnit)));
                }
            }
            distanceText.setVisibility(extended ? View.VISIBLE : View.GONE);
            extraNoteText.setVisibility(extended ? View.VISIBLE : View.GONE);

            minCostRow.setVisibility(View.GONE);

            if(noteID > 0)
                noteText.setText(noteID);

            if(extraNoteID > 0)
                extraNoteText.setText(extraNoteID);

            // The cancel line first carries the minimum-cost text here. Cancel policies further
            // down overwrite it when any exist.
            cancelText.setText(getContext().getString(R.string.min_cost_of_usage, PriceFormatter.formatPrice(minCostAmountTemp)));
            // The minimum row appears only in extended mode and only when the larger minimum is
            // positive.
            minRow.setVisibility(extended && minCostAmountTemp > 0 ? View.VISIBLE : View.GONE);
        }

        footerRow.setVisibility(visFooter);

        // Cancellation policies, when present, replace the cancel text for every kind and make it
        // visible.
        if(clientObjData.ClientCostData != null && clientObjData.ClientCostData.CancelPolicies != null && clientObjData.ClientCostData.CancelPolicies.size() > 0)
        {
            String cancelPolicyDesc = "";

            for(ClientShipmentCancelPolicyData policy : clientObjData.ClientCostData.CancelPolicies)
            {
                String cancelPolicyTemp;

                // A policy with a deadline adds a sentence ending in a comma and a newline. Every
                // policy after the first is lowercased so the entries read as one running text.
                if(policy.CancelToMinutes != null)
                {
                    cancelPolicyTemp = getContext().getString(R.string.cancel_policy_entry, cancelPolicyText(policy), (PriceFormatter.wholeNumberFormat.format(policy.CancelReservationCostPercent) + "%")) + ",\n";

                    if(clientObjData.ClientCostData.CancelPolicies.indexOf(policy) != 0)
                        cancelPolicyTemp = cancelPolicyTemp.toLowerCase();

                    cancelPolicyDesc += cancelPolicyTemp;
                }
                else
                    cancelPolicyDesc += " " + getContext().getString(R.string.cancel_policy_default_entry, policy.CancelReservationCostPercent + "%").toLowerCase();
            }

            cancelText.setText(cancelPolicyDesc);

            cancelText.setVisibility(View.VISIBLE);
        }
        else if(!(kind == FareKinds.DailyWithFuelFee || kind == FareKinds.WeeklyWithFuelFee || kind == FareKinds.MonthlyWithFuelFee || kind == FareKinds.WeekDailyWithFuelFee || kind == FareKinds.MonthDailyWithFuelFee))
        {
            cancelText.setText(getContext().getString(R.string.min_cost_of_usage, PriceFormatter.formatPrice(clientObjData.GroupMinCostOfUsage)));
            minRow.setVisibility(extended && clientObjData.GroupMinCostOfUsage > 0 ? View.VISIBLE : View.GONE);
        }

        // The driving-style view receives the data for every kind, even when a branch has hidden
        // it.
        drivingStyleView.setObjData(clientObjData);

        LinearLayout.LayoutParams leftContainerLayoutParams = (LinearLayout.LayoutParams)leftContainer.getLayoutParams();
        LinearLayout.LayoutParams rightContainerLayoutParams = (LinearLayout.LayoutParams)rightContainer.getLayoutParams();

        // with exactly two visible items the containers are shown side by side
        boolean dual = (countVisibleChildren(leftContainer) + countVisibleChildren(rightContainer)) == 2;

        if(dual)
        {
            rootRow.setOrientation(LinearLayout.HORIZONTAL);

            // Zero width with weight 1 on both splits the row into two equal halves.
            leftContainerLayoutParams.width = 0;
            leftContainerLayoutParams.weight = 1;

            rightContainerLayoutParams.width = 0;
            rightContainerLayoutParams.weight = 1;
        }
        else
        {
            rootRow.setOrientation(LinearLayout.VERTICAL);

            // A width of -1 is LayoutParams.MATCH_PARENT, so each container spans the full width
            // when stacked, and weight 0 turns off sharing.
            leftContainerLayoutParams.width = -1;
            leftContainerLayoutParams.weight = 0;

            rightContainerLayoutParams.width = -1;
            rightContainerLayoutParams.weight = 0;
        }

        leftContainer.setLayoutParams(leftContainerLayoutParams);
        rightContainer.setLayoutParams(rightContainerLayoutParams);

        // The dp value chosen by the kind branch, 8 by default or 2 for compact week- and
        // month-daily, is converted to pixels. It is then applied as the top margin of both
        // containers and of the cost, parking and note rows.
        int marginTop = (int)DisplayUtils.dpToPx(marginDpTop, getContext());

        LinearLayout.LayoutParams leftContainerParams = (LinearLayout.LayoutParams)leftContainer.getLayoutParams();
        leftContainerParams.topMargin = marginTop;
        leftContainer.setLayoutParams(leftContainerParams);

        LinearLayout.LayoutParams rightContainerParams = (LinearLayout.LayoutParams)rightContainer.getLayoutParams();
        rightContainerParams.topMargin = marginTop;
        rightContainer.setLayoutParams(rightContainerParams);

        // Each row is cast to LinearLayout.LayoutParams, so these rows must sit inside a
        // LinearLayout in the layout file.
        LinearLayout.LayoutParams costRowParams = (LinearLayout.LayoutParams)costRow.getLayoutParams();
        costRowParams.topMargin = marginTop;
        costRow.setLayoutParams(costRowParams);

        LinearLayout.LayoutParams parkingRowParams = (LinearLayout.LayoutParams)parkingRow.getLayoutParams();
        parkingRowParams.topMargin = marginTop;
        parkingRow.setLayoutParams(parkingRowParams);

        LinearLayout.LayoutParams noteRowParams = (LinearLayout.LayoutParams)noteRow.getLayoutParams();
        noteRowParams.topMargin = marginTop;
        noteRow.setLayoutParams(noteRowParams);

        // bind has just reset the title, so a company stored by an earlier setCompany is applied
        // again to restore the brand title and image.
        if(company != null)
            setCompany(company);
    }

    /**
     * Counts only children that are VISIBLE. INVISIBLE and GONE children are both excluded, so an
     * invisible child still takes space but does not count toward the side-by-side choice.
     */
    private int countVisibleChildren(ViewGroup container)
    {
        int count = 0;

        for(int i = 0; i < container.getChildCount(); i++)
        {
            if(container.getChildAt(i).getVisibility() == View.VISIBLE)
                count++;
        }

        return count;
    }

    public FareKinds getFareKind()
    {
        return fareKind;
    }

    @Override
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Stores the company and, if its id differs from the object's company id, replaces the title
     * with the kind's default title plus the brand name. It also shows the company image in place
     * of the check icon. It reads clientData and fareKind, so bind must have run first. Equal ids
     * leave the view unchanged.
     */
    public void setCompany(ClientSimpleCompanyData companyData)
    {
        company = companyData;

        if(clientData.CompanyId != companyData.CompanyId)
        {
            switch (fareKind)
            {
                case Standard:
                    // The standard kind uses a generic company title rather than the standard fare
                    // title.
                    titleText.setText(getContext().getString(R.string.fare_title_company) + " " + companyData.BrandName);
                    break;

                case DailyWithFuelFee:
                    titleText.setText(getContext().getString(R.string.fare_title_daily) + " " + companyData.BrandName);
                    break;

                case TimeAndFuel:
                    titleText.setText(getContext().getString(R.string.fare_title_time_and_fuel) + " " + companyData.BrandName);
                    break;

                case Hourly:
                    titleText.setText(getContext().getString(R.string.fare_title_hourly) + " " + companyData.BrandName);
                    break;

                case WeeklyWithFuelFee:
                    titleText.setText(getContext().getString(R.string.fare_title_weekly) + " " + companyData.BrandName);
                    break;

                case MonthlyWithFuelFee:
                    titleText.setText(getContext().getString(R.string.fare_title_monthly) + " " + companyData.BrandName);
                    break;

                case WeekDailyWithFuelFee:
                    titleText.setText(getContext().getString(R.string.fare_title_week_daily) + " " + companyData.BrandName);
                    break;

                case MonthDailyWithFuelFee:
                    titleText.setText(getContext().getString(R.string.fare_title_month_daily) + " " + companyData.BrandName);
                    break;
            }

            companyImage.setCompany(companyData);
            companyImage.setVisibility(View.VISIBLE);

            // The check icon is hidden even when selected. A later setSelected call shows it
            // again.
            checkIcon.setVisibility(View.GONE);
        }
    }

    public void setCustomTitle(String title)
    {
        customTitle = title;
    }

    /**
     * Only stores the flag. It has no visible effect until setSelected runs, either directly or
     * through setExtendedView.
     */
    public void setEnlargeSelected(boolean enlargeSt)
    {
        enlarged = enlargeSt;
    }

    /**
     * Switches between compact, start-aligned rows and detailed, centred rows. It does not re-run
     * bind, so the description labels only follow the new mode after the next bind.
     */
    public void setExtendedView(boolean value)
    {
        extended = value;

        timeRow.setGravity(extended ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        hourRow.setGravity(extended ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        kmRow.setGravity(extended ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        dailyRow.setGravity(extended ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        distanceRow.setGravity(extended ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        minCostRow.setGravity(extended ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        footerRow.setGravity(!extended ? Gravity.START : Gravity.CENTER_HORIZONTAL);

        // Re-applies the selection state because the text colour depends on extended as well as
        // selected.
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean value)
    {
        // Sets the background, check icon, optional padding, text colour and icon tint from the
        // selected flag.
        selected = value;

        checkIcon.setVisibility(value ? View.VISIBLE : View.GONE);

        frame.setBackgroundResource(value ? R.drawable.fare_background_selected : R.drawable.fare_background);

        if(enlarged)
        {
            // Enlarged cards get 12 dp vertical padding when selected and 8 dp otherwise. Left and
            // right padding are kept as they are.
            frame.setPadding(frame.getPaddingLeft(), (int)(selected ? DisplayUtils.dpToPx(12, getContext()) : DisplayUtils.dpToPx(8, getContext())), frame.getPaddingRight(), (int)(selected ? DisplayUtils.dpToPx(12, getContext()) : DisplayUtils.dpToPx(8, getContext())));
        }

        // Only a card that is both unselected and compact uses the unselected grey. Selected or
        // extended cards use the themed fare text colour.
        int fontColor = !selected && !extended ? getContext().getResources().getColor(R.color.text_unselected) : ResourceUtils.getThemeData(getContext(), R.color.fare_text_color);

        titleText.setTextColor(fontColor);
        usageCostText.setTextColor(fontColor);
        hourlyCostText.setTextColor(fontColor);
        parkingCostText.setTextColor(fontColor);
        dailyLimitText.setTextColor(fontColor);
        kmCostText.setTextColor(fontColor);
        extraText.setTextColor(fontColor);
        minCostText.setTextColor(fontColor);
        noteText.setTextColor(fontColor);

        // Four state specs all map to the same colour, so the icon tint equals the text colour in
        // every state and icons match the text.
        int[][] stateScl = new int[][] { new int[] { android.R.attr.state_enabled },
                new int[] { -android.R.attr.state_enabled },
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_pressed } };

        int[] fontColorScl = new int[] { fontColor, fontColor, fontColor, fontColor };

        ColorStateList colorStateListScl = new ColorStateList(stateScl, fontColorScl);

        timeIcon.setImageTintList(colorStateListScl);
        hourIcon.setImageTintList(colorStateListScl);
        parkingIcon.setImageTintList(colorStateListScl);
        dailyIcon.setImageTintList(colorStateListScl);
        kmIcon.setImageTintList(colorStateListScl);
        distanceIcon.setImageTintList(colorStateListScl);
        minCostIcon.setImageTintList(colorStateListScl);
        cancelIcon.setImageTintList(colorStateListScl);
    }

    // Describes the cancellation deadline in days, hours or minutes
    private String cancelPolicyText(ClientShipmentCancelPolicyData policy)
    {
        // Java's % keeps the sign of the dividend, so -2880 % 1440 is 0 while -90 % 60 is -30. A
        // count of exactly 1 day or 1 hour fails the > 1 test and falls through to the next unit.
        if(policy.CancelToMinutes % 1440 == 0 && (-policy.CancelToMinutes / 1440) > 1)
            return " " + getContext().getString(R.string.time_before).toLowerCase() + " " + (-policy.CancelToMinutes / 1440) + " " + getContext().getString(R.string.days).toLowerCase();
        else if(policy.CancelToMinutes % 60 == 0 && (-policy.CancelToMinutes / 60) > 1)
            return " " + getContext().getString(R.string.time_before).toLowerCase() + " " + (-policy.CancelToMinutes / 60) + " " + getContext().getString(R.string.hours).toLowerCase();
        else if(policy.CancelToMinutes < 0)
            return " " + getContext().getString(R.string.time_before).toLowerCase() + " " + (-policy.CancelToMinutes) + " " + getContext().getString(R.string.minutes).toLowerCase();
        else
            return " " + getContext().getString(R.string.cancel_without_time_limit).toLowerCase() + " ";
    }
}
