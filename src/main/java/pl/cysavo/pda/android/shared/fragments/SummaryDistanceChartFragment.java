package pl.cysavo.pda.android.shared.fragments;

/**
 * Summary section of the history agenda showing the row's distance.
 */
public class SummaryDistanceChartFragment extends SummaryDetailsFragment {
}
