/*
 * Static helpers for calendar arithmetic, same-day tests and display formatting, over both
 * java.util.Date (through Calendar and SimpleDateFormat in the default zone and locale) and Joda
 * DateTime. The comparison helpers feed the formatters: formatDateRange relies on isSameDay,
 * formatRange on isSameDate, and the relative-time formatters use now() and isSameDayOfYear to
 * choose between a just-now text, a minute count, a clock time or a date. Device-preferred date
 * and time patterns come from Android's DateFormat and are reused either as SimpleDateFormat or as
 * Joda pattern strings.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;

import app.res.LayoutIds;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;

public class DateUtils {
	/**
	 * Shared by every formatTime call; the pattern is 24-hour hours and minutes with no date part.
	 */
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
	public static int getYear(@NonNull Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal.get(Calendar.YEAR);
	}
	public static int getMonth(@NonNull Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		// Calendar months are zero-based, so a date in March returns 2.
		return cal.get(Calendar.MONTH);
	}

	public static boolean isFirstDayOfMonth(@NonNull Date d) {
		// Day of month in the default time zone, read through the deprecated Date accessor.
		return d.getDate() == 1;
	}
	
	public static boolean isToday(Date d) {
		return isSameDay(d, Calendar.getInstance().getTime());
	}
	
	public static boolean isSameDay(Date d1, Date d2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		// Compares the day of year and the year. Exactly 24 hours later at midnight also counts as
		// the same day, e.g. 10 March 00:00 and 11 March 00:00.
		return (cal2.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR) && cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)) || ((cal2.getTime().getTime() - cal1.getTime().getTime()) == 86400000 && cal2.get(Calendar.HOUR_OF_DAY) == 0);
	}
	
	public static boolean isSameDate(DateTime d1, DateTime d2) {
		// Compares year, month and day as each DateTime reports them in its own zone; the time of
		// day is ignored.
		return d1.getYear() == d2.getYear() && d1.getMonthOfYear() == d2.getMonthOfYear() && d1.getDayOfMonth() == d2.getDayOfMonth();
	}
	
	public static Date addDays(@NonNull Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add carries into larger fields, so the 30th plus 3 days in a 31-day month gives
		// the 2nd of the next month; negative values go back.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	public static Date addMinutes(@NonNull Date date, int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, minutes);
		return cal.getTime();
	}

	public static Date addSeconds(@NonNull Date date, int seconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.SECOND, seconds);
		return cal.getTime();
	}

	public static Boolean isSameDayOfYear(Date d1, Date d2) {
		Calendar d1cal = Calendar.getInstance();
		Calendar d2cal = Calendar.getInstance();
		d1cal.setTime(d1);
		d2cal.setTime(d2);
		// Unlike isSameDay there is no midnight exception here: two consecutive midnights are
		// different days.
		return (d1cal.get(Calendar.DAY_OF_YEAR) == d2cal.get(Calendar.DAY_OF_YEAR) &&
				d1cal.get(Calendar.YEAR) == d2cal.get(Calendar.YEAR));
	}

	public static Boolean isSameMonth(DateTime d1, DateTime d2) {
		return d1.getYear() == d2.getYear() && d1.getMonthOfYear() == d2.getMonthOfYear();
	}

	public static DateTime emptyDateTime() {
		// Current time in the default zone with seconds and milliseconds cleared, e.g.
		// 14:37:52.120 becomes 14:37:00.000.
		return new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
	}

	public static double diffInMinutesFloat(Date date, Date date2) {
		// The millisecond difference is integer-divided by 1000 first, dropping partial seconds,
		// then divided by 60 as a float: 90500 ms gives 90 s and 1.5 minutes. Positive when date
		// is later than date2.
		return (date.getTime() - date2.getTime()) / 1000 / 60F;
	}

	public static double diffInSeconds(Date date, Date date2) {
		// Keeps fractional seconds: a 1500 ms difference returns 1.5.
		return (date.getTime() - date2.getTime()) / 1000F;
	}

	public static long diffInWholeMinutes(Date date, Date date2) {
		// Integer division truncates toward zero: 119999 ms gives 1, and -90000 ms gives -1.
		return (date.getTime() - date2.getTime()) / 1000 / 60;
	}

	public static String getMonthName(Context ctx, int month) {
		// month must be a valid index into the array, or ArrayIndexOutOfBoundsException is thrown.
		return ctx.getResources().getStringArray(LayoutIds.layoutId)[month];
	}

	public static Date now() {
		return Calendar.getInstance().getTime();
	}

	public static Date getTodayStart() {
		// Midnight at the start of the current day in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date date = cal.getTime();
		return date;
	}

	public static String formatIsoDate(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	public static String formatDateAndTime(Context context, Date date) {
		java.text.DateFormat df = DateFormat.getDateFormat(context);
		java.text.DateFormat df2 = DateFormat.getTimeFormat(context);

		// Values on today's date show only the time; other days show the date, a line break and
		// indentation, then the time.
		return (isToday(date) ? "" : df.format(date) + "\n\t   ") + df2.format(date);
	}

	public static String formatDateAndTimeCompact(Context context, Date date) {
		java.text.DateFormat df = DateFormat.getDateFormat(context);
		java.text.DateFormat df2 = DateFormat.getTimeFormat(context);

		// Same choice as formatDateAndTime, but date and time are separated by two spaces on one
		// line.
		return (isToday(date) ? "" : df.format(date) + "  ") + df2.format(date);
	}

	public static String formatDate(Date date, String format) {
		// A new formatter on each call, in the default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}

	public static Date nowGmt() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		return cal.getTime();
	}

	public static Date addMonths(@NonNull Date date, int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar clamps the day to the target month's length, so one month after the 31st, when
		// the next month has 30 days, lands on the 30th.
		cal.add(Calendar.MONTH, months);
		return cal.getTime();
	}

	public static String formatLocalizedDate(Context context, Date date) {
		java.text.DateFormat df = DateFormat.getDateFormat(context);
		// Assumes the platform's date format is a SimpleDateFormat; any other type throws
		// ClassCastException at this cast.
		final SimpleDateFormat sdf = (SimpleDateFormat) df;
		final String btfPattern = sdf.toLocalizedPattern();
		SimpleDateFormat btf = new SimpleDateFormat(btfPattern);
		return btf.format(date);
	}

	public static Date getStartOfDay(Date date) {
		// Same truncation to midnight as getTodayStart, applied to the given date instead of the
		// current time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	@SuppressLint("DefaultLocale")
	public static String formatDayMonthWeekday(DateTime date) {
		return date.toString("d MMMM (EEEE)");
	}

	public static String formatDayMonthTime(DateTime date) {
		return date.toString("d MMMM HH:mm");
	}

	public static String formatLocalDatePattern(Context context, DateTime date) {
		java.text.DateFormat df = DateFormat.getDateFormat(context);
		final SimpleDateFormat sdf = (SimpleDateFormat) df;
		final String btfPattern = sdf.toLocalizedPattern();
		// Reuses the device's short date pattern as a Joda pattern string.
		return date.toString(btfPattern);
	}

	public static String formatLongDate(Date d) {
		return formatDateWithPattern(d, "d MMMM yyyy");
	}
	public static String formatDateWithPattern(Date d, String pattern) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		return df.format(d);
	}
	public static String formatLocalTime(Context context, DateTime date) {
		java.text.DateFormat df = DateFormat.getTimeFormat(context);
		final SimpleDateFormat sdf = (SimpleDateFormat) df;
		final String btfPattern = sdf.toLocalizedPattern();
		return date.toString(btfPattern);
	}

	public static String formatDateRange(Date d1, Date d2) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		// On the same day (by isSameDay, including its midnight case) one full date with year is
		// printed from d1; otherwise both ends show day and short month with no year.
		if (isSameDay(d1, d2)) {
			return new SimpleDateFormat("d MMMM yyyy").format(cal.getTime());
		}
		return new SimpleDateFormat("d MMM").format(cal.getTime()) + " - " +
				new SimpleDateFormat("d MMM").format(cal2.getTime());
	}

	public static String formatDayMonthShortTime(DateTime date) {
		return date.toString("d MMM HH:mm");
	}
	public static String formatDateWithoutYear(Context context, Date date) {
		java.text.DateFormat df = DateFormat.getDateFormat(context);
		final SimpleDateFormat sdf = (SimpleDateFormat) df;
		final String btfPattern = sdf.toPattern();
		// Strip the year and the separators around it from the localized pattern
		sdf.applyPattern(btfPattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""));
		// E.g. dd.MM.yyyy becomes dd.MM and yyyy-MM-dd becomes MM-dd; applyPattern changes this
		// formatter before it formats.
		return sdf.format(date);
	}
	@NonNull
	public static String formatWeekday(@NonNull DateTime day, boolean short_) {
		// E gives the short weekday name and EEEE the full one, in the default locale.
		return day.toString(short_ ? "E" : "EEEE");
	}
	@SuppressLint("DefaultLocale")
	@NonNull
	public static String formatRange(DateTime start, DateTime end) {
		// On one calendar date the day is printed once with start and end clock times; otherwise
		// day and full month for both ends, with no times.
		if (DateUtils.isSameDate(start, end)) {
			return start.toString("d MMMM") + " " + start.toString("HH:mm") + " - " + end.toString("HH:mm");
		}
		return start.toString("d MMMM") + " - " + end.toString("d MMMM");
	}
	public static String formatHourMinute(@NonNull DateTime d) {
		return d.toString("HH:mm");
	}
	public static String formatTime(@NonNull Date d) {
		return TIME_FORMAT.format(d);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatRelativeTime(Context context, Date record, boolean showTime) {
		// Whole minutes since record, truncated; a record in the future gives zero or a negative
		// count and therefore the just-now text.
		long diffInMinutes = (DateUtils.now().getTime() - record.getTime()) / 60000;
		// Recent (2 minutes or less)
		if (diffInMinutes <= 2) return context.getString(R.string.justNow);
		// Up to 60 minutes (or one hour)
		if (diffInMinutes <= 60) return Long.toString(diffInMinutes) + " " + context.getString(R.string.minutesUnit) + PolishPluralUtils.pluralSuffixY(diffInMinutes);
		// Older than an hour but on today's calendar day shows only 24-hour time; anything older
		// shows day and short month, plus the time when showTime is set.
		if (DateUtils.isSameDayOfYear(new Date(), record)) return new SimpleDateFormat("HH:mm").format(record);
		return new SimpleDateFormat(showTime ? "d MMM HH:mm" : "d MMM").format(record);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatRelativeTimeVerbose(Context context, Date record) {
		long diffInMinutes = (DateUtils.now().getTime() - record.getTime()) / 60000;
		// Recent (3 minutes or less)
		if (diffInMinutes <= 3) return context.getString(R.string.justNow);
		// Up to 60 minutes (or one hour)
		if (diffInMinutes <= 60) return Long.toString(diffInMinutes) + " " + context.getString(R.string.minutesUnit) + PolishPluralUtils.pluralSuffixY(diffInMinutes) + " " + context.getString(R.string.relativeTimeSuffix);
		// Uses h:mm, a 12-hour clock without an AM/PM marker, after the same-day prefix text;
		// earlier days show day and full month only.
		if (DateUtils.isSameDayOfYear(new Date(), record)) return context.getString(R.string.sameDayTimePrefix) + " " + new SimpleDateFormat("h:mm").format(record);
		return new SimpleDateFormat("d MMMM").format(record);
	}

	// A record counts as recent when it is at most 3 minutes old
	public static boolean isRecordRecent(ClientRecData data) {
		// A null RecTime is never recent, while a future RecTime gives a negative difference and
		// counts as recent.
		return data.RecTime != null && diffInWholeMinutes(now(), data.RecTime.toDate()) <= 3;
	}
}
