/*
 * A RentFlow that forces object input state on, ignoring the default it receives.
 */
package app.controller;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;

public class ShipmentLoader extends RentFlow {
    public ShipmentLoader(BaseSelneRiaActivity activity, RentFlowHost host) {
        super(activity, host);
    }

    @Override
    protected boolean requiresObjInputState(boolean defaultValue) {
        return true;
    }
}
