/*
 * Serializable holder of the shipment id for a stop-usage attempt.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.io.Serializable;

public class StopUsageAttemptParams implements Serializable {
    public int ShipmentId;

    public StopUsageAttemptParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
