/*
 * Shows the current rents as a vertical list of RentObjectView rows inside an inflated layout, and
 * keeps the rows across refreshes instead of rebuilding them. setData matches incoming rents to
 * existing rows by ShipmentId, binds or creates rows, drops rows no longer present, reorders by
 * UserStartTime and then recolours every row. updateObjInputStates later refreshes only the
 * lock/input state of rows that already exist, matched by ObjId. Row clicks reach the listener
 * registered through setOnRentSelectedListener.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;

public class RentedVehicleListView extends FrameLayout {

    private LinearLayout rentedItemsContainer;
    private TextView emptyView;

    private OnRentSelectedListener rentSelectedListener;

    public interface OnRentSelectedListener {
        public void onRentSelected(RentData rent);
    }

    public RentedVehicleListView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        initViews();
    }

    /**
     * The inflated layout is added as the only child of this FrameLayout; the container and label
     * references found here are used by every other method, so it must run from the constructor
     * before any data call.
     */
    private void initViews() {

        View rootView = FrameLayout.inflate(getContext(), R.layout.view_rented_vehicle_list, null);
        this.addView(rootView);

        rentedItemsContainer = (LinearLayout)rootView.findViewById(R.id.rented_items_container);
        emptyView = (TextView)rootView.findViewById(R.id.rented_vehicles_label);
    }

    /**
     * Every child of the container is cast to RentObjectView, so nothing else may be added to it;
     * the colour comes from each row's own RentData.
     */
    private void updateItemColors() {

        final int itemCount = rentedItemsContainer.getChildCount();
        for (int i = 0; i < itemCount; i++) {

            RentObjectView objView = (RentObjectView)rentedItemsContainer.getChildAt(i);
            objView.setTextColor(objView.getRentData().getColor(this.getContext()));
        }
    }

    /**
     * For each state, only the first row with the same ObjId is rebound, keeping that row's
     * current object and rent and looking up its master object again; states with no matching row
     * are ignored, and a null list does nothing.
     */
    public void updateObjInputStates(ObjInputStateDataList objInputStateDataList) {

        if (objInputStateDataList == null) {
            return;
        }

        final int itemCount = rentedItemsContainer.getChildCount();
        for (ObjInputStateData objInputState : objInputStateDataList) {

            for (int i = 0; i < itemCount; i++) {
                RentObjectView objView = (RentObjectView)rentedItemsContainer.getChildAt(i);
                if (objInputState.ObjId == objView.getRentData().ObjId) {
                    objView.bind(objView.getObj(), AppContext.getInstance().getObjById(objView.getRentData().MasterObjId), objInputState, objView.getRentData());
                    break;
                }
            }
        }
    }

    /**
     * Rows are matched by ShipmentId, not by map key equality, so an existing row keeps its view
     * and click listener and is only rebound.
     */
    public void setData(HashMap<RentData, ObjInputStateData> rentDataMap) {

        // The count is taken before any row is added, so rows created in this call are never
        // matched against later keys of the same map.
        final int itemCount = rentedItemsContainer.getChildCount();

        List<View> processedViews = new ArrayList<>();

        for (RentData rentData : rentDataMap.keySet()) {
            boolean isProcessed = false;
            for (int i = 0; i < itemCount; i++) {
                RentObjectView objView = (RentObjectView)rentedItemsContainer.getChildAt(i);
                if (objView.getRentData().ShipmentId == rentData.ShipmentId) {

                    objView.bind(
                            AppContext.getInstance().getObjById(rentData.ObjId),
                            AppContext.getInstance().getObjById(rentData.MasterObjId),
                            rentDataMap.get(rentData),
                            rentData);
                    isProcessed = true;
                    processedViews.add(objView);
                    break;
                }
            }

            if (!isProcessed) {
                final RentObjectView objView = new RentObjectView(getContext());
                // The click is forwarded only when a listener is set and the row's object can
                // still be looked up, so rows whose object is unknown ignore taps.
                objView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rentSelectedListener != null) {
                            if (AppContext.getInstance().getObjById(objView.getRentData().ObjId) != null) {
                                rentSelectedListener.onRentSelected(objView.getRentData());
                            }
                        }
                    }
                });
                rentedItemsContainer.addView(objView);
                processedViews.add(objView);
                objView.bind(
                        AppContext.getInstance().getObjById(rentData.ObjId),
                        AppContext.getInstance().getObjById(rentData.MasterObjId),
                        rentDataMap.get(rentData), rentData);
            }
        }

        // Removing shifts later rows down one place, so the index and the bound are both stepped
        // back; e.g. with three rows where row 0 is stale, row 1 moves to index 0 and is checked
        // next.
        for (int i = 0, size = rentedItemsContainer.getChildCount(); i < size; i++) {
            if (!processedViews.contains(rentedItemsContainer.getChildAt(i))) {
                rentedItemsContainer.removeViewAt(i);
                i--;
                size--;
            }
        }

        //-- sortowanie
        final int childCount = rentedItemsContainer.getChildCount();
        boolean zmienKolejnosc = false;
        RentObjectView[] tablicaDoSortowania = new RentObjectView[childCount];
        for (int i = 0; i < rentedItemsContainer.getChildCount(); i++) {
            tablicaDoSortowania[i] = (RentObjectView)rentedItemsContainer.getChildAt(i);
        }
        Arrays.sort(tablicaDoSortowania, new Comparator<RentObjectView>() {
            @Override
            public int compare(RentObjectView objectView1, RentObjectView objectView2) {
                return objectView1.getRentData().UserStartTime.compareTo(objectView2.getRentData().UserStartTime);
            }
        });

        // The container is rebuilt only when the sorted order differs from the current one, which
        // avoids detaching and re-adding every row on each refresh.
        for (int i = 0; i < childCount; i++) {
            if (tablicaDoSortowania[i] != rentedItemsContainer.getChildAt(i)) {
                zmienKolejnosc = true;
                break;
            }
        }

        if (zmienKolejnosc) {
            rentedItemsContainer.removeAllViews();
            for (int i = 0; i < childCount; i++) {
                rentedItemsContainer.addView(tablicaDoSortowania[i]);
            }
        }
        //----

        emptyView.setVisibility(processedViews.size() > 0 ? View.VISIBLE : View.GONE);
        updateItemColors();
    }

    public void setOnRentSelectedListener(OnRentSelectedListener listener) {
        this.rentSelectedListener = listener;
    }
}
