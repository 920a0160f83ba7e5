package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

import org.joda.time.DateTime;

import app.util.DateUtils;

/**
 * A free time slot of a bookable item.
 */
public class AvailableSlotData implements Serializable {
    public DateTime StartTime;
    public DateTime StopTime;

    public AvailableSlotData() {
    }

    public AvailableSlotData(DateTime startTime, DateTime stopTime) {
        this.StartTime = startTime;
        this.StopTime = stopTime;
    }

    /** The row text of the slot picker: start and stop, e.g. "16 December 14:00 - 15:00". */
    @Override
    public String toString() {
        return DateUtils.formatDayMonthTime(StartTime) + " - "
                + (StopTime.toLocalDate().equals(StartTime.toLocalDate()) ? StopTime.toString("HH:mm") : DateUtils.formatDayMonthTime(StopTime));
    }
}
