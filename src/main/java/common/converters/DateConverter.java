package common.converters;

import org.joda.time.DateTime;

/**
 * Stores a DateTime in a TEXT column as its ISO-8601 text and reads it back. A null time is stored
 * as NULL, and NULL or empty text reads back as null. The DAOs name the same pair of conversions
 * under several names; each pair below does the same.
 */
public final class DateConverter {

    private DateConverter() {
    }

    public static String format(DateTime dateTime) {
        return dateTime == null ? null : dateTime.toString();
    }

    public static DateTime parse(String value) {
        return value == null || value.isEmpty() ? null : DateTime.parse(value);
    }

    public static String dateToString(DateTime dateTime) {
        return format(dateTime);
    }

    public static DateTime stringToDate(String value) {
        return parse(value);
    }

    public static String toDatabaseValue(DateTime dateTime) {
        return format(dateTime);
    }

    public static DateTime fromDatabaseValue(String value) {
        return parse(value);
    }

    public static String fromDate(DateTime dateTime) {
        return format(dateTime);
    }

    public static DateTime toDate(String value) {
        return parse(value);
    }

    public static String toDbString(DateTime dateTime) {
        return format(dateTime);
    }

    public static DateTime fromDbString(String value) {
        return parse(value);
    }
}
