/*
 * Extends the object state data with object id and coordinates for a problem report.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.garbevio.m.comboclientmobile.tools.ObjectCopyHelper;

public class ReportProblemParams extends ObjStateData {
    public Integer ObjId;
    public Integer Latitude;
    public Integer Longitude;

    public ReportProblemParams(Integer objId, Integer latitude, Integer longitude, ObjStateData data) {
        // Copies the ObjStateData fields from data into this object before the extra fields are
        // set.
        ObjectCopyHelper.copyFields(data, this, ObjStateData.class);
        Latitude = latitude;
        Longitude = longitude;
        ObjId = objId;
    }
}
