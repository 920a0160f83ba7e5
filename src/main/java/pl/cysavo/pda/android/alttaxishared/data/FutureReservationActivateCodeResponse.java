/*
 * An ActivateCodeResponse fixed to the FutureReservationCode type, which adds the master object id
 * and the start time.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import org.joda.time.DateTime;

public class FutureReservationActivateCodeResponse extends ActivateCodeResponse {
    public int MasterObjId;
    public DateTime StartTime;

    public FutureReservationActivateCodeResponse() {
        super(CodeTypes.FutureReservationCode);
    }
}
