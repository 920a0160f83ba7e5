package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania przedłużenia rezerwacji pojazdu
 */
public class ExtendReservationParams {
    /**
     * Identifies the shipment whose reservation is extended.
     */
    public int ShipmentId;

    public ExtendReservationParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
