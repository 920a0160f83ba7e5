/*
 * Holds a private list of shipment ids, stored by reference and left null by the no-argument
 * constructor.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import java.util.ArrayList;

public class GetMyObjInputStateParams {
    private ArrayList<Integer> ShipmentIds;

    public GetMyObjInputStateParams() {

    }

    public GetMyObjInputStateParams(ArrayList<Integer> shipmentIds) {
        ShipmentIds = shipmentIds;
    }
}
