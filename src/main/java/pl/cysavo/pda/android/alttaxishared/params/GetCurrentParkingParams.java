/*
 * Collects shipment, object, found beacons and parking mode for a current parking lookup.
 */
package pl.cysavo.pda.android.alttaxishared.params;

import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;

/** Parametry żądania aktualnego parkingu dla obiektu */
public class GetCurrentParkingParams {
    public int ShipmentId;
    public int ObjId;
    public String FoundBeacons;
    public int RentParkingMode;

    public GetCurrentParkingParams(int shipmentId, int objId, String foundBeacons, RentParkingData.RentParkingModes rentParkingMode) {
        ShipmentId = shipmentId;
        ObjId = objId;
        FoundBeacons = foundBeacons;
        // Stores only the mode's int value, so passing a null mode throws a NullPointerException
        // here.
        RentParkingMode = rentParkingMode.getValue();
    }
}
