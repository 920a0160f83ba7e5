/*
 * A reservation copied from an existing one, with the extended client object it belongs to
 * attached.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class ReservationDataExtended extends ReservationData
{
    private ClientObjDataExtended obj;

    public ReservationDataExtended(ReservationData dataBak, ClientObjDataExtended obj)
    {
        // The copy constructor fills every reservation field before the object is attached.
        super(dataBak);
        this.obj = obj;
    }

    public ClientObjDataExtended getObj()
    {
        return obj;
    }
}
