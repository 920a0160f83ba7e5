/*
 * Holds the input states of several objects and finds one state by object id or by shipment id.
 */
package pl.cysavo.pda.android.shared.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Input states of several objects. Lookups return the first match or null.
 */
public class ObjInputStateDataList extends ArrayList<ObjInputStateData> {

    public ObjInputStateDataList() {
    }

    public ObjInputStateDataList(List<ObjInputStateData> list) {
        super(list);
    }

    /**
     * Scans in list order and skips null entries; when one object has several states, only the
     * first of them is returned.
     */
    public ObjInputStateData getForObj(int objId) {
        for (ObjInputStateData data : this) {
            if (data != null && data.ObjId == objId) {
                return data;
            }
        }
        return null;
    }

    /**
     * Works the same way as getForObj, but compares ShipmentId instead.
     */
    public ObjInputStateData getForShipment(int shipmentId) {
        for (ObjInputStateData data : this) {
            if (data != null && data.ShipmentId == shipmentId) {
                return data;
            }
        }
        return null;
    }
}
