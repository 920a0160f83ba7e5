package pl.garbevio.m.comboclientmobile.tools;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.Date;

/**
 * Formats times for request parameters in the same form the JSON carries them (see JsonUtils).
 * A null time gives an empty text.
 */
public final class DateTools {

    private DateTools() {
    }

    public static String formatDate(DateTime dateTime) {
        return dateTime == null ? "" : dateTime.toString(JsonUtils.DATE_PATTERN);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : formatDate(new DateTime(date));
    }

    public static String formatDateTime(DateTime dateTime) {
        return formatDate(dateTime);
    }

    /**
     * The device's time zone, e.g. "Europe/Warsaw", sent so the server can place day bounds.
     */
    public static String getTimeZoneId() {
        return DateTimeZone.getDefault().getID();
    }
}
