package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * Serializable bundle of rent data, object state and a flag to finish despite a GPS error, all set
 * together by the constructor.
 */
public class ParkingDescribeData implements Serializable {

    public RentData rentData;
    public ObjStateData objStateData;
    public boolean forceFinishDespiteGpsError;

    public ParkingDescribeData(RentData rentData, ObjStateData objStateData, boolean forceFinishDespiteGpsError) {

        this.rentData = rentData;
        this.objStateData = objStateData;
        this.forceFinishDespiteGpsError = forceFinishDespiteGpsError;
    }
}
