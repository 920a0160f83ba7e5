/*
 * Holds the extended data of several objects and finds one of them by its object id.
 */
package pl.cysavo.pda.android.shared.data;

import java.util.ArrayList;
import java.util.List;

public class ClientObjDataExtendedList extends ArrayList<ClientObjDataExtended> {

    public ClientObjDataExtendedList() {
    }

    public ClientObjDataExtendedList(List<ClientObjDataExtended> list) {
        super(list);
    }

    /**
     * The object with the given id, or null.
     */
    public ClientObjDataExtended getObj(int objId) {
        // Scans in list order and skips null entries, so with duplicate ids the first match wins
        // and an unknown id gives null.
        for (ClientObjDataExtended data : this) {
            if (data != null && data.ObjId == objId) {
                return data;
            }
        }
        return null;
    }
}
