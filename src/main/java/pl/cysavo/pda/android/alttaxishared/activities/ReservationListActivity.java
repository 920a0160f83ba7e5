/*
 * Shows the user's reservations in two switchable views: a scrolling list grouped by day and a
 * WeekView calendar. setReservations is the entry point. It stores the list, asks the calendar to
 * reload, which calls back into onMonthChange, and rebuilds the day-grouped list in
 * renderReservations. Menu items switch between the list and the calendar and set how many days
 * the calendar shows. A tap in either view goes through openReservation, which opens the details
 * screen or returns the reservation as the result. saveDataInBackground writes the stored list to
 * the cache.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.alamkanak.weekview.OnMonthChangeListener;
import com.alamkanak.weekview.OnEventClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.ui.list2.UndoableListAdapter;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.dashboard.viewmodel.AppContext;
import app.controller.ObjRentController;
import app.controller.LocalObjController;
import org.joda.time.DateTime;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataExtended;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.views.ReservationListView;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.tools.i.CacheManager;

/**
 * Implements both WeekView listener interfaces so the calendar can ask this activity for its
 * events and report taps on them.
 */
public class ReservationListActivity extends BaseDrawerActivity implements OnMonthChangeListener<WeekViewEvent>, OnEventClickListener<WeekViewEvent> {

    private NestedScrollView scrollView;
    private LinearLayout emptyStateLayout;
    private LinearLayout reservationsContainer;
    private WeekView weekView;
    private FloatingActionButton addButton;
    /**
     * Stays null until setReservations runs; onMonthChange reads it to build calendar events.
     */
    private ReservationList reservationList = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_reservation_list;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.reservation_list_progress);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        scrollView = findViewById(R.id.reservation_list_scroll);
        emptyStateLayout = findViewById(R.id.reservation_list_empty);
        // The empty-state layout starts hidden; renderReservations decides whether it is shown.
        emptyStateLayout.setVisibility(View.GONE);
        reservationsContainer = findViewById(R.id.reservation_list_container);
        weekView = findViewById(R.id.week_view);
        weekView.setEventCornerRadius(4);
        weekView.setOverlappingEventGap(8);
        // Registering this activity as month-change listener is the only way the calendar gets
        // events; without it the calendar stays empty.
        weekView.setOnEventClickListener(this);
        weekView.setOnMonthChangeListener(this);


        getSupportActionBar().setTitle(R.string.reservation_list_toolbar_title);
    }

    @Override
    protected int getMenuResId() {
        return R.menu.reservation_list;
    }

    @Override
    protected int getToolbarStyle() {
        return -1;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only action_list_view shows the list. Any other item switches to the calendar, and an
        // item that is none of the three day ids keeps the current number of visible days.
        if (item.getItemId() == R.id.action_list_view) {
            scrollView.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            weekView.setVisibility(View.VISIBLE);

            if(item.getItemId()==R.id.action_day_view){
                weekView.setNumberOfVisibleDays(1);
            }else if(item.getItemId()==R.id.action_three_days_view){
                weekView.setNumberOfVisibleDays(3);
            }else if(item.getItemId()==R.id.action_week_view){
                weekView.setNumberOfVisibleDays(7);
            }
        }
        // Every item counts as handled, including ids not matched above.
        return true;
    }

    @Override
    protected void updateContent(SelneRiaExtendedData data, boolean fromServer) {
        TextView txtTitle = findViewById(R.id.txt_title);
        // The heading depends only on whether the current user's ReservationType equals the
        // WithRelocation value.
        txtTitle.setText(SelneRiaEngine.getCurrentUser().ReservationType == ReservationData.ReservationTypes.WithRelocation.getValue() ? R.string.reservation_list_with_relocation_title : R.string.reservation_list_title);
    }

    @Override
    protected void onToolbarNavigationClick() {
        // When this activity is the app's main activity, the base class handles navigation.
        // Otherwise it closes and the caller receives RESULT_CANCELED.
        if (SelneRiaApplication.getInstance().getMainActivityClass() == getClass()) {
            super.onToolbarNavigationClick();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return getProgressLayout();
    }

    @Override
    protected void saveDataInBackground() {
        // Writes whatever reservationList holds, which is null if setReservations has not run yet.
        SelneRiaApplication.getInstance().getCache().write(CacheManager.DataType.ReservationDataList, reservationList);
    }

    @Override
    public void setReservations(ReservationList reservations) {
        // showPage runs only for a non-null list. A null list still clears the stored list and
        // ends up showing the empty state.
        if (reservations != null)
            showPage(getReservationStatus(reservations));

        reservationList = reservations;
        // The list is assigned before the calendar is notified, so the onMonthChange calls that
        // follow read the new reservations.
        weekView.notifyDataSetChanged();
        renderReservations(reservationList);
    }

    private int getReservationColor(ReservationData reservation, boolean selected) {
        // Active-usage reservations get their own colour pair. selected picks the highlight
        // variant, which the calendar uses for the event border.
        if (reservation.isActiveUsage())
            return getResources().getColor(selected ? R.color.reservation_active_highlight : R.color.reservation_active);

        return getResources().getColor(selected ? R.color.reservation_inactive_highlight : R.color.reservation_inactive);
    }

    @Override
    public CarControlActivity.CarServiceConnection getPendingState() {
        return null;
    }

    private void renderReservations(ReservationList reservations) {
        // Clearing first stops repeated setReservations calls from stacking duplicate day
        // sections.
        reservationsContainer.removeAllViews();

        if (reservations != null && reservations.size() > 0) {
            emptyStateLayout.setVisibility(View.GONE);

            // Buckets reservations by the day their StartTime falls on, using getDateKey.
            HashMap<Integer, ArrayList<ReservationDataExtended>> groups = new HashMap<>();

            for (ReservationData data : reservations) {
                if (!groups.containsKey(getDateKey(data.StartTime)))
                    groups.put(getDateKey(data.StartTime), new ArrayList<>());

                groups.get(getDateKey(data.StartTime)).add(new ReservationDataExtended(data, AppContext.getInstance().getObjData(data.ObjId)));
            }

            // HashMap order is undefined, so the keys are sorted ascending; since keys grow with
            // the date, days appear oldest first.
            ArrayList<Integer> keys = new ArrayList<>(groups.keySet());
            Collections.sort(keys, new Comparator<Integer>() {
                @Override
                public int compare(Integer integer, Integer integer2) {
                    return integer.compareTo(integer2);
                }
            });

            for (Integer key : keys) {
                ArrayList<ReservationDataExtended> list = groups.get(key);
                // Within one day, reservations are ordered by StartTime. The comparator is typed
                // on ReservationData, which compiles because the list holds
                // ReservationDataExtended items.
                Collections.sort(list, new Comparator<ReservationData>() {
                    @Override
                    public int compare(ReservationData lhs, ReservationData rhs) {
                        return lhs.StartTime.compareTo(rhs.StartTime);
                    }
                });
                // One ReservationListView per day. Undo is off and only a selection change does
                // anything: it opens the reservation.
                ReservationListView listView = new ReservationListView(this, new UndoableListAdapter.ItemListener<ReservationData>() {
                    @Override
                    public void onItemSwapped(ReservationData oldItem, ReservationData newItem) {

                    }

                    @Override
                    public void onItemRemoved(UndoableListAdapter.UndoableViewHolder viewHolder, ReservationData data, int position) {

                    }

                    @Override
                    public void onItemClick(UndoableListAdapter.UndoableViewHolder view, ReservationData data, int position) {

                    }

                    @Override
                    public boolean isUndoEnabled() {
                        return false;
                    }

                    @Override
                    public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder holder, ReservationData item, ReservationData otherItem) {
                        openReservation(item);
                    }
                });
                listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Views are added in sorted-key order, so the container's children follow the
                // calendar days.
                reservationsContainer.addView(listView);
                listView.setReservations(list);
            }

        } else {
            emptyStateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(Calendar startDate, Calendar endDate) {
        List<WeekViewEvent> events = new ArrayList<>();
        if (reservationList != null) {
            for (ReservationData data : reservationList) {
                // Taking one millisecond off makes the end exclusive. A reservation ending at
                // midnight then ends at 23:59:59.999 of the earlier day instead of reaching into
                // the next one.
                DateTime stopTime = data.StopTime.plusMillis(-1);

                // Calendar.MONTH is zero-based, so 1 is added before comparing with getMonthOfYear().
                if (data.StartTime.getYear() != startDate.get(Calendar.YEAR) || data.StartTime.getMonthOfYear() != startDate.get(Calendar.MONTH) + 1)
                    continue;

                // Object data is looked up per reservation; the title below falls back to "?" when
                // this returns null.
                ClientObjData obj = AppContext.getInstance().getObjData(data.ObjId);

                // Joda DateTime values are converted to Calendar because the WeekView event
                // builder takes Calendar start and end times.
                Calendar startDateCal = Calendar.getInstance();
                startDateCal.setTime(data.StartTime.toDate());
                Calendar stopDateCal = Calendar.getInstance();
                stopDateCal.setTime(stopTime.toDate());

                // The reservation is attached as the event's data, which onEventClick reads back.
                WeekViewEvent.Builder<ReservationData> event = new WeekViewEvent.Builder<ReservationData>(data);
                // ShipmentId serves as the event id.
                event.setId(data.ShipmentId);
                event.setTitle((obj != null ? obj.ObjName : "?") + "\n" + data.StartLocation);
                event.setStartTime(startDateCal);
                event.setEndTime(stopDateCal);

                WeekViewEvent.Style.Builder style = new WeekViewEvent.Style.Builder();
                // The normal colour fills the event and the highlight colour draws its border.
                style.setBackgroundColor(getReservationColor(data, false));
                style.setBorderColor(getReservationColor(data, true));
                event.setStyle(style.build());

                events.add(event.build());
            }
        }

        // Returns an empty list when no reservations have been set or none start in the requested
        // month.
        return events;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected ObjRentController createTripManager() {
        // This activity is passed as both constructor arguments.
        return new LocalObjController(this, this);
    }

    @Override
    public void onEventClick(WeekViewEvent data, RectF eventRect) {
        // The instanceof check ignores events carrying any other data type.
        if (data.getData() instanceof ReservationData)
            openReservation((ReservationData) data.getData());
    }

    @Override
    protected void showPage(int titleRes) {
        super.showPage(titleRes);
        if (addButton != null) {
            // A single empty state set makes the theme's reservationFabColor apply to the button
            // in every state.
            addButton.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}},
                    new int[]{ResourceUtils.getThemeData(this, R.attr.reservationFabColor)}));
        }
    }

    // Key that groups reservations shown together in one list
    private int getDateKey(DateTime date) {
        // Day of year is at most 366, so year*1000 + dayOfYear is unique per day and sorts in date
        // order. For example, day 45 of year Y gives Y*1000+45, which sorts before day 46
        // (Y*1000+46) and before every day of year Y+1.
        return date.getYear() * 1000 + date.getDayOfYear();
    }

    private void openReservation(ReservationData reservationData) {
        // With details enabled, the details screen gets the reservation plus the object data for
        // both ObjId and MasterObjId. Otherwise the reservation is handed back through
        // returnResult.
        if (SelneRiaApplication.getInstance().isReservationDetailsEnabled())
            ReservationDetailsActivity.startDetailsActivity(this, reservationData, AppContext.getInstance().getObjData(reservationData.ObjId), AppContext.getInstance().getObjData(reservationData.MasterObjId));
        else
            returnResult(reservationData);
    }

    @Override
    public boolean isRentScreenActive() {
        return false;
    }


}
