package pl.garbevio.m.comboclientmobile.model;

import java.util.ArrayList;
import java.util.List;

public class ShipmentItemList extends ArrayList<ShipmentItem> {

    public ShipmentItemList() {
    }

    public ShipmentItemList(List<ShipmentItem> list) {
        super(list);
    }

    /**
     * The shipment item with the id, or null when the list has none.
     */
    public ShipmentItem getShipmentItem(int shipmentItemId) {
        for (ShipmentItem item : this) {
            if (item != null && item.ShipmentItemId == shipmentItemId) {
                return item;
            }
        }
        return null;
    }
}
