package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania zadania wyłączenia blokady rozrusznika
 */
public class GetStarterLockOffGuidParams extends ObjGuidParams {
    /**
     * Adds no fields; the class type alone marks the request.
     */
    public GetStarterLockOffGuidParams() {

    }

    public GetStarterLockOffGuidParams(int shipmentId) {
        super(shipmentId);
    }
}
