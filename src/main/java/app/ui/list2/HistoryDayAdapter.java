/*
 * Shows a trip history as a list with three kinds of row: month headers; days with distance, which
 * show gauges, alert counters and a star rating; and days without distance, which show only the
 * date and the first stop's address. getItemViewType picks the kind for each position. getLayoutId
 * and createViewHolder turn that same number into a layout and a matching holder, so the three
 * switches must stay in step. Each holder fills its views from one HistoryDayData in bindContent
 * and clears or hides them for a null item. The compact flag given to the adapter is passed to
 * every DayHolder and from there to its alert counters panel.
 */
package app.ui.list2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import app.session.AppSession;
import app.util.DateUtils;
import app.util.PriceFormatter;
import common.alerts.AlertCountersPanel;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.pawelkleczkowski.customgauge.CustomGauge;

public class HistoryDayAdapter extends UndoableListAdapter<HistoryDayData> {
    //region private fields

    private boolean compact;

    //endregion

    //region public constructor

    public HistoryDayAdapter (Context context, List<HistoryDayData> items, boolean compact, ItemListener<HistoryDayData> listener) {
        super(context, items, false, listener);

        // Stored before any holder exists, so every DayHolder this adapter creates gets the same
        // value.
        this.compact = compact;
    }

    //endregion

    //region protected methods

    @Override
    protected int getLayoutId(int type) {
        // Uses the same numbers as getItemViewType: 1 and 2 get their own layouts, and 0 or any
        // other value falls back to the regular day layout.
        switch (type) {
            case 1:
                return R.layout.item_history_month;
            case 2:
                return R.layout.item_history_day_no_distance;
            default:
                return R.layout.item_history_day;
        }
    }

    @Override
    protected UndoableViewHolder<HistoryDayData> createViewHolder(Context context,
                                                                  View itemView,
                                                                  ItemCallback<HistoryDayData> callback,
                                                                  int type) {
        // Type 0 goes to DayHolder, which receives compact as its showAlerts argument.
        switch (type) {
            case 1:
                return new MonthHeaderHolder(context, itemView, callback);
            case 2:
                return new NoDistanceDayHolder(context, itemView, callback);
            default:
                return new DayHolder(context, itemView, compact, callback);
        }
    }

    //endregion

    //region public methods

    // 1 = month header, 2 = day without distance, 0 = regular day
    @Override
    public int getItemViewType(int position) {
        // Positions index allItems, the superclass's list. The header test runs first, so a
        // first-of-month row with ObjId 0 stays a header even when its Distance is 0.
        HistoryDayData item = allItems.get(position);
        // Example: an item dated the 1st with ObjId 0 returns 1; the same date with ObjId 5 and
        // Distance 0 returns 2, and with Distance 12 it returns 0.
        if (item != null && DateUtils.isFirstDayOfMonth(item.Date.toDate()) && item.ObjId == 0)
            return 1;

        // Only an exact zero picks the no-distance row; a negative distance still gets a regular
        // row, which shows a placeholder for it. A null item falls through to 0, and DayHolder
        // clears the row for it.
        if (item != null && item.Distance == 0)
            return 2;

        return 0;
    }

    //endregion

    //region public classes

    public static class DayHolder extends UndoableViewHolder<HistoryDayData> {
        //region private fields

        private TextView dateText;
        private TextView weekdayText;
        private TextView distanceText;
        private TextView avgNoteText;
        private TextView durationText;
        private TextView stopsText;
        private RatingBar ratingBar;
        //security
        private CustomGauge safetyGauge;
        private CustomGauge economyGauge;
        private CustomGauge suspensionGauge;
        private AlertCountersPanel alertsPanel;
        private LinearLayout container;
        private LinearLayout extrasLayout;
        private View selectionOverlay;
        private boolean alertsVisible;

        private HistoryDayData day;
        //endregion

        //region public constructor

        public DayHolder(Context context,
                         final View itemView,
                         boolean showAlerts,
                         ItemCallback<HistoryDayData> callback) {
            // Passes the same two values that MenuHolder's constructor names swipable and
            // itemRemovedDelay, here true and 100.
            super(context, itemView, true, 100, callback);
            this.alertsVisible = showAlerts;

            container = itemView.findViewById(R.id.item_container);
            extrasLayout = itemView.findViewById(R.id.extras_layout);
            // Read once when the holder is built, so a later change to the session setting affects
            // only holders created after it.
            extrasLayout.setVisibility(AppSession.getInstance().isDayExtrasEnabled() ? View.VISIBLE : View.GONE);
            selectionOverlay = itemView.findViewById(R.id.selection_overlay);
            dateText = itemView.findViewById(R.id.day_number_text);
            weekdayText = itemView.findViewById(R.id.weekday_text);
            distanceText = itemView.findViewById(R.id.distance_text);
            avgNoteText = itemView.findViewById(R.id.avg_note_text);
            durationText = itemView.findViewById(R.id.duration_text);
            stopsText = itemView.findViewById(R.id.stops_text);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            ratingBar.setStepSize(0.1f);
            ratingBar.setNumStars(5);
            ratingBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Assumes the progress drawable is a LayerDrawable with at least three layers:
            // background (0), secondary progress (1) and progress (2). Layers 1 and 2 get the fill
            // color, so partly filled stars use one color.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(itemView.getResources().getColor(R.color.rating_star_fill), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(itemView.getResources().getColor(R.color.rating_star_fill), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(itemView.getResources().getColor(R.color.rating_star_background), PorterDuff.Mode.SRC_ATOP);

            safetyGauge = itemView.findViewById(R.id.safety_gauge);
            economyGauge = itemView.findViewById(R.id.economy_gauge);
            suspensionGauge = itemView.findViewById(R.id.suspension_gauge);
            alertsPanel = new AlertCountersPanel(itemView);

        }
        //endregion

        @Override
        public View getPrimaryView() {
            return container;
        }

        @Override
        public View getTransitionView() {
            return container;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected String getTransitionKey(HistoryDayData item) {
            // The item id, as text, is the transition key; a null item has no key.
            return item != null ? Long.toString(item.getId()) : null;
        }

        @Override
        protected void bindContent(HistoryDayData item) {
            // Set before the null check, so day is null after an empty row is bound; below, day
            // and item are the same object.
            day = item;

            // A recycled holder may still show an earlier day, so the views are reset or hidden
            // here. stopsText and the gauges may be absent from the inflated layout, which is why
            // they are null-checked.
            if (item == null) {
                container.setBackgroundColor(Color.TRANSPARENT);
                dateText.setText(null);
                weekdayText.setText(null);
                distanceText.setText(null);
                durationText.setText(null);
                if (stopsText != null) {
                    stopsText.setText(null);
                }
                ratingBar.setRating(0);

                if (safetyGauge != null)
                    safetyGauge.setVisibility(View.GONE);
                if (economyGauge != null)
                    economyGauge.setVisibility(View.GONE);
                if (suspensionGauge != null)
                    suspensionGauge.setVisibility(View.GONE);

                alertsPanel.getView().setVisibility(View.GONE);
                return;
            }

            // canUndo comes from the superclass. INVISIBLE rather than GONE keeps the overlay's
            // space in the layout.
            if (canUndo && item.isSelected())
                selectionOverlay.setVisibility(View.VISIBLE);
            else
                selectionOverlay.setVisibility(View.INVISIBLE);

            dateText.setText(new SimpleDateFormat("d").format(day.Date.toDate()));
            // Weekday abbreviation in the default locale, upper-cased and stripped of dots:
            // "niedz." becomes "NIEDZ" and then "ND", while "Mon" becomes "MON".
            weekdayText.setText(new SimpleDateFormat("EEE").format(day.Date.toDate()).toUpperCase().replace(".", "").replace("NIEDZ", "ND"));
            // A non-negative distance is formatted with priceFormat and followed by the unit
            // string; a negative value shows the " - ..." placeholder.
            distanceText.setText(day.Distance >= 0 ? PriceFormatter.priceFormat.format(day.Distance) + " " + context.getString(R.string.distance_unit) : " - ...");
            // WorkingTime is in seconds. The deprecated Date constructor starts at local midnight
            // and lets the seconds roll over into minutes and hours, and both patterns drop the
            // leftover seconds. For example, 5400 gives "(1 h 30 min)", 2700 gives "(45 min)" and
            // 59 gives "(0 min)".
            if (day.WorkingTime >= (60 * 60))
                durationText.setText("(" + new SimpleDateFormat("H' h 'm' min'").format(new Date(0, 0, 0, 0, 0, day.WorkingTime)) + ")");
            else
                durationText.setText("(" + new SimpleDateFormat("m' min'").format(new Date(0, 0, 0, 0, 0, day.WorkingTime)) + ")");
            if (stopsText != null) {
                // The stop names are shown only for a non-null, non-empty list; otherwise the
                // no_stops text is shown.
                if (day.Stops != null && day.Stops.size() > 0)
                    stopsText.setText(day.getStopNamesString());
                else
                    stopsText.setText(R.string.no_stops);
            }
            //security
            if (safetyGauge != null) {
                // Each gauge gets its own color as both point colors, its value, and a background
                // of that color with a tenth of its alpha. Visibility is set on every bind, hidden
                // when RecCount or Distance is 0, so a recycled row never keeps an old gauge
                // showing.
                safetyGauge.setPointColors(
                        ColorUtils.getColor(context, R.color.safety_color),
                        ColorUtils.getColor(context, R.color.safety_color)
                );
                safetyGauge.setValue(item.Safety);
                // For an opaque color, withAlpha gives alpha 255 × 0.1 = 25.5, which rounds to 26.
                safetyGauge.setBackgroundColor(withAlpha(ColorUtils.getColor(context, R.color.safety_color), .1f));
                safetyGauge.setVisibility(item.RecCount == 0 || item.Distance == 0 ? View.GONE : View.VISIBLE);
            }
            if (economyGauge != null) {
                economyGauge.setPointColors(
                        ColorUtils.getColor(context, R.color.economy_color),
                        ColorUtils.getColor(context, R.color.economy_color)
                );
                // Same steps as the safety gauge, with the economy color and value.
                economyGauge.setValue(item.Economy);
                economyGauge.setBackgroundColor(withAlpha(ColorUtils.getColor(context, R.color.economy_color), .1f));
                economyGauge.setVisibility(item.RecCount == 0 || item.Distance == 0 ? View.GONE : View.VISIBLE);
            }
            if (suspensionGauge != null) {
                suspensionGauge.setPointColors(
                        ColorUtils.getColor(context, R.color.suspension_color),
                        ColorUtils.getColor(context, R.color.suspension_color)
                );
                // Same steps again, with the suspension color and value.
                suspensionGauge.setValue(item.Suspension);
                suspensionGauge.setBackgroundColor(withAlpha(ColorUtils.getColor(context, R.color.suspension_color), .1f));
                suspensionGauge.setVisibility(item.RecCount == 0 || item.Distance == 0 ? View.GONE : View.VISIBLE);
            }
            //fault, faultWarnings, securityWarnings, shipmentWarnings
            if (item.AlertsCount == 0 && item.WarningsCount == 0 && item.ShipmentItemsCount == 0) {
                alertsPanel.getView().setVisibility(View.GONE);
            } else {
                alertsPanel.getView().setVisibility(View.VISIBLE);
                // Example: 2 acceleration, 1 braking and 3 speeding records, with no bumps and no
                // side force, give 6.
                int securityWarnings = item.HighAccelerationRecCount + item.HighBrakingRecCount + item.HighBumpsRecCount + item.HighSideForceRecCount + item.HighSpeedingRecCount;
                alertsPanel.setCounts(item.AlertsCount, item.WarningsCount, securityWarnings, item.ShipmentItemsCount, alertsVisible);
            }

            // The same average drives the oneDecimalZeroFormat text and the rating. With a 0.1
            // step, a value like 3.7 fills three stars and most of the fourth.
            avgNoteText.setText(PriceFormatter.oneDecimalZeroFormat.format(item.getAvgSummaryNote()));
            ratingBar.setRating((float) item.getAvgSummaryNote());
        }
        //region private methods

        private int withAlpha(int originalColor, float alpha) {
            // Scales the color's existing alpha rather than replacing it, and rounds to the
            // nearest int; red, green and blue are unchanged. For example, alpha 128 with 0.1
            // gives 12.8, which rounds to 13.
            int alphaComponent = (int) Math.round(Color.alpha(originalColor) * alpha);
            return Color.argb(alphaComponent, Color.red(originalColor), Color.green(originalColor), Color.blue(originalColor));
        }

        //endregion
    }

    /**
     * Header row: it shows only the month name and reads only the date of its item.
     */
    public static class MonthHeaderHolder extends UndoableViewHolder<HistoryDayData> {
        //region private fields

        private TextView monthText;
        private LinearLayout container;

        //endregion

        //region public constructor

        public MonthHeaderHolder(Context context, final View itemView, ItemCallback<HistoryDayData> callback) {
            super(context, itemView, true, 100, callback);

            container = itemView.findViewById(R.id.item_container);
            monthText = itemView.findViewById(R.id.month_text);

        }

        //endregion

        @Override
        public View getPrimaryView() {
            return container;
        }

        @Override
        public View getTransitionView() {
            return container;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected String getTransitionKey(HistoryDayData item) {
            return item != null ? Long.toString(item.getId()) : null;
        }

        @Override
        protected void bindContent(HistoryDayData item) {
            if (item == null) {
                monthText.setText(null);
                return;
            }

            // Date.getMonth is zero-based, so a header dated in January passes 0 to getMonthName.
            monthText.setText(DateUtils.getMonthName(context, item.Date.toDate().getMonth()));
        }
    }

    /**
     * Row for a day with zero distance: it shows the date, the weekday, and up to two address
     * parts of the first stop, with no gauges, rating or alerts.
     */
    public static class NoDistanceDayHolder extends UndoableViewHolder<HistoryDayData> {
        //region private fields

        private TextView dateText;
        private TextView weekdayText;
        private TextView addressLine1;
        private TextView addressLine2;
        private LinearLayout dayLayout;

        //endregion

        //region public constructor

        public NoDistanceDayHolder(Context context, final View itemView, ItemCallback<HistoryDayData> callback) {
            super(context, itemView, true, 100, callback);

            dayLayout = itemView.findViewById(R.id.item_container);
            dateText = itemView.findViewById(R.id.day_number_text);
            weekdayText = itemView.findViewById(R.id.weekday_text);
            addressLine1 = itemView.findViewById(R.id.address_line1_text);
            addressLine2 = itemView.findViewById(R.id.address_line2_text);

        }

        //endregion

        @Override
        public View getPrimaryView() {
            return dayLayout;
        }

        @Override
        public View getTransitionView() {
            return dayLayout;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected String getTransitionKey(HistoryDayData item) {
            return item != null ? Long.toString(item.getId()) : null;
        }

        @Override
        protected void bindContent(HistoryDayData item) {
            // Resets every view first, so a recycled row never keeps an earlier day's text; a null
            // item leaves only the no_stops text.
            dateText.setText(null);
            weekdayText.setText(null);
            addressLine1.setText(R.string.no_stops);
            addressLine2.setText(null);
            addressLine2.setVisibility(View.GONE);

            if (item == null)
                return;

            dateText.setText(new SimpleDateFormat("d").format(item.Date.toDate()));
            // Same weekday formatting as in DayHolder, so the two must change together.
            weekdayText.setText(new SimpleDateFormat("EEE").format(item.Date.toDate()).toUpperCase().replace(".", "").replace("NIEDZ", "ND"));

            // Falls back to no_stops when there is no stop or the first stop has no address parts.
            // Only the first stop is ever read.
            if (addressLine1 == null || addressLine2 == null || item.Stops == null || item.Stops.size() <= 0 || item.Stops.get(0).AddressParts == null || item.Stops.get(0).AddressParts.size() <= 0) {
                addressLine1.setText(R.string.no_stops);
                return;
            }

            addressLine1.setText(item.Stops.get(0).AddressParts.get(0));

            // The second address view shows only the second part; with parts [street, city,
            // country], street and city appear and country does not.
            if (item.Stops.get(0).AddressParts.size() > 1) {
                addressLine2.setVisibility(View.VISIBLE);
                addressLine2.setText(item.Stops.get(0).AddressParts.get(1));
            } else
                addressLine2.setVisibility(View.GONE);
        }
    }
    //endregion
}
