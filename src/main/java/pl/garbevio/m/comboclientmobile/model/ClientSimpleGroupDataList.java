/*
 * A list of groups under its own type, adding only a lookup of one group by GroupId.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.List;

public class ClientSimpleGroupDataList extends ArrayList<ClientSimpleGroupData> {

    public ClientSimpleGroupDataList() {
    }

    public ClientSimpleGroupDataList(List<ClientSimpleGroupData> list) {
        super(list);
    }

    /**
     * The group with the given id, or null.
     */
    public ClientSimpleGroupData getGroupData(int groupId) {
        // Linear scan in list order that skips null entries. When ids repeat, the first match
        // wins; an empty list or an unknown id gives null.
        for (ClientSimpleGroupData data : this) {
            if (data != null && data.GroupId == groupId) {
                return data;
            }
        }
        return null;
    }
}
