package pl.cysavo.pda.android.alttaxishared.data;

/**
 * Holds a parking area's details as a single HTML string.
 */
public class ParkingDetailData {

    public String Html;
}
