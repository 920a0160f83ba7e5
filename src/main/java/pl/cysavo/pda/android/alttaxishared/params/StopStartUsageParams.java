/*
 * Extends object state data with a shipment id; a given state is copied in, while null leaves the
 * inherited fields at their defaults.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.garbevio.m.comboclientmobile.tools.ObjectCopyHelper;

public class StopStartUsageParams extends ObjStateData {
    public int ShipmentId;

    public StopStartUsageParams(int shipmentId, ObjStateData objStateData) {
        ShipmentId = shipmentId;
        if (objStateData != null) {
            ObjectCopyHelper.copyFields(objStateData, this, ObjStateData.class);
        }
    }
}
