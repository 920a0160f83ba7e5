package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

/**
 * Named list type of SelneRiaUserData that adds no behaviour to ArrayList.
 */
public class SelneRiaUserDataList extends ArrayList<SelneRiaUserData> {

    public SelneRiaUserDataList() {
    }
}
