package pl.cysavo.pda.android.shared.fragments;

/**
 * Summary section of the history agenda showing the row's distance and working time.
 */
public class SummaryDistanceFragment extends SummaryDetailsFragment {
}
