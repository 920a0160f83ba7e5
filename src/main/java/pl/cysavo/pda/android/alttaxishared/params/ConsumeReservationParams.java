/*
 * Holds a shipment id for consuming a reservation; the no-argument constructor leaves it at 0.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania konsumpcji rezerwacji
 */
public class ConsumeReservationParams {
    public int ShipmentId;

    public ConsumeReservationParams() {

    }

    public ConsumeReservationParams(int shipmentId) {

        ShipmentId = shipmentId;
    }
}
