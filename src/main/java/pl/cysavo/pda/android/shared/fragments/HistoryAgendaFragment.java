/*
 * Agenda screen for history days, built on BaseAgendaFragment. It has a date picker in a sheet
 * that collapses and expands, a list of HistoryDayData dated by each item's Date field, and
 * several child summary fragments. updateSummary sends one SummaryRow to the distance, chart, fuel
 * and histogram children and builds DrivingStyleData for the driving style child. It shows the
 * fuel sections only for fuel vehicles and the private distance and time sections only when
 * private distance is above zero. Children are looked up by id on every call, so any of them may
 * be absent and each is null-checked before use.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Date;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.TimestampHolder;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.DrivingStyleData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class HistoryAgendaFragment extends BaseAgendaFragment<HistoryDayData> {

    private DatePicker datePicker;
    private View fuelView;
    private View privateDistanceView;
    private View privateTimeView;
    private LinearLayout listPanel;
    private LinearLayout chartPanel;

    public HistoryAgendaFragment() {
        new TimestampHolder(500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_agenda;
    }

    /**
     * Reports the toggle as disabled to the base class.
     */
    @Override
    protected Boolean isToggleEnabled() {
        return false;
    }

    /**
     * Ignored if the view is not built, if isBusy() is true, or within 200 ms of the last toggle.
     * For example, a collapse 150 ms after an expand is dropped. Otherwise the picker height
     * becomes 0 before the sheet collapses.
     */
    @Override
    protected void collapsePanel() {
        if (datePicker == null) {
            return;
        }

        if (isBusy()) {
            return;
        }

        if ((new Date().getTime() - lastToggleTime.getTime() < 200)) {
            return;
        }

        // The timestamp is taken only when a toggle goes ahead, so ignored calls do not extend the
        // 200 ms window.
        lastToggleTime = new Date();

        final ViewGroup.LayoutParams params = datePicker.getLayoutParams();
        params.height = 0;
        datePicker.setLayoutParams(params);
        sheet.collapse();
    }

    /**
     * Shares lastToggleTime with collapsePanel, so an expand and a collapse within 200 ms of each
     * other keep only the first. The picker height is getExpandedHeight() in dp, converted to
     * pixels with DisplayUtils.
     */
    @Override
    protected void expandPanel() {
        if (datePicker == null) {
            return;
        }

        if (isBusy()) {
            return;
        }

        if ((new Date().getTime() - lastToggleTime.getTime() < 200)) {
            return;
        }

        lastToggleTime = new Date();

        final ViewGroup.LayoutParams params = datePicker.getLayoutParams();
        params.height = (int) DisplayUtils.dpToPx(getExpandedHeight(), getActivity());
        datePicker.setLayoutParams(params);
        sheet.expand();
    }

    @Override
    protected int getProgressViewId() {
        return -1;
    }

    @Override
    protected int getEmptyViewId() {
        return -1;
    }

    /**
     * In dp. Subclasses can override it to change how tall the picker opens.
     */
    protected Integer getExpandedHeight() {
        return 200;
    }

    /**
     * Returns null if no child has this id. The cast requires the child to be a
     * HistoryDayRecyclerFragment.
     */
    @Override
    protected BaseListFragment<HistoryDayData> getRecyclerFragment() {
        return (HistoryDayRecyclerFragment) getChildFragmentManager().findFragmentById(R.id.history_day_recycler_fragment);
    }

    /**
     * A null item gives a null date instead of throwing.
     */
    @Override
    protected org.joda.time.DateTime getItemDate(final HistoryDayData item) {
        return item == null ? null : item.Date;
    }

    protected SummaryDistanceFragment getDistanceFragment() {
        return (SummaryDistanceFragment) getChildFragmentManager().findFragmentById(R.id.summary_distance_fragment);
    }

    protected SummaryDistanceChartFragment getDistanceChartFragment() {
        return (SummaryDistanceChartFragment) getChildFragmentManager().findFragmentById(R.id.summary_distance_chart_fragment);
    }

    protected SummaryTimeChartFragment getTimeChartFragment() {
        return (SummaryTimeChartFragment) getChildFragmentManager().findFragmentById(R.id.summary_time_chart_fragment);
    }

    protected SummaryFuelFragment getFuelFragment() {
        return (SummaryFuelFragment) getChildFragmentManager().findFragmentById(R.id.summary_fuel_fragment);
    }

    protected SummaryHistogramFragment getHistogramFragment() {
        return (SummaryHistogramFragment) getChildFragmentManager().findFragmentById(R.id.summary_histogram_fragment);
    }

    protected DrivingStyleDetailsFragment getDrivingStyleFragment() {
        return (DrivingStyleDetailsFragment) getChildFragmentManager().findFragmentById(R.id.driving_style_details_fragment);
    }

    /**
     * False here, so the panel toggles are never blocked. Subclasses can override it.
     */
    protected boolean isBusy() {
        return false;
    }

    /**
     * The lookups must follow the base onCreateView, which provides rootView. A section missing
     * from the layout leaves its field null, and updateSummary checks for that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        fuelView = rootView.findViewById(R.id.fuel_section);
        rootView.findViewById(R.id.agenda_summary_section);
        privateDistanceView = rootView.findViewById(R.id.private_distance_section);
        privateTimeView = rootView.findViewById(R.id.private_time_section);
        listPanel = (LinearLayout) rootView.findViewById(R.id.list_panel);
        chartPanel = (LinearLayout) rootView.findViewById(R.id.chart_panel);

        return rootView;
    }

    protected View getFuelView() {
        return fuelView;
    }

    protected View getPrivateDistanceView() {
        return privateDistanceView;
    }

    protected View getPrivateTimeView() {
        return privateTimeView;
    }

    /**
     * These four panel methods require onCreateView to have run, since the panel fields are
     * assigned there.
     */
    public void showListPanel() {
        listPanel.setVisibility(View.VISIBLE);
    }

    public void showChartPanel() {
        chartPanel.setVisibility(View.VISIBLE);
    }

    public void hideListPanel() {
        listPanel.setVisibility(View.GONE);
    }

    public void hideChartPanel() {
        chartPanel.setVisibility(View.GONE);
    }

    /**
     * A null summaryRow is still passed to the five data children and clears the driving style
     * child, but every section's visibility stays as it was.
     */
    public void updateSummary(final SummaryRow summaryRow, final ClientObjDataExtended objData) {
        if (getDistanceFragment() != null) {
            getDistanceFragment().setData(summaryRow);
        }

        if (getDistanceChartFragment() != null) {
            getDistanceChartFragment().setData(summaryRow);
        }

        if (getTimeChartFragment() != null) {
            getTimeChartFragment().setData(summaryRow);
        }

        if (getFuelFragment() != null) {
            getFuelFragment().setData(summaryRow);
        }

        if (getHistogramFragment() != null) {
            getHistogramFragment().setData(summaryRow);
        }

        if (summaryRow != null) {
            // Reads summaryRow.clientObjData, which must be non-null here. The objData parameter
            // is used only for the driving style data.
            if (summaryRow.clientObjData.IsFuelVehicle) {
                if ((getFuelFragment() != null) && (getFuelFragment().getView() != null)) {
                    getFuelFragment().getView().setVisibility(View.VISIBLE);
                }

                if (getFuelView() != null) {
                    getFuelView().setVisibility(View.VISIBLE);
                }
            } else {
                if ((getFuelFragment() != null) && (getFuelFragment().getView() != null)) {
                    getFuelFragment().getView().setVisibility(View.GONE);
                }

                if (getFuelView() != null) {
                    getFuelView().setVisibility(View.GONE);
                }
            }

            // Only a strictly positive private distance shows the sections. Zero or a negative
            // value hides the distance chart, the time chart and both private views. The time
            // sections follow the distance value, not any time field.
            if (summaryRow.InputBitPrivateDistanceInKilometers > 0) {
                if ((getDistanceChartFragment() != null) && (getDistanceChartFragment().getView() != null)) {
                    getDistanceChartFragment().getView().setVisibility(View.VISIBLE);
                }

                if ((getTimeChartFragment() != null) && (getTimeChartFragment().getView() != null)) {
                    getTimeChartFragment().getView().setVisibility(View.VISIBLE);
                }

                if (getPrivateTimeView() != null) {
                    getPrivateTimeView().setVisibility(View.VISIBLE);
                }

                if (getPrivateDistanceView() != null) {
                    getPrivateDistanceView().setVisibility(View.VISIBLE);
                }
            } else {
                if ((getDistanceChartFragment() != null) && (getDistanceChartFragment().getView() != null)) {
                    getDistanceChartFragment().getView().setVisibility(View.GONE);
                }

                if ((getTimeChartFragment() != null) && (getTimeChartFragment().getView() != null)) {
                    getTimeChartFragment().getView().setVisibility(View.GONE);
                }

                if (getPrivateTimeView() != null) {
                    getPrivateTimeView().setVisibility(View.GONE);
                }

                if (getPrivateDistanceView() != null) {
                    getPrivateDistanceView().setVisibility(View.GONE);
                }
            }
        }

        if (getDrivingStyleFragment() != null) {
            // Combines the separately passed objData with the row's driving style row, distance
            // and start and stop times.
            getDrivingStyleFragment().setData(summaryRow == null ? null : new DrivingStyleData(objData, summaryRow.DrivingStyleRow, summaryRow.Distance, summaryRow.StartTime, summaryRow.StopTime));
        }
    }

}
