package pl.cysavo.pda.android.alttaxishared.data;

import com.alamkanak.weekview.i1;
import com.alamkanak.weekview.j1;

import java.util.Calendar;

import pl.cysavo.pda.android.easysharebusiness.R;

import pl.garbevio.m.comboclientmobile.model.DateRange;

/**
 * Calendar entry for one date range, with colour resources for fill and border.
 */
public class ReservationAvailabilityElement implements i1<ReservationAvailabilityElement>{
    public enum AvailabilityType {
        Reserved(0),
        Unavailable(1),
        Added(2);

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
    public j1<ReservationAvailabilityElement> toWeekViewEvent() {
        // Both calendars use the default time zone and locale.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(dateRange.StartTime.q());

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(dateRange.StopTime.q());

        j1.a<ReservationAvailabilityElement> builder = new j1.a<>(this);
        // Passes start plus stop milliseconds, so ranges with equal sums, e.g. 10+30 and 20+20,
        // pass the same value.
        builder.c(dateRange.StartTime.getMillis() + dateRange.StopTime.getMillis());
        builder.f(R.string.RESERVATION_AVAILABILITY);
        builder.d(startCalendar);
        builder.b(endCalendar);


        // The style carries the colours given at construction.
        j1.d.a weekViewEventStyleBuilder = new j1.d.a();
        weekViewEventStyleBuilder.c(backgroundColorResource);
        weekViewEventStyleBuilder.e(borderColorResource);
        builder.e(weekViewEventStyleBuilder.a());

        return builder.a();
    }
}
