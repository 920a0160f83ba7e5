/*
 * Configures the shared rent-problems screen for reporting a problem while ending usage. It
 * supplies the titles and button labels, a ShipmentLoader as controller, the StopUsage state, and
 * the shipment IDs the base class works with.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.view.View;

import java.util.ArrayList;

import app.controller.RentFlow;
import app.controller.ShipmentLoader;
import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;

public class FinishErrorActivity extends RentProblemsActivity implements View.OnClickListener
{
    @Override
    protected RentFlow createTripManager()
    {
        return new ShipmentLoader(this, this);
    }

    @Override
    protected String getTitleText()
    {
        return getString(R.string.finishErrorTitle);
    }

    @Override
    protected String getScreenTitle()
    {
        return getString(R.string.finishErrorScreenTitle);
    }

    @Override
    protected String getPrimaryButtonText()
    {
        return getString(R.string.finishErrorPrimaryButton);
    }

    @Override
    protected String getNegativeButtonText()
    {
        return getString(R.string.finishErrorNegativeButton);
    }

    @Override
    protected StopUsageProblems.States getStopState()
    {
        return StopUsageProblems.States.StopUsage;
    }

    /**
     * Returns a new single-element list holding the current rent's ShipmentId, added in the
     * initializer of an anonymous ArrayList subclass.
     */
    @Override
    public ArrayList<Integer> getShipmentIds()
    {
        return new ArrayList<Integer>()
        {
            {
                add(rentData.ShipmentId);
            }
        };
    }
}
