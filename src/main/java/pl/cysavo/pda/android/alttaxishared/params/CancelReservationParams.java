/*
 * Extends the start-usage parameters with a nullable SetObjActive flag for cancelling a
 * reservation.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;

public class CancelReservationParams extends StartUsageParams {

    public Boolean SetObjActive;

    public CancelReservationParams(int shipmentId, ObjStateData objStateData, Boolean setObjActive) {
        // Always passes false for input-state validation and no start time, and reuses the
        // parent's copy of the object state.
        super(shipmentId, objStateData, false, null);
        SetObjActive = setObjActive;
    }
}
