package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania zgłoszenia osiągnięcia pojazdu za pomocą GPS
 */
public class ObjReachedByGpsParams extends ObjReachedByParams {
    /**
     * Adds no fields; only the type marks the GPS case.
     */
    public ObjReachedByGpsParams() {

    }

    public ObjReachedByGpsParams(int shipmentId) {
        super(shipmentId);
    }
}
