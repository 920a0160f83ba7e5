package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * One step of a reservation's cancellation fee: cancelling up to CancelToMinutes before the
 * start (no limit when null) costs CancelReservationCostPercent of the reservation.
 */
public class ClientShipmentCancelPolicyData implements Serializable {
    public Integer CancelToMinutes;
    public double CancelReservationCostPercent;

    public ClientShipmentCancelPolicyData() {
    }
}
