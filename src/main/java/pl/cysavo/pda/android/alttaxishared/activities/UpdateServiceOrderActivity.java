/*
 * Sets up the shared finish screen for updating a service order. Only the problem is editable,
 * while inactivation, known damages and extra info are off, and the action simply goes back.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.easysharebusiness.R;

public class UpdateServiceOrderActivity extends BaseFinishActivity
{
    @Override
    protected boolean isInactivationEnabled()
    {
        return false;
    }

    @Override
    protected boolean isProblemEditable()
    {
        return true;
    }

    @Override
    protected boolean hasKnownDamages()
    {
        return false;
    }

    @Override
    protected boolean isExtraInfoVisible()
    {
        return false;
    }

    @Override
    protected int getActionTextResId()
    {
        // Returns -1 rather than a string resource id; how BaseFinishActivity handles that decides
        // the button's text.
        return -1;
    }

    @Override
    protected int getDescriptionResId()
    {
        return R.string.updateOrderDescription;
    }

    @Override
    protected int getTitleResId()
    {
        return R.string.updateOrderTitle;
    }

    @Override
    protected void onActionClicked()
    {
        onBackPressed();
    }
}
