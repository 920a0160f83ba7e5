/*
 * Renders a raw byte array in a monospace, scrollable text: the whole frame in hex, a blank line,
 * then one row per byte. sendBytes may come before or after onCreateView; the view is drawn once
 * both exist. The input map is only stored.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.cysavo.pda.android.shared.data.ObjInputMapData;
import pl.garbevio.m.comboclientmobile.tools.CryptoUtils;

/**
 * Data page of the diagnostics screen: the last data frame received from the device, one line per
 * byte with its index, hex value and bits.
 */
public class DataFragment extends Fragment {

    private byte[] data;
    private ObjInputMapData inputMap;
    private TextView dataText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        dataText = new TextView(inflater.getContext());
        dataText.setTypeface(android.graphics.Typeface.MONOSPACE);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        dataText.setPadding(padding, padding, padding, padding);
        scrollView.addView(dataText);
        updateView();
        return scrollView;
    }

    public void sendBytes(byte[] data) {
        this.data = data;
        updateView();
    }

    public void setInputMap(ObjInputMapData inputMap) {
        this.inputMap = inputMap;
    }

    private void updateView() {
        // Until both the view and a frame exist nothing is drawn, and any earlier text stays.
        if (dataText == null || data == null) {
            return;
        }
        StringBuilder text = new StringBuilder(CryptoUtils.toHex(data)).append("\n\n");
        for (int i = 0; i < data.length; i++) {
            // Setting bit 8 forces nine binary digits and dropping the first keeps eight with
            // leading zeros, e.g. 5 gives 100000101, then 00000101.
            String bits = Integer.toBinaryString((data[i] & 0xFF) | 0x100).substring(1);
            // Index right-aligned in three columns, then two hex digits and the bits, e.g. byte 5
            // at index 2 gives "  2  05  00000101".
            text.append(String.format("%3d  %02X  %s%n", i, data[i] & 0xFF, bits));
        }
        dataText.setText(text);
    }
}
