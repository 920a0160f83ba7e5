/*
 * An empty response type that carries no data.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class ReportProblemResponse {
}
