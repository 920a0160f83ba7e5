/*
 * Extends object state data with a shipment id, an input-state validation flag and a start time
 * for a start-usage request.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.garbevio.m.comboclientmobile.tools.ObjectCopyHelper;

public class StartUsageParams extends ObjStateData {
    public int ShipmentId;
    public boolean ValidateInputState;
    public DateTime StartUsage;

    public StartUsageParams(int shipmentId, ObjStateData objStateData, boolean validateInputState, DateTime startUsage) {
        ValidateInputState = validateInputState;
        StartUsage = startUsage;
        ShipmentId = shipmentId;
        // A null state skips the copy and leaves the inherited fields at their defaults, while the
        // own fields are already set.
        if(objStateData != null) {
            ObjectCopyHelper.copyFields(objStateData, this, ObjStateData.class);
        }
    }
}
