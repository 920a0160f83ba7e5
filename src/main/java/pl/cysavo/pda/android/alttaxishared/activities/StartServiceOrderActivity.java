/*
 * Sets up the shared finish screen for starting a service order, with the stop text on its action
 * button. Clicking the action starts the inherited order through the trip manager, and the
 * callback decides whether the screen closes.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;

import pl.cysavo.pda.android.alttaxishared.data.RentData;

/**
 * Finish-screen variant that starts the held service order. Inactivation and problem editing
 * are off; known damages and extra info are shown.
 */
public class StartServiceOrderActivity extends BaseFinishActivity
{
    @Override
    protected boolean isInactivationEnabled()
    {
        return false;
    }

    @Override
    protected boolean isProblemEditable()
    {
        return false;
    }

    @Override
    protected boolean hasKnownDamages()
    {
        return true;
    }

    @Override
    protected boolean isExtraInfoVisible()
    {
        return true;
    }

    @Override
    protected int getActionTextResId()
    {
        return R.string.stop;
    }

    @Override
    protected int getDescriptionResId()
    {
        return R.string.serviceOrderDescription;
    }

    @Override
    protected int getTitleResId()
    {
        return R.string.serviceOrderTitle;
    }

    @Override
    protected void onActionClicked()
    {
        // On success the screen closes with RESULT_OK. On error the message is shown and the
        // screen stays open, so the action can be tried again.
        getTripManager().startOrder(order, new BaseController.BaseResultCallback<RentData>()
        {
            @Override
            public void onSuccess(RentData data)
            {
                setResult(Activity.RESULT_OK);
                supportFinishAfterTransition();
            }

            @Override
            public void onError(int errorCode)
            {
                showMessage(errorCode);
            }
        });
    }
}
