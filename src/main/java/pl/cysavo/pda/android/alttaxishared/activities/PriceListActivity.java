/*
 * Shows one vehicle's fare kinds as a column of cards and hides each kind whose cost fields are
 * not positive. The static starters put the client data and a preselected fare kind into the
 * intent, and setupContent reads both back before it builds the cards. After a short delay the
 * list scrolls to the top when Standard is preselected and to the bottom otherwise. Tapping a card
 * makes it the only selected one, and if the screen was opened for a result it returns that kind
 * and closes. When company data arrives, each card gets it if the vehicle's company differs from
 * the signed-in account's company.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.dashboard.viewmodel.AppContext;
import app.util.DelayedCalls;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.views.FareDetailsView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Widok cennika przejazdu.
 */

public class PriceListActivity extends BaseSelneRiaActivity
{
    /**
     * Set from the intent in setupContent and read again in onSelneRiaDataReady; the extra must be
     * present, since the toolbar title reads its ObjName straight away.
     */
    private ClientObjDataExtended clientData;
    private ScrollView scrollView;
    private ViewGroup fareContainer;


    /**
     * Uruchom podgląd kosztów przejazdu.
     *
     * @param activity   aktywność źródłowa.
     * @param clientData dane pojazdu.
     * @param fareKind   wybrany rodzaj kosztu.
     */

    public static void start(Activity activity, ClientObjDataExtended clientData, ReservationData.FareKinds fareKind)
    {
        // Opened with plain startActivity, getCallingActivity stays null, so tapping a card only
        // moves the selection and never closes the screen.
        Intent intent = new Intent(activity, PriceListActivity.class);
        intent.putExtra("OBJ_REQUEST_KEY", clientData);
        intent.putExtra("FARE_KIND_SELECTED_REQUEST_KEY", fareKind);
        activity.startActivity(intent);
    }


    /**
     * Uruchom podgląd kosztów przejazdu w widoku wynikowym.
     *
     * @param activity    aktywność źródłowa.
     * @param requestCode kod wywołania.
     * @param clientData  dane pojazdu.
     * @param fareKind    wybrany rodzaj kosztu.
     */

    public static void startForResult(Activity activity, int requestCode, ClientObjDataExtended clientData, ReservationData.FareKinds fareKind)
    {
        // Opened for a result, getCallingActivity is non-null, so the first card tap returns that
        // kind and finishes.
        Intent intent = new Intent(activity, PriceListActivity.class);
        intent.putExtra("OBJ_REQUEST_KEY", clientData);
        intent.putExtra("FARE_KIND_SELECTED_REQUEST_KEY", fareKind);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Sends the chosen kind back with RESULT_OK; supportFinishAfterTransition lets any
     * shared-element exit transition run before the activity ends.
     */
    private void finishWithFareKind(ReservationData.FareKinds fareKind)
    {
        final Intent intent = new Intent();
        intent.putExtra("FARE_KIND_SELECTED_RESULT_KEY", fareKind);
        setResult(Activity.RESULT_OK, intent);

        supportFinishAfterTransition();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);

        clientData = (ClientObjDataExtended) getIntent().getSerializableExtra("OBJ_REQUEST_KEY");
        // If the caller sent no kind this is null, so no card starts selected and the delayed
        // scroll goes to the bottom, because null is not Standard.
        final ReservationData.FareKinds selectedKind = (ReservationData.FareKinds) getIntent().getSerializableExtra("FARE_KIND_SELECTED_REQUEST_KEY");
        setContentView(R.layout.activityPriceList);

        createToolbar(R.id.toolbar, getString(R.string.priceListTitle, clientData.ObjName), null, getBackgroundColor(), true, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        fareContainer = (ViewGroup) findViewById(R.id.fareContainer);

        // One card is built per enum value, in declaration order; hidden cards stay in the
        // container and still count among its children.
        for (final ReservationData.FareKinds kind : ReservationData.FareKinds.values())
        {
            FareDetailsView fdv = new FareDetailsView(this);
            fdv.setExtendedView(true);
            fdv.bind(clientData, kind);
            fdv.setSelected(selectedKind == kind);
            fdv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Every sibling, hidden ones included, is deselected before the tapped card is
                    // selected, so at most one card is ever selected.
                    for (int i = 0; i < ((ViewGroup) v.getParent()).getChildCount(); i++)
                        ((ViewGroup) v.getParent()).getChildAt(i).setSelected(false);
                    v.setSelected(true);

                    if (getCallingActivity() != null)
                        finishWithFareKind(kind);
                }
            });

            // A kind is shown when at least one of its cost fields is above zero. For example,
            // Hourly with GroupHourlyTimeCost 0.0 and GroupHourlyCostPerKilometer 2.5 is visible.
            // A kind with no case here keeps its default visibility.
            switch (kind)
            {
                case Standard:
                    fdv.setVisibility(clientData.GroupUsageCostPerKilometer > 0.0 || clientData.GroupUsageCostPerHour > 0.0 || clientData.GroupParkingCostPerHour > 0.0 ? View.VISIBLE : View.GONE);
                    break;
                case DailyWithFuelFee:
                    fdv.setVisibility(clientData.GroupDailyTimeCostWithFuelFee > 0.0 ? View.VISIBLE : View.GONE);
                    break;
                case WeeklyWithFuelFee:
                    fdv.setVisibility(clientData.GroupWeeklyTimeCostWithFuelFee > 0.0 ? View.VISIBLE : View.GONE);
                    break;
                case MonthlyWithFuelFee:
                    fdv.setVisibility(clientData.GroupMonthlyTimeCostWithFuelFee > 0.0 ? View.VISIBLE : View.GONE);
                    break;
                case WeekDailyWithFuelFee:
                    fdv.setVisibility(clientData.GroupWeekDailyTimeCostWithFuelFee > 0.0 ? View.VISIBLE : View.GONE);
                    break;
                case MonthDailyWithFuelFee:
                    fdv.setVisibility(clientData.GroupMonthDailyTimeCostWithFuelFee > 0.0 ? View.VISIBLE : View.GONE);
                    break;
                case TimeAndFuel:
                    fdv.setVisibility(clientData.GroupMaxDailyTimeCostWithFuel > 0.0 || clientData.GroupUsageCostPerHourWithFuel > 0.0 ? View.VISIBLE : View.GONE);
                    break;
                case Hourly:
                    fdv.setVisibility(clientData.GroupHourlyTimeCost > 0.0 || clientData.GroupHourlyCostPerKilometer > 0.0 ? View.VISIBLE : View.GONE);
                    break;
            }

            // When ClientCostData is set, every card takes the vehicle name as its title.
            if (clientData.ClientCostData != null)
            {
                fdv.setCustomTitle(clientData.ObjName);
            }

            fareContainer.addView(fdv);
            // The layout params exist only after addView, and the cast needs fareContainer to be a
            // LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fdv.getLayoutParams();
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.fareItemMargin);
            fdv.setLayoutParams(lp);
        }

        // The 100 ms delay gives the new cards time to be laid out, so fullScroll has a real
        // content height to scroll to.
        DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction()
        {
            @Override
            public void delayedMethodToCall()
            {
                scrollView.fullScroll(selectedKind == ReservationData.FareKinds.Standard ? ScrollView.FOCUS_UP : ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return (ProgressLayout) findViewById(R.id.progressLayout);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData extendedData, boolean reset)
    {
        // Only a vehicle from another company needs company data; every child is cast to
        // FareDetailsView, so the container must hold nothing else.
        if (clientData.CompanyId != AppContext.getInstance().getAccount().CompanyId)
        {
            for (int i = 0; i < fareContainer.getChildCount(); i++)
            {
                ((FareDetailsView) fareContainer.getChildAt(i)).setCompany(AppContext.getInstance().getCompaniesData().getCompanyData(clientData.CompanyId));
            }
        }
    }

    /**
     * This screen needs no object data, trip manager, overlay container or location, so these
     * overrides answer false or null.
     */
    @Override
    protected boolean usesObjData()
    {
        return false;
    }

    @Override
    protected BaseController createTripManager()
    {
        return null;
    }

    @Override
    protected FrameLayout getOverlayContainer()
    {
        return null;
    }

    @Override
    protected boolean isLocationRequired()
    {
        return false;
    }
}
