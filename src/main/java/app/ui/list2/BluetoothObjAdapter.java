/*
 * Shows each scanned Bluetooth device as one row of the bluetooth_obj_item layout. The adapter
 * supplies that single layout and makes a BluetoothObjViewHolder for every row. The holder looks
 * up its four text views once and refills them from the item each time it is bound.
 */
package app.ui.list2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.shared.data.BluetoothObjData;

/**
 * Rows of the Bluetooth diagnostics scan: the device's Bluetooth id, address and signal strength,
 * and the object it belongs to once known. There is no undo.
 */
public class BluetoothObjAdapter extends UndoableListAdapter<BluetoothObjData> {

    public BluetoothObjAdapter(Context context, List<BluetoothObjData> items, ItemListener<BluetoothObjData> itemListener) {
        super(context, items, false, itemListener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.bluetooth_obj_item;
    }

    @Override
    protected UndoableViewHolder<BluetoothObjData> createViewHolder(Context context, View view, ItemCallback<BluetoothObjData> callback, int viewType) {
        // Every holder gets the same fixed undo time of 100 ms; the view type is ignored because
        // there is only one layout.
        return new BluetoothObjViewHolder(context, view, 100, callback);
    }

    public static class BluetoothObjViewHolder extends UndoableViewHolder<BluetoothObjData> {
        protected TextView bluetoothIdText;
        protected TextView addressText;
        protected TextView objNameText;
        protected TextView rssiText;

        public BluetoothObjViewHolder(Context context, View itemView, long undoTimeMs, ItemCallback<BluetoothObjData> callback) {
            super(context, itemView, false, undoTimeMs, callback);
            // The views are found once per holder, so later binds only set text and visibility.
            bluetoothIdText = itemView.findViewById(R.id.bluetooth_id);
            addressText = itemView.findViewById(R.id.device_address);
            objNameText = itemView.findViewById(R.id.obj_name);
            rssiText = itemView.findViewById(R.id.rssi);
        }

        @Override
        protected void bindContent(BluetoothObjData item) {
            // A null item leaves the row showing whatever an earlier bind put there.
            if (item == null)
                return;

            bluetoothIdText.setText(item.getBluetoothID());
            addressText.setText(item.getDeviceAddress());
            // A signal of -67 reads "-67 dBm".
            rssiText.setText(item.getRssi() + " dBm");

            // Devices not matched to an object get no object row.
            if (item.getObjId() >= 0) {
                // Object id 0 counts as matched; id 12 with name "Van" reads "12 Van".
                objNameText.setText(item.getObjId() + " " + item.getObjName());
                objNameText.setVisibility(View.VISIBLE);
            } else {
                // Both clearing the text and hiding the view are needed because holders are
                // reused, so a row could otherwise keep an earlier device's object.
                objNameText.setText(null);
                objNameText.setVisibility(View.GONE);
            }
        }

        @Override
        protected String getTransitionKey(BluetoothObjData item) {
            // The device address is the key, so rows for the same device share one transition key.
            return item != null ? item.getDeviceAddress() : null;
        }

        @Override
        public View getPrimaryView() {
            return itemView;
        }

        @Override
        public View getTransitionView() {
            // No separate view takes part in a shared transition.
            return null;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected int getUndoMessageId() {
            return -1;
        }
    }
}
