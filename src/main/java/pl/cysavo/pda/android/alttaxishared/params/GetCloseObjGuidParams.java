/*
 * Reuses the shipment id of ObjGuidParams for the close request and adds no fields of its own.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania zadania zamknięcia pojazdu
 */
public class GetCloseObjGuidParams extends ObjGuidParams {
    public GetCloseObjGuidParams() {

    }

    public GetCloseObjGuidParams(int shipmentId) {
        super(shipmentId);
    }
}
