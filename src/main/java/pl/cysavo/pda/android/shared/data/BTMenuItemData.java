package pl.cysavo.pda.android.shared.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

/**
 * An entry of the Bluetooth control menu: the object to command, its label and icon, and the
 * NFC command it runs (null for the plain command).
 */
public class BTMenuItemData {
    public ClientObjDataExtended ObjData;
    public String Text;
    public int ImgResId;
    public String NfcCommand;

    public BTMenuItemData(ClientObjDataExtended objData, String text, int imgResId, String nfcCommand) {
        this.ObjData = objData;
        this.Text = text;
        this.ImgResId = imgResId;
        this.NfcCommand = nfcCommand;
    }

    /**
     * One entry for each object of btData that objs knows, each object once, in btData order.
     */
    public static ArrayList<BTMenuItemData> GetMenuItemData(Context context, ArrayList<BTCarControlServiceData> btData,
                                                            HashMap<Integer, ClientObjData> objs) {
        ArrayList<BTMenuItemData> result = new ArrayList<>();
        HashSet<Integer> added = new HashSet<>();
        for (BTCarControlServiceData data : btData) {
            if (data == null || added.contains(data.ObjId)) {
                continue;
            }
            ClientObjData obj = objs.get(data.ObjId);
            if (obj == null) {
                continue;
            }
            ClientObjDataExtended extended = obj instanceof ClientObjDataExtended
                    ? (ClientObjDataExtended) obj : new ClientObjDataExtended(obj, false);
            result.add(new BTMenuItemData(extended, extended.getName(context), 0, null));
            added.add(data.ObjId);
        }
        return result;
    }
}
