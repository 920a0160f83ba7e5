package app.base.lib.core.errors;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * What failed in a DataEngine request. Each code is the string resource id of the message the
 * ErrorHandler shows for it.
 */
public final class ErrorCode {

    // The server could not be reached
    public static final int CONNECTION = R.string.error_connection;
    // A car command failed
    public static final int CAR_CONTROL = R.string.error_car_control;
    // Data could not be loaded or read
    public static final int DATA = R.string.error_data;
    public static final int REMOVE_SHIPMENT = R.string.error_remove_shipment;
    public static final int SHIPMENT_ITEMS = R.string.error_shipment_items;
    public static final int LOGIN = R.string.error_login;
    public static final int RULES = R.string.error_rules;

    private ErrorCode() {
    }
}
