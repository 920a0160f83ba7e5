/*
 * Wraps one availability interval for display in a WeekView calendar. The constructor stores the
 * type, the date range and two color resource ids. toWeekViewEvent turns the Joda start and stop
 * times into Calendar values and builds an event with a fixed title resource and a style that uses
 * the stored colors. The element passes itself to the event builder, so each event carries its
 * originating element.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import com.alamkanak.weekview.WeekViewDisplayable;
import com.alamkanak.weekview.WeekViewEvent;

import java.util.Calendar;

import pl.cysavo.pda.android.easysharebusiness.R;

import pl.garbevio.m.comboclientmobile.model.DateRange;

public class ReservationAvailabilityElement implements WeekViewDisplayable<ReservationAvailabilityElement>{
    public enum AvailabilityType {
        Reserved(0),
        Unavailable(1),
        Added(2);

        /**
         * A numeric code for each type, exposed as a public final field.
         */
        public final int value;

        AvailabilityType(int value) {
            this.value = value;
        }
    }

    private AvailabilityType type;
    private DateRange dateRange;
    private int backgroundColorResource;
    private int borderColorResource;

    public ReservationAvailabilityElement(AvailabilityType type, DateRange dateRange, int backgroundColorResource, int borderColorResource) {
        this.type = type;
        this.dateRange = dateRange;
        this.backgroundColorResource = backgroundColorResource;
        this.borderColorResource = borderColorResource;
    }

    public AvailabilityType getType() {
        return type;
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public int getBackgroundColorResource() {
        return backgroundColorResource;
    }

    public int getBorderColorResource() {
        return borderColorResource;
    }

    @Override
    public WeekViewEvent<ReservationAvailabilityElement> toWeekViewEvent() {
        // Calendar.getInstance uses the default time zone, and setTime keeps the same instant.
        // dateRange and both of its times must be non-null.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(dateRange.StartTime.toDate());

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(dateRange.StopTime.toDate());

        WeekViewEvent.Builder<ReservationAvailabilityElement> builder = new WeekViewEvent.Builder<>(this);
        // Combines start and stop milliseconds, so ranges with equal sums, e.g. 10+30 and 20+20,
        // pass different values.
        builder.setId(31 * dateRange.StartTime.getMillis() + dateRange.StopTime.getMillis());
        // The title is a string resource id and is the same for every availability type.
        builder.setTitle(R.string.RESERVATION_AVAILABILITY);
        builder.setStartTime(startCalendar);
        builder.setEndTime(endCalendar);


        WeekViewEvent.Style.Builder weekViewEventStyleBuilder = new WeekViewEvent.Style.Builder();
        weekViewEventStyleBuilder.setBackgroundColorResource(backgroundColorResource);
        weekViewEventStyleBuilder.setBorderColorResource(borderColorResource);
        builder.setStyle(weekViewEventStyleBuilder.build());

        return builder.build();
    }
}
