/*
 * Loads one SummaryRow for the listener's object over rangeStart to rangeEnd and shows it. The
 * range goes into the header at once; the row goes to a child SummaryDetailsFragment, then into
 * the footer as distance and working time, and the listener hears of it last. A load starts when
 * the listener or range changes and again once the view exists. It only runs when the listener,
 * both range ends and the view are all present, so the setters may be called in any order.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.dashboard.viewmodel.AppContext;
import app.util.DateUtils;
import app.util.PriceFormatter;
import app.util.TimeFormatter;

import pl.garbevio.m.comboclientmobile.model.SummaryRow;

/**
 * One page of the summary pager: the summary row of the listener's object for the page's date
 * range. The header shows the range, the footer the totals; each part can be hidden.
 */
public class SummaryFragment extends Fragment {

    /**
     * Gives the object whose summary is shown and hears about each loaded row.
     */
    public interface Listener {
        /**
         * Read on every load, so the object may change between loads.
         */
        int getSummaryObjId();

        void onSummaryLoaded(SummaryRow summaryRow);
    }

    private Listener listener;
    private DateTime rangeStart;
    private DateTime rangeEnd;
    /**
     * These flags are read only in onCreateView, so setting one after the view exists has no
     * effect until the view is built again.
     */
    private boolean showHeader = true;
    private boolean showFooter = true;
    private boolean showSummary = true;
    private boolean showCharts = true;
    private boolean showTotals = true;
    private TextView headerText;
    private TextView footerText;

    public void setListener(Listener listener) {
        // Compares references, so passing the same listener again starts no load.
        boolean changed = this.listener != listener;
        this.listener = listener;
        if (changed) {
            loadSummary();
        }
    }

    public void setRange(DateTime rangeStart, DateTime rangeEnd) {
        // && binds tighter than ||, so this is true when either end is non-null and differs from
        // the stored one. For example, the same start with the end moved one day later counts as a
        // change and the page reloads. Setting an end to null never counts as a change, and
        // loadSummary would stop at its null check anyway.
        boolean changed = rangeStart != null && !rangeStart.equals(this.rangeStart) || rangeEnd != null && !rangeEnd.equals(this.rangeEnd);
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        if (changed) {
            loadSummary();
        }
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setShowSummary(boolean showSummary) {
        this.showSummary = showSummary;
    }

    public void setShowCharts(boolean showCharts) {
        this.showCharts = showCharts;
    }

    public void setShowTotals(boolean showTotals) {
        this.showTotals = showTotals;
    }

    private SummaryDetailsFragment getDetailsFragment() {
        return (SummaryDetailsFragment) getChildFragmentManager().findFragmentById(R.id.summary_details_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        headerText = view.findViewById(R.id.summary_header_text);
        footerText = view.findViewById(R.id.summary_footer_text);
        headerText.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        // The footer needs both showFooter and showTotals. The details container shows if either
        // the summary or the charts are wanted.
        footerText.setVisibility(showFooter && showTotals ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.summary_details_container).setVisibility(showSummary || showCharts ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a recreation the child manager has already restored the details fragment, so one
        // is added only when none exists. commitNow makes it findable before loadSummary below
        // runs.
        if (getDetailsFragment() == null) {
            getChildFragmentManager().beginTransaction().add(R.id.summary_details_container, new SummaryDetailsFragment()).commitNow();
        }
        loadSummary();
    }

    private void loadSummary() {
        if (listener == null || rangeStart == null || rangeEnd == null || getView() == null) {
            return;
        }
        headerText.setText(DateUtils.formatDateRange(rangeStart.toDate(), rangeEnd.toDate()));
        AppContext.getInstance().loadSummary(listener.getSummaryObjId(), rangeStart, rangeEnd, new AppContext.SummaryCallback() {
            @Override
            public void onSuccess(SummaryRow row) {
                // The answer can arrive after the view is gone, when the TextViews held in fields
                // no longer belong to a live view, so the row is dropped.
                if (getView() == null) {
                    return;
                }
                if (getDetailsFragment() != null) {
                    getDetailsFragment().setSummaryRow(row);
                }
                // Distance is formatted with the price formatter. Working time's millisecond total
                // is cut to a long before it is formatted as a duration.
                footerText.setText(getString(R.string.summaryDetailsFormat, PriceFormatter.priceFormat.format(row.Distance),
                        TimeFormatter.formatDuration((long) row.getWorkingTime().TotalMilliseconds, false)));
                // Checked again because setListener may have cleared the listener while the
                // request was running.
                if (listener != null) {
                    listener.onSummaryLoaded(row);
                }
            }

            @Override
            public void onError(int errorMessageId, Exception ex) {
                if (getView() != null) {
                    // Only the footer changes on failure: the header keeps the range and the
                    // details fragment keeps any earlier row.
                    footerText.setText(R.string.summary_load_error);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
