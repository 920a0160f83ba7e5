/*
 * Named list of client bonuses that adds no behaviour to ArrayList.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

public class ClientBonusDataList extends ArrayList<ClientBonusData> {
    public ClientBonusDataList() {
        super();
    }
}
