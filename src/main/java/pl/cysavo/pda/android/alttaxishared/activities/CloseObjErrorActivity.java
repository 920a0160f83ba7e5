/*
 * Problem screen for a failure to close the object at a stopover. It binds RentProblemsActivity to
 * the Stopover stop state and supplies its own title, header and negative button texts alongside
 * the shared primary button label.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;

public class CloseObjErrorActivity extends RentProblemsActivity
{
    @Override
    protected StopUsageProblems.States getStopState()
    {
        return StopUsageProblems.States.Stopover;
    }

    @Override
    protected String getTitleText()
    {
        return getString(R.string.close_obj_error_title);
    }

    @Override
    protected String getNegativeButtonText()
    {
        return getString(R.string.close_obj_error_negative);
    }

    @Override
    protected String getPrimaryButtonText()
    {
        return getString(R.string.problem_primary_button);
    }

    @Override
    protected String getScreenTitle()
    {
        return getString(R.string.close_obj_error_header);
    }
}
