package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

import org.joda.time.DateTime;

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
}
