/*
 * Defaults to including finished rents, because the constructor sets the flag to true.
 */
package pl.cysavo.pda.android.alttaxishared.params;

public class GetMyCurrentRentsParams {
    public boolean IncludeFinishedRents;

    public GetMyCurrentRentsParams() {
        IncludeFinishedRents = true;
    }
}
