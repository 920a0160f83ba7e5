package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania zgłoszenia osiągnięcia pojazdu za pomocą beaconów
 */
public class ObjReachedByBeaconParams extends ObjReachedByParams {
    /**
     * Adds no fields; only the type marks the beacon case.
     */
    public ObjReachedByBeaconParams() {

    }

    public ObjReachedByBeaconParams(int shipmentId) {
        super(shipmentId);
    }
}
