/*
 * Carries one shipment id; the no-argument constructor leaves it at zero.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class ObjGuidParams {

    public ObjGuidParams() {
    }

    public ObjGuidParams(int shipmentId) {

        ShipmentId = shipmentId;
    }

    public int ShipmentId;
}
