/*
 * Holds the icon ids to fetch, built from one id, an array, or nothing.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetDynamicParkingIconParams {
    public long[] IconIds;

    public GetDynamicParkingIconParams() {

    }

    public GetDynamicParkingIconParams(long iconId) {
        // A single id becomes a one-element array, so 7 gives {7}.
        this.IconIds = new long[1];
        this.IconIds[0] = iconId;
    }

    public GetDynamicParkingIconParams(long[] iconIds) {
        // The array is stored as given, not copied.
        this.IconIds = iconIds;
    }
}
