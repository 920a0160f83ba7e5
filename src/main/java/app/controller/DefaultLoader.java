/*
 * A RentFlow whose requiresObjInputState returns the caller's default unchanged instead of forcing
 * a value.
 */
package app.controller;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;

public class DefaultLoader extends RentFlow {
    public DefaultLoader(BaseSelneRiaActivity activity, RentFlowHost host) {
        super(activity, host);
    }

    @Override
    protected boolean requiresObjInputState(boolean defaultValue) {
        return defaultValue;
    }
}
