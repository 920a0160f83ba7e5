/*
 * A RentFlow controller that differs from its base only by always requiring object input state,
 * whatever flag is passed.
 */
package app.controller;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;

public class SimpleObjController extends RentFlow {

    public SimpleObjController(BaseSelneRiaActivity baseSelneRiaActivity, RentFlowHost view) {
        super(baseSelneRiaActivity, view);
    }

    @Override
    protected boolean requiresObjInputState(boolean flag) {
        return true;
    }
}
