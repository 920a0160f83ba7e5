/*
 * Turns numbers into display strings using shared static DecimalFormat instances with '.' as the
 * decimal separator. Prices get the default locale's symbol for PLN and an optional unit. Values
 * under 1 can be shown as hundredths with "gr". Large prices get one group split, percents get a
 * "%" sign, and travel times are estimated as minutes or hours.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import pl.cysavo.pda.android.easysharebusiness.R;

public class PriceFormatter {
    /**
     * Other symbols come from the default locale; the patterns have no grouping, so only the
     * decimal separator matters.
     */
    private static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());

    public static final DecimalFormat priceFormat;
    public static final DecimalFormat decimalFormat;
    public static final DecimalFormat ceilingFormat;
    public static final DecimalFormat wholeNumberFormat;
    public static final DecimalFormat oneDecimalZeroFormat;
    public static final DecimalFormat twoDecimalZeroFormat;
    public static final DecimalFormat twoDigitFormat;

    static {
        // Set before the formats are built, so each of them is created with '.' as its separator.
        symbols.setDecimalSeparator('.');
        priceFormat = new DecimalFormat("#.##", symbols);
        decimalFormat = new DecimalFormat("#.#", symbols);
        ceilingFormat = new DecimalFormat("#.#", symbols);
        wholeNumberFormat = new DecimalFormat("#", symbols);
        oneDecimalZeroFormat = new DecimalFormat("0.0", symbols);
        twoDecimalZeroFormat = new DecimalFormat("0.00", symbols);
        twoDigitFormat = new DecimalFormat("00", symbols);
        symbols.setDecimalSeparator('.');
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // CEILING rounds toward positive infinity, so 1.21 becomes "1.3"; the other formats use
        // HALF_UP, so 2.5 becomes "3" in wholeNumberFormat.
        ceilingFormat.setRoundingMode(RoundingMode.CEILING);
        wholeNumberFormat.setRoundingMode(RoundingMode.HALF_UP);
        oneDecimalZeroFormat.setRoundingMode(RoundingMode.HALF_UP);
        twoDecimalZeroFormat.setRoundingMode(RoundingMode.HALF_UP);
        twoDigitFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    public static String formatPrice(double price) {
        StringBuilder sb = new StringBuilder();
        // Whole values print without decimals and others with exactly two: 12.0 gives "12", 12.5
        // gives "12.50" and 3.456 gives "3.46". A space and the PLN symbol follow.
        sb = sb.append(Math.round(price) == price ? priceFormat.format(price) : twoDecimalZeroFormat.format(price));
        return sb.append(" ").append(Currency.getInstance("PLN").getSymbol()).toString();
    }

    public static String formatPriceWithUnit(double price, String unit) {
        StringBuilder sb = new StringBuilder();
        sb = sb.append(formatPrice(price));
        // A non-empty unit is lowercased and appended after a slash, as in "12 <symbol>/kg"; a
        // null or empty unit adds nothing.
        return sb.append(!TextUtils.isEmpty(unit) ? "/" + unit.toLowerCase() : "").toString();
    }

    public static String formatPriceWithUnitRes(Context context, double price, int unitResId) {
        // A resource id of zero or less means no unit.
        String unit = unitResId > 0 ? context.getString(unitResId).toLowerCase() : "";
        return formatPriceWithUnit(price, unit);
    }

    public static String formatAmountOrGrams(Context context, double price, int unitResId) {
        // Any value below 1, including negatives, goes to formatGrams. On this path the unit is
        // not lowercased.
        if (price < 1) {
            String unit = unitResId > 0 ? context.getString(unitResId) : null;
            return formatGrams(context, price, unit);
        } else {
            return formatPriceWithUnitRes(context, price, unitResId);
        }
    }

    public static String formatGrams(Context context, double price, String unit) {
        StringBuilder sb = new StringBuilder();
        // The value is multiplied by 100 and rounded half-up: 0.455 gives "46 gr".
        sb = sb.append(wholeNumberFormat.format(price * 100)).append(" gr");
        return sb.append(!TextUtils.isEmpty(unit) ? "/" + unit : "").toString();
    }

    public static String formatPriceCompact(double price) {
        double priceSegment = 1000;
        double priceFirstPart = price / priceSegment;
        String priceString = "";
        if(priceFirstPart >= 1) {
            priceString = wholeNumberFormat.format(Math.floor(priceFirstPart)) + " ";
            double priceLastPart = price - priceSegment * Math.floor(priceFirstPart);
            // Adding 1000 before formatting keeps leading zeros, and substring(1) drops the
            // leading "1". So 12345.5 gives "12 345.50 <symbol>" and 12005 gives "12 005
            // <symbol>". Only one split is made: 1234567 gives "1234 567 <symbol>".
            priceString += formatPrice(priceSegment + priceLastPart).substring(1);
        } else  {
            priceString = formatPrice(price);
        }
        return priceString;
    }

    public static String formatPercent(double value) {
        StringBuilder sb = new StringBuilder();
        // Same rule as formatPrice, with a "%" suffix in place of the currency.
        sb = sb.append(Math.round(value) == value ? priceFormat.format(value) : twoDecimalZeroFormat.format(value));
        return sb.append("%").toString();
    }

    public static String formatDuration(Context context, double distanceMeters, double durationInTrafficMinutes) {
        // rough travel time from distance alone: slower on short routes, faster on long ones
        double estimatedMinutes;
        // Below 50 km the estimate is 1.5 min per km, so 30 km gives 45 min. From 50 to 100 km it
        // is 1 min per km, so 80 km gives 80. From 100 km it is 1/1.5 min per km, so 150 km gives
        // 100.
        if(distanceMeters < 50 * 1000) {
            estimatedMinutes = distanceMeters / 1000 * 1.5;
        } else {
            estimatedMinutes = distanceMeters / 1000;
            if(!(distanceMeters < 100 * 1000)) {
                estimatedMinutes /= 1.5;
            }
        }
        // The larger of the traffic time and the estimate is shown.
        double duration = Math.max(durationInTrafficMinutes, estimatedMinutes);
        if (duration <= 90) {
            return wholeNumberFormat.format(duration) + " " + context.getString(R.string.minutesUnit);
        }
        // Above 90 minutes, hours are rounded half-up: 100 min is 1.67 h, shown as "2"; 150 min is
        // 2.5 h, shown as "3".
        return wholeNumberFormat.format(duration / 60) + " " + context.getString(R.string.hoursUnit);
    }

    public static String formatDurationMinutes(Context context, double durationMinutes, double duration) {
        // Shows the larger of the two values as whole minutes, rounded by String.format in the
        // default locale.
        return String.format("%.0f", Math.max(durationMinutes, duration)) + " " + context.getString(R.string.minutesUnit);
    }
}
