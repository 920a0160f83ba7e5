/*
 * A plain list of object pictures with no behaviour of its own.
 */
package pl.cysavo.pda.android.shared.data;

import java.util.ArrayList;

public class ClientObjMediaDataList extends ArrayList<ClientObjMediaData> {

    public ClientObjMediaDataList() {
    }
}
