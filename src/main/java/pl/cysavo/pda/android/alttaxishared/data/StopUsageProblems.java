/*
 * Bundles the shipment id, the chosen stop action stored as its int code, and the reported problem
 * texts. The constructor converts the enum to its code, so the state argument must not be null.
 * The problems array is stored by reference.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class StopUsageProblems implements Serializable
{
    public enum States
    {
        StopUsage(0),
        CancelReservation(1),
        Stopover(2)
        ;

        private int value;

        States(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }

    public int ShipmentId;
    public int State;
    public String[] Problems;

    public StopUsageProblems(int shipmentId, States state, String[] problems)
    {
        ShipmentId = shipmentId;
        State = state.getValue();
        Problems = problems;
    }
}
