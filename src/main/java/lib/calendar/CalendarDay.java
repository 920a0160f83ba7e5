/*
 * Wraps an immutable Joda LocalDate. plusDays returns a new day and leaves this one unchanged,
 * while equality, hashing and text all come from the wrapped date.
 */
package lib.calendar;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.io.Serializable;

/**
 * A calendar day (no time of day), in the device's time zone.
 */
public class CalendarDay implements Serializable {

    private final LocalDate date;

    public CalendarDay() {
        this(LocalDate.now());
    }

    public CalendarDay(LocalDate date) {
        this.date = date;
    }

    public static CalendarDay now() {
        return new CalendarDay();
    }

    public CalendarDay plusDays(int days) {
        return new CalendarDay(date.plusDays(days));
    }

    /**
     * The first moment of the day.
     */
    public DateTime toDateTime() {
        // Joda uses the default zone here; on a day whose midnight is skipped by a clock change,
        // it gives the first valid moment.
        return date.toDateTimeAtStartOfDay();
    }

    public LocalDate getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances holding the same date are equal.
        return o instanceof CalendarDay && date.equals(((CalendarDay) o).date);
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public String toString() {
        return date.toString();
    }
}
