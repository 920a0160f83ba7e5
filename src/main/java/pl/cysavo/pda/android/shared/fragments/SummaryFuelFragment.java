package pl.cysavo.pda.android.shared.fragments;

/**
 * Summary section of the history agenda showing the row's fuel use and fillings.
 */
public class SummaryFuelFragment extends SummaryDetailsFragment {
}
