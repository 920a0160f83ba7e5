/*
 * Carries the rent data that a server call returned for a cached operation to its callbacks.
 */
package app.rent.cache;

import pl.cysavo.pda.android.alttaxishared.data.RentData;

public class OperationResult {
    public RentData rentData;

    public OperationResult(PendingOperation operation, RentData rentData) {

        this.rentData = rentData;
    }
}
