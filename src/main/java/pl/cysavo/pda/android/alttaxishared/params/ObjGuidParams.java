package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania zadania (komendy) na pojeździe
 */
public class ObjGuidParams {
    /**
     * Base for the vehicle command requests. Stays 0 with the no-argument constructor.
     */
    public int ShipmentId;


    public ObjGuidParams() {

    }

    public ObjGuidParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
