/*
 * Formats values exactly as ValueFormat does, adding no behaviour of its own.
 */
package app.util;

public class PlainValueFormat extends ValueFormat {
	public PlainValueFormat(String unit) {
		super(unit);
	}

	@Override
	public String getFormattedValue(float value) {
		return super.getFormattedValue(value);
	}
}
