/*
 * Formats chart values like ValueFormat but renders exactly zero as an empty string.
 */
package app.util;

public class BlankZeroValueFormat extends ValueFormat {
	public BlankZeroValueFormat(String unit) {
		super(unit);
	}

	@Override
	public String getFormattedValue(float value) {
		return value != 0 ? super.getFormattedValue(value) : "";
	}
}
