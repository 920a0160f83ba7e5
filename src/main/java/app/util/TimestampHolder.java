/*
 * Declares a class built from a minute count; it keeps no fields.
 */
package app.util;

import java.util.Date;

public class TimestampHolder {
	public TimestampHolder(int minutes) {
		new Date();
	}

}
