/*
 * A data loader that always requires rent data and always uses service orders, whatever flag it is
 * asked with.
 */
package app.controller;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;

public class ServiceStateController extends DataLoaderBase {
	
	public ServiceStateController(BaseSelneRiaActivity baseSelneRiaActivity, BaseView listener) {
		super(baseSelneRiaActivity, listener);
	}

	@Override
	protected boolean requiresRentData() {
		return true;
	}
	
	@Override
	protected boolean usesServiceOrders(boolean flag) {
		return true;
	}
}
