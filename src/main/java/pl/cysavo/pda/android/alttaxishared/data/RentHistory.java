/*
 * A list of RentData; it adds only a no-argument constructor.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

/**
 * Finished rents from /history/getRentHistory.
 */
public class RentHistory extends ArrayList<RentData> {

    public RentHistory() {
    }
}
