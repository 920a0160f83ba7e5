/*
 * A RentFlow controller that changes nothing in its base except reporting that it uses the
 * reservation list.
 */
package app.controller;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;

public class BasicObjController extends RentFlow {

	public BasicObjController(BaseSelneRiaActivity baseSelneRiaActivity, RentFlowHost view) {
		super(baseSelneRiaActivity, view);
	}

	@Override
	protected boolean usesReservationList() {
		return true;
	}
}
