package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.List;

public class ClientRecDataList extends ArrayList<ClientRecData> {

    public ClientRecDataList() {
    }

    public ClientRecDataList(List<ClientRecData> list) {
        super(list);
    }

    /**
     * The record of the object, or null when the list has none.
     */
    public ClientRecData getRecForObj(int objId) {
        for (ClientRecData rec : this) {
            if (rec != null && rec.ObjId == objId) {
                return rec;
            }
        }
        return null;
    }
}
