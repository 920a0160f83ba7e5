/*
 * Finish screen for a service order on top of BaseFinishActivity; the overrides set its texts and
 * turn on inactivation, problem editing and extra info, with no known damages. On the action, the
 * confirm checkbox state is written into the order before the trip manager's finish dialog runs,
 * and a successful finish shows a toast, returns RESULT_OK, closes this screen and opens the rent
 * summary for the order's object.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Toast;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;

import pl.cysavo.pda.android.alttaxishared.data.RentData;

public class FinishServiceOrderActivity extends BaseFinishActivity
{
	@Override
	protected boolean isInactivationEnabled()
	{
		return true;
	}

	@Override
	protected boolean isProblemEditable()
	{
		return true;
	}

	@Override
	protected boolean isExtraInfoVisible()
	{
		return true;
	}

	@Override
	protected boolean hasKnownDamages()
	{
		return false;
	}

	@Override
	protected int getDescriptionResId()
	{
		return R.string.finishServiceDescription;
	}

	@Override
	protected int getTitleResId()
	{
		return R.string.finishServiceTitle;
	}

	@Override
	protected int getActionTextResId()
	{
		return R.string.finishServiceAction;
	}

	@Override
	protected void onActionClicked()
	{
		// This must run before showFinishDialog, which receives the order with the activate flag
		// already set.
		this.order.setActivate(((CheckBox)findViewById(R.id.confirm_checkbox)).isChecked());

		getTripManager().showFinishDialog(this.order, this.rentData, new BaseController.BaseResultCallback<RentData>()
		{
			@Override
			public void onError(int errorCode)
			{
			}

			@Override
			public void onSuccess(RentData result)
			{
				Toast.makeText(FinishServiceOrderActivity.this, R.string.finishServiceSuccess, Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_OK);
				supportFinishAfterTransition();
				RentSummaryActivity.startSummary(FinishServiceOrderActivity.this, 4, FinishServiceOrderActivity.this.rentData, FinishServiceOrderActivity.this.order.getObj(), null, null, null, false, false, false, false);
			}
		});
	}
}
