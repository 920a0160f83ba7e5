/*
 * Order screen base that uses a RentFlow as its trip manager, built with this activity for both
 * arguments. It passes presence tags on to that flow, exposes the car service connection as
 * pending state, and stops beacon scanning before the inherited teardown.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import java.util.ArrayList;

import app.controller.ObjRentController;
import app.controller.RentFlow;

import pl.cysavo.pda.android.shared.activities.CarControlActivity;

public abstract class BaseOrderActivity extends BaseSelneRiaActivity implements ObjRentController.ObjActionCallback
{
    @Override
    protected RentFlow createTripManager()
    {
        return new RentFlow(this, this);
    }

    @Override
    protected void updatePresence(ArrayList<String> tags, ArrayList<Integer> objIds)
    {
        super.updatePresence(tags, objIds);
        getTripManager().setTags(tags);
    }

    @Override
    public CarControlActivity.CarServiceConnection getPendingState()
    {
        return carConnection;
    }

    @Override
    protected void onDestroy()
    {
        getTripManager().stopBeaconScan();
        super.onDestroy();
    }

    @Override
    protected RentFlow getTripManager()
    {
        // The cast holds because createTripManager here returns a RentFlow; a subclass that
        // returns another controller type would make it throw.
        return (RentFlow)super.getTripManager();
    }
}
