package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.list2.UndoableListAdapter;

/**
 * Shows one item in a single list holder built from the subclass's layout. Data set before the
 * view exists is bound once the holder is created; a null item leaves the holder as it was.
 */
public abstract class BaseDetailsFragment<T> extends Fragment {

    private UndoableListAdapter.UndoableViewHolder<T> viewHolder;
    private T data;

    protected abstract int getLayoutId();

    protected abstract UndoableListAdapter.UndoableViewHolder<T> createHolder(Context context, FragmentManager fragmentManager, View itemView,
                                                                             UndoableListAdapter.ItemCallback<T> itemCallback);

    protected UndoableListAdapter.ItemCallback<T> getItemCallback() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        viewHolder = createHolder(inflater.getContext(), getChildFragmentManager(), view, getItemCallback());
        if (data != null) {
            viewHolder.bindNoUndo(data);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        viewHolder = null;
        super.onDestroyView();
    }

    public UndoableListAdapter.UndoableViewHolder<T> getViewHolder() {
        return viewHolder;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        if (viewHolder != null && data != null) {
            viewHolder.bindNoUndo(data);
        }
    }
}
