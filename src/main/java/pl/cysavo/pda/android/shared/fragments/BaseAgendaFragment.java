package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.joda.time.DateTime;

import java.util.Date;
import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.core.FilterableItem;

/**
 * A list of dated items under a panel (the date picker) that can be expanded and collapsed. The
 * subclass gives the layout, the list fragment and how to read an item's date; a view with id
 * agenda_toggle toggles the panel when toggling is enabled.
 */
public abstract class BaseAgendaFragment<T extends FilterableItem> extends Fragment {

    protected View rootView;
    protected Sheet sheet;
    /**
     * Time of the last panel toggle; subclasses use it to ignore toggles in quick succession.
     */
    protected Date lastToggleTime = new Date(0);

    protected abstract int getLayoutId();

    protected abstract Boolean isToggleEnabled();

    protected abstract void collapsePanel();

    protected abstract void expandPanel();

    /**
     * Id of the progress view in the layout, or -1 when it has none.
     */
    protected abstract int getProgressViewId();

    /**
     * Id of the view shown for an empty list, or -1 when it has none.
     */
    protected abstract int getEmptyViewId();

    protected abstract BaseListFragment<T> getRecyclerFragment();

    protected abstract DateTime getItemDate(T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        sheet = new Sheet(rootView.findViewById(R.id.agenda_sheet));

        View toggle = rootView.findViewById(R.id.agenda_toggle);
        if (toggle != null) {
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Boolean.TRUE.equals(isToggleEnabled())) {
                        return;
                    }
                    if (sheet.isExpanded()) {
                        collapsePanel();
                    } else {
                        expandPanel();
                    }
                }
            });
        }
        return rootView;
    }

    public void showProgress(boolean visible) {
        if (rootView != null && getProgressViewId() != -1) {
            rootView.findViewById(getProgressViewId()).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the items; the empty view, when the layout has one, is shown for an empty list.
     */
    public void setItems(List<T> items) {
        if (getRecyclerFragment() != null) {
            getRecyclerFragment().setItems(items);
        }
        if (rootView != null && getEmptyViewId() != -1) {
            rootView.findViewById(getEmptyViewId()).setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Selects the first item dated on the same day as the given date; false when there is none.
     */
    public boolean selectDate(DateTime date) {
        BaseListFragment<T> list = getRecyclerFragment();
        if (list == null || date == null || list.getData() == null) {
            return false;
        }
        for (T item : list.getData()) {
            DateTime itemDate = getItemDate(item);
            if (itemDate != null && itemDate.toLocalDate().equals(date.toLocalDate())) {
                list.setSelectedItem(item);
                return true;
            }
        }
        return false;
    }

    /**
     * The expandable part of the agenda; without a view in the layout it only keeps its state.
     */
    public static class Sheet {
        private final View view;
        private boolean expanded = true;

        Sheet(View view) {
            this.view = view;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void expand() {
            expanded = true;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        public void collapse() {
            expanded = false;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
