package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

/**
 * A collapsible search field. The hosting activity (a SearchListener) is told when the field
 * opens or closes and whenever the query changes.
 */
public class SearchFragment extends Fragment {

    public interface SearchListener {
        void onSearchQueryChanged(String query);

        void onSearchExpanded();

        void onSearchCollapsed();
    }

    private SearchView searchView;
    private SearchListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SearchListener) {
            listener = (SearchListener) context;
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchView = new SearchView(inflater.getContext());
        searchView.setIconifiedByDefault(true);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchExpanded();
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (listener != null) {
                    listener.onSearchCollapsed();
                }
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (listener != null) {
                    listener.onSearchQueryChanged(newText);
                }
                return true;
            }
        });
        return searchView;
    }

    /**
     * Closes an open search field; true when it was open, so Back is consumed.
     */
    public boolean handleBackPressed() {
        if (searchView == null || searchView.isIconified()) {
            return false;
        }
        searchView.setQuery("", false);
        // With an empty query this closes the field and the close listener tells the host.
        searchView.setIconified(true);
        return true;
    }
}
