package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;

/**
 * The master object (e.g. the base of an item) of an object; MasterObjId -1 when none.
 */
public class ObjRelationData implements Serializable {
    public int ObjId;
    public int MasterObjId = -1;

    public ObjRelationData() {
    }
}
