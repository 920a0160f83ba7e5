/*
 * Serializable holder of the shipment id for a bonus request.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.io.Serializable;

public class GetBonusParams implements Serializable {
    public int ShipmentId;

    public GetBonusParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
