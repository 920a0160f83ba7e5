package pl.cysavo.pda.android.alttaxishared.activities;

import android.view.View;

import java.util.ArrayList;

import app.controller.RentFlow;
import app.controller.ShipmentLoader;
import app.ui.StringIds;

import pl.cysavo.pda.android.alttaxishared.data.StopUsageProblems;

/**
 * Problem screen for a failed end of usage. It reuses RentProblemsActivity with its own texts, a
 * ShipmentLoader and the StopUsage state.
 */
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
        return getString(StringIds.finishErrorTitle);
    }

    @Override
    protected String getScreenTitle()
    {
        return getString(StringIds.finishErrorScreenTitle);
    }

    @Override
    protected String getPrimaryButtonText()
    {
        return getString(StringIds.finishErrorPrimaryButton);
    }

    @Override
    protected String getNegativeButtonText()
    {
        return getString(StringIds.finishErrorNegativeButton);
    }

    @Override
    protected StopUsageProblems.States getStopState()
    {
        return StopUsageProblems.States.StopUsage;
    }

    @Override
    public ArrayList<Integer> getShipmentIds()
    {
        // A one-element list holding the current rent's shipment id, built in an anonymous
        // ArrayList subclass initializer.
        return new ArrayList<Integer>()
        {
            {
                add(rentData.ShipmentId);
            }
        };
    }
}
