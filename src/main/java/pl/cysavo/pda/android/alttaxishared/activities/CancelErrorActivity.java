/*
 * Problem screen for a failed reservation cancellation. It binds RentProblemsActivity to the
 * CancelReservation stop state and supplies cancel-specific title, header and negative button
 * texts alongside the shared primary label. The class declares View.OnClickListener without
 * defining onClick, so that method comes from its superclass chain.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.view.View;

import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;

public class CancelErrorActivity extends RentProblemsActivity implements View.OnClickListener
{
    @Override
    protected StopUsageProblems.States getStopState()
    {
        return StopUsageProblems.States.CancelReservation;
    }

    @Override
    protected String getTitleText()
    {
        return getString(R.string.cancel_error_title);
    }

    @Override
    protected String getNegativeButtonText()
    {
        return getString(R.string.cancel_error_negative);
    }

    @Override
    protected String getPrimaryButtonText()
    {
        return getString(R.string.problem_primary_button);
    }

    @Override
    protected String getScreenTitle()
    {
        return getString(R.string.cancel_reservation_header);
    }
}
