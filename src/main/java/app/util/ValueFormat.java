/*
 * Chart value formatter that prints a number with a DecimalFormat when it lies in the inclusive
 * range minValue to maxValue, and emptyText otherwise, then appends a space and the unit when a
 * unit is set and the value is in range or showUnitOutOfRange is true.
 */
package app.util;

import java.text.DecimalFormat;

public class ValueFormat extends com.github.mikephil.charting.formatter.ValueFormatter {

	protected DecimalFormat decimalFormat;
	protected String unit = "";
	protected float minValue = -Float.MAX_VALUE, maxValue = Float.MAX_VALUE;
	protected boolean showUnitOutOfRange = true;
	protected String emptyText = "----";

	/**
	 * No unit and at most one decimal digit.
	 */
	public static final ValueFormat DEFAULT_FORMAT = new ValueFormat(null, "###,###,###,###.#");
	
	@Override
	public String getFormattedValue(float value) {
		final boolean inRange = value >= minValue && value <= maxValue;
		// E.g. unit km, the integer pattern and range 0 to 100: 42.6 gives 43 km, 150 gives ----
		// km, or ---- alone when showUnitOutOfRange is false.
		return (inRange ? decimalFormat.format(value) : emptyText) + (unit != null && (inRange || showUnitOutOfRange) ? " " + unit : "");
	}

	public ValueFormat(String unit) {
		this.unit = unit;
		decimalFormat = new DecimalFormat("###,###,###,##0");
	}

	public ValueFormat(String unit, String decimalFormat) {
		this.unit = unit;
		this.decimalFormat = new DecimalFormat(decimalFormat);
	}

	public ValueFormat(String unit, float minValue, float maxValue, boolean showUnitOutOfRange) {
		this.unit = unit;
		this.decimalFormat = new DecimalFormat("###,###,###,##0");

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.showUnitOutOfRange = showUnitOutOfRange;
	}
}
