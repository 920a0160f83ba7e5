/*
 * A list of events under its own type name, with no behaviour beyond ArrayList's.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.List;

public class ClientSimpleEventDataList extends ArrayList<ClientSimpleEventData> {

    public ClientSimpleEventDataList() {
    }

    public ClientSimpleEventDataList(List<ClientSimpleEventData> list) {
        super(list);
    }
}
