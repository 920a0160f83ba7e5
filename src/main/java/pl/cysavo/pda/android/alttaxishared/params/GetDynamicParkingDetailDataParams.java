/*
 * Holds the id of the parking point whose details are requested.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetDynamicParkingDetailDataParams {
    public long PointId;

    public GetDynamicParkingDetailDataParams(long pointId) {
        PointId = pointId;
    }
}
