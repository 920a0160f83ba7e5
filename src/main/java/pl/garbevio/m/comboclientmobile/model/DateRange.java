/*
 * A pair of start and stop times. Either may be null, and nothing checks that the start comes
 * before the stop.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class DateRange implements Serializable {
    public DateTime StartTime;
    public DateTime StopTime;

    public DateRange() {
    }

    public DateRange(DateTime startTime, DateTime stopTime) {
        this.StartTime = startTime;
        this.StopTime = stopTime;
    }
}
