/*
 * Response that splits client objects into reservable and non-reservable lists.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.util.ArrayList;

import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class GetReservableObjsResponse {
    public ArrayList<ClientObjData> NonReservableObjs;
    public ArrayList<ClientObjData> ReservableObjs;
}
