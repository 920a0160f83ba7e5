package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania zadania otwarcia pojazdu i wyłączenia blokady rozrusznika
 */
public class GetOpenLocksAndStarterLockOffObjGuidParams extends ObjGuidParams {
    /**
     * Adds no fields; only the class type differs from ObjGuidParams.
     */
    public GetOpenLocksAndStarterLockOffObjGuidParams() {

    }

    public GetOpenLocksAndStarterLockOffObjGuidParams(int shipmentId) {
        super(shipmentId);
    }
}
