/*
 * Reuses the cancel-reservation screen for an already consumed reservation. It supplies a
 * DefaultLoader as trip manager along with its own finish title, header, message and confirm
 * label. Its rent-flow flag is true, which the parent passes to checkLocksAndStartFixed on the
 * mask-based confirm path.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.DefaultLoader;
import app.controller.RentFlow;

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
        return R.string.cancel_consumed_finish_title;
    }

    @Override
    protected CharSequence subtitle()
    {
        return getString(R.string.cancel_consumed_message);
    }

    @Override
    protected String headerText()
    {
        return getString(R.string.cancel_consumed_header);
    }

    @Override
    protected String primaryButtonText()
    {
        return getString(R.string.cancel_consumed_confirm);
    }

    @Override
    protected boolean isRentFlow()
    {
        return true;
    }
}
