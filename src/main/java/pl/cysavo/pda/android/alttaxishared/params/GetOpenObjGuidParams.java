/*
 * Reuses the inherited shipment id for the open request without adding fields.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania zadania otwarcia pojazdu
 */
public class GetOpenObjGuidParams extends ObjGuidParams {
    public GetOpenObjGuidParams() {

    }

    public GetOpenObjGuidParams(int shipmentId) {
        super(shipmentId);
    }
}
