/*
 * Serializable holder of the shipment id for reporting that an object was reached; the empty
 * constructor leaves it at 0.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.io.Serializable;

/**
 * Parametry żądania zgłoszenia osiągnięcia pojazdu
 */
public class ObjReachedByParams implements Serializable {
    public int ShipmentId;

    public ObjReachedByParams() {

    }

    public ObjReachedByParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
