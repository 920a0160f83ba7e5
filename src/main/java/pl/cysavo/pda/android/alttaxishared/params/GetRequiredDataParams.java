/*
 * Wraps a reservation in a field named after its type, stored by reference.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;

public class GetRequiredDataParams {

    public ReservationData ReservationData;

    public GetRequiredDataParams(ReservationData reservationData) {
        ReservationData = reservationData;
    }
}
