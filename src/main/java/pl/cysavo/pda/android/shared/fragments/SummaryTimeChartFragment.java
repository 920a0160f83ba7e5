package pl.cysavo.pda.android.shared.fragments;

/**
 * Summary section of the history agenda showing the row's working time.
 */
public class SummaryTimeChartFragment extends SummaryDetailsFragment {
}
