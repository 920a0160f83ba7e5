/*
 * Holds the shipment id that the approval request refers to, set once in the constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

/**
 * Parametry żądania potwierdzenia rezerwacji pojazdu
 */
public class AskForReservationApprovalParams {
    public int ShipmentId;

    public AskForReservationApprovalParams(int shipmentId) {
        ShipmentId = shipmentId;
    }
}
