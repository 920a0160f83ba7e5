/*
 * Declares no fields, so an instance carries no parameters.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetDrivingStyleSummaryParams {
}
