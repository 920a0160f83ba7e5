package pl.cysavo.pda.android.alttaxishared.activities;

import app.ui.StringIds;
import app.controller.DefaultLoader;
import app.controller.RentFlow;

/**
 * Cancel screen for a consumed reservation: its own texts, a DefaultLoader trip manager, and
 * isRentFlow true passed to finishRentFixed.
 */
public class CancelConsumedReservationActivity extends CancelReservationActivity
{
    @Override
    protected RentFlow createTripManager()
    {
        return new DefaultLoader(this, this);
    }

    @Override
    protected int titleResId()
    {
        return StringIds.cancel_consumed_finish_title;
    }

    @Override
    protected CharSequence subtitle()
    {
        return getString(StringIds.cancel_consumed_message);
    }

    @Override
    protected String headerText()
    {
        return getString(StringIds.cancel_consumed_header);
    }

    @Override
    protected String primaryButtonText()
    {
        return getString(StringIds.cancel_consumed_confirm);
    }

    @Override
    protected boolean isRentFlow()
    {
        return true;
    }
}
