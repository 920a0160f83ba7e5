/*
 * An ArrayList of ClientServiceOrder; the copying constructor takes the given list's elements in
 * their order.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;
import java.util.List;

public class ClientServiceOrderList extends ArrayList<ClientServiceOrder> {
    public ClientServiceOrderList() {
    }

    public ClientServiceOrderList(List<ClientServiceOrder> list) {
        super(list);
    }
}
