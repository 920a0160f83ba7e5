/*
 * Holds one rent operation waiting to be sent: its type, the rent, the stop parameters and the
 * request time. Both constructors fill the same four fields; the longer one builds StopUsageParams
 * from separate values and takes the shipment id from rentData, so rentData must not be null
 * there. OperationStore writes and reads these objects, and RentOperationManager sends them.
 */
package app.rent.cache;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.params.StopUsageParams;

public class PendingOperation {
    public RentData rentData;
    public int operationType;
    public StopUsageParams stopParams;
    public DateTime requestTime;

    public PendingOperation(int operationType, RentData rentData, ObjStateData stateData, String pointRfidCode, boolean finishUnconditionally, Boolean setObjActive, DateTime requestTime) {
        this.rentData = rentData;
        this.operationType = operationType;
        this.stopParams = new StopUsageParams(rentData.ShipmentId, stateData, pointRfidCode, finishUnconditionally, setObjActive);
        this.requestTime = requestTime;
    }

    public PendingOperation(int operationType, RentData rentData, StopUsageParams stopParams, DateTime requestTime) {
        this.rentData = rentData;
        this.operationType = operationType;
        this.stopParams = stopParams;
        this.requestTime = requestTime;
    }
}
