/*
 * An ObjRentController that changes only two flags, reporting that it uses both the reservation
 * list and the payment status.
 */
package app.controller;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;

public class LocalObjController extends ObjRentController {

	public LocalObjController(BaseSelneRiaActivity baseSelneRiaActivity, ObjActionCallback view) {
		super(baseSelneRiaActivity, view);
	}
	
	@Override
	protected boolean usesReservationList() {
		return true;
	}
	
	@Override
	protected boolean usesPaymentStatus() {
		return true;
	}
}
