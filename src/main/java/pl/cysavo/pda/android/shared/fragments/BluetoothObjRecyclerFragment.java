/*
 * Plugs BluetoothObjData into the generic list fragment by supplying a layout, a recycler view id
 * and a BluetoothObjAdapter. No container view is supplied.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.BluetoothObjAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.shared.data.BluetoothObjData;

public class BluetoothObjRecyclerFragment extends BaseListFragment<BluetoothObjData> {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bluetooth_obj_recycler;
    }

    @Override
    protected int getRecyclerId() {
        return R.id.bluetooth_obj_recycler_view;
    }

    @Override
    protected FrameLayout getContainerView() {
        return null;
    }

    @Override
    protected UndoableListAdapter<BluetoothObjData> createAdapter(ArrayList<BluetoothObjData> dataSet, UndoableListAdapter.ItemListener<BluetoothObjData> listener) {
        // getActivity() is null while the fragment is detached, so the adapter has to be built
        // while it is attached.
        return new BluetoothObjAdapter(getActivity(), dataSet, listener);
    }
}
