/*
 * Shows the current user's rents as one list per start day, newest day first. When the base
 * activity reports data ready, onSelneRiaDataReady fetches the rent history and keeps only
 * finished usages and cancelled reservations. It also caches the object data carried by each rent,
 * so getObjAt prefers that data over the base lookup. fillHistoryByDate then adds either the day
 * lists or a placeholder text to historyContainer. Picking a rent opens its summary with request
 * code 5, and an OK result from that screen is passed back to this screen's caller, which then
 * closes it.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import app.ui.list2.UndoableListAdapter;
import app.history.tasks.RequestEngine;
import app.util.DateUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.UiConstants;
import app.soldarel.commands.ErrorCodeHelper;
import app.controller.BaseController;
import app.selneria.engine.SelneRiaEngine;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentHistory;
import pl.cysavo.pda.android.alttaxishared.views.RentListView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class RentHistoryActivity extends BaseSelneRiaActivity {
    private LinearLayout historyContainer = null;

    /**
     * Object data keyed by object id, filled from every fetched rent in onSuccess. A later rent
     * with the same id overwrites the earlier entry. getObjAt reads it before falling back to the
     * base class.
     */
    private HashMap<Integer, ClientObjDataExtended> clientObjCache = new HashMap<>();

    /**
     * On API 21 and above the launch uses a scene transition. supportFinishAfterTransition in this
     * class plays it in reverse when the screen closes.
     */
    public static void startForResult(Activity parent, int requestCode) {
        Intent intent = new Intent(parent, RentHistoryActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parent.startActivityForResult(intent, requestCode, ActivityOptions.makeSceneTransitionAnimation(parent).toBundle());
        } else {
            parent.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected BaseController createTripManager() {
        return null;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        // The theme is applied before setContentView, so the inflated layout is created under it.
        applyTheme(UiConstants.appTheme, false, false);
        setContentView(R.layout.activityRentHistory);
        createToolbar(R.id.toolbar, getString(R.string.rentHistoryTitle), getString(R.string.rentHistorySubtitle),
                getAccentColor(), true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toolbar's navigation button closes the screen with the reverse
                        // transition instead of starting a new one.
                        supportFinishAfterTransition();
                    }
                });
        // Must be set here, because fillHistoryByDate adds its views to this container.
        historyContainer = (LinearLayout) findViewById(R.id.historyContainer);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(R.id.progressLayout);
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        // Overlays share the same host as the progress indicator.
        return getProgressLayout();
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean isLodExtraEnabled) {
        showProgress();
        // The window runs from midnight six months back to now plus the user's
        // MaxReservationStopDate in minutes. For example, at 14:00 with a value of 60, "to" is
        // 15:00 today, so reservations that have not started yet are still included.
        Date from = DateUtils.addMonths(DateUtils.getTodayStart(), -6);
        Date to = DateUtils.addMinutes(DateUtils.now(), SelneRiaEngine.getCurrentUser().MaxReservationStopDate);
        SelneRiaEngine.getRentHistory(from, to, new RequestEngine.Callback<RentHistory>() {
            @Override
            public void onSuccess(RentHistory result) {
                // The reply can arrive after the screen has started closing. Views are then not
                // built.
                if (isFinishing()) return;

                RentHistory filtered = new RentHistory();
                // Every rent feeds the cache, including rents the filter drops, so their object
                // data can still be resolved by id.
                for (RentData h : result) {
                    if (h.isFinishedUsage() || h.isCancelledReservation()) {
                        filtered.add(h);
                    }

                    if (h.ClientObjData != null) {
                        clientObjCache.put(h.ObjId, new ClientObjDataExtended(h.ClientObjData, false));
                    }
                    if (h.MasterClientObjData != null) {
                        clientObjCache.put(h.MasterObjId, new ClientObjDataExtended(h.MasterClientObjData, false));
                    }

                    // Both fields are replaced by whatever getObjAt resolves: the cached wrapper
                    // when one exists, otherwise the base lookup's result.
                    h.ClientObjData = getObjAt(h.ObjId);
                    h.MasterClientObjData = getObjAt(h.MasterObjId);
                }
                fillHistoryByDate(filtered);
            }

            @Override
            public void onError(int errorCode) {
                ErrorCodeHelper.showError(RentHistoryActivity.this, errorCode);
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    /**
     * Ids seen in fetched rents win over the base class's own objects. Other ids go to the base
     * lookup.
     */
    @Override
    protected ClientObjDataExtended getObjAt(int index) {
        if (clientObjCache.containsKey(index)) {
            return clientObjCache.get(index);
        } else {
            return super.getObjAt(index);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5 is the request code passed to RentSummaryActivity below. An OK result there closes
        // this screen too and reports OK to its caller.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            supportFinishAfterTransition();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void fillHistoryByDate(RentHistory result) {
        if (result.size() > 0) {
            // Group rents by the day they started, newest day first
            HashMap<Date, ArrayList<RentData>> historyByDate = new HashMap<>();
            for (RentData h : result) {
                // Each rent is keyed by the start of the day it began. Date equality compares
                // milliseconds, so rents at 09:10 and 17:30 on the same day share one key and one
                // list.
                Date start = DateUtils.getStartOfDay(h.UserStartTime.toDate());

                if (!historyByDate.containsKey(start)) {
                    historyByDate.put(start, new ArrayList<RentData>());
                }
                historyByDate.get(start).add(h);
            }

            ArrayList<Date> dates = new ArrayList<>(historyByDate.keySet());
            Collections.sort(dates, new Comparator<Date>() {
                @Override
                public int compare(Date o1, Date o2) {
                    // Arguments are reversed, so later days sort first.
                    return o2.compareTo(o1);
                }
            });

            for (Date date : dates) {
                ArrayList<RentData> dateHistory = historyByDate.get(date);
                Collections.sort(dateHistory, new Comparator<RentData>() {
                    @Override
                    public int compare(RentData o1, RentData o2) {
                        // Within one day the most recently started rent comes first.
                        return o2.UserStartTime.compareTo(o1.UserStartTime);
                    }
                });
                RentListView listView = new RentListView(RentHistoryActivity.this,
                        new UndoableListAdapter.ItemListener<RentData>() {
                            @Override
                            public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder vh, RentData selected, RentData oldItem) {
                                // If getObjAt finds nothing, the rent's own ClientObjData is
                                // wrapped instead. Cancelled reservations get a label, while other
                                // rents pass null.
                                RentSummaryActivity.startSummary(RentHistoryActivity.this,
                                        5, selected,
                                        getObjAt(selected.ObjId) != null ? getObjAt(selected.ObjId) : new ClientObjDataExtended(selected.ClientObjData, false),
                                        selected.MasterClientObjData != null ? new ClientObjDataExtended(selected.MasterClientObjData, false) : null,
                                        selected.isCancelledReservation() ? getString(R.string.cancelledReservation) : null,
                                        null, false, false, true, true);
                            }

                            @Override
                            public void onItemRemoved(UndoableListAdapter.UndoableViewHolder vh, RentData item, int position) {

                            }

                            @Override
                            public boolean isUndoEnabled() {
                                // Undo is off, so the empty removal, click and swap callbacks
                                // around this one are never needed for this list.
                                return false;
                            }

                            @Override
                            public void onItemClick(UndoableListAdapter.UndoableViewHolder vh, RentData item, int position) {

                            }

                            @Override
                            public void onItemSwapped(RentData oldItem, RentData newItem) {

                            }
                        });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each day list gets an equal share of any spare height in the container and sits
                // at its top.
                params.weight = 1;
                params.gravity = Gravity.TOP;
                listView.setLayoutParams(params);
                historyContainer.addView(listView);

                // The rents are shown only after the list has been attached to the container.
                listView.showRents(dateHistory);
            }
        } else {
            // With no finished or cancelled rents in the window, a centred message with the
            // default margin on all sides replaces the lists.
            TextView tv = new TextView(this);
            tv.setText(R.string.noRentHistory);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int padding = (int) getResources().getDimension(R.dimen.defaultMargin);
            lp.leftMargin = padding;
            lp.rightMargin = padding;
            lp.topMargin = padding;
            lp.bottomMargin = padding;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            tv.setLayoutParams(lp);
            historyContainer.addView(tv);
        }
    }

    @Override
    protected boolean isLocationRequired() {
        // History does not depend on the device position, so location is not requested.
        return false;
    }
}
