/*
 * Looks up the first rent for an object id or a vehicle type in the inherited rentDataList,
 * returns null while that list is unset, and declares that rent data is required.
 */
package app.controller;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.garbevio.m.comboclientmobile.model.VehicleType;

public class RentDataLoader extends ObjRentController {

    public RentDataLoader(BaseSelneRiaActivity activity, ObjActionCallback Callback) {
        super(activity, Callback);
    }

    public RentData getRentForObj(int objId) {
        return rentDataList != null ? rentDataList.getFirstRentFor(objId) : null;
    }

    public RentData getRentForVehicleType(VehicleType type) {
        return rentDataList != null ? rentDataList.getFirstRentFor(type) : null;
    }

    @Override
    protected boolean requiresRentData() {
        return true;
    }
}
