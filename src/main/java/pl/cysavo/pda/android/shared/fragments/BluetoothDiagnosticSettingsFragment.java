/*
 * Adds a one-line key field to the dialog layout built by the superclass, prefilled from the
 * default shared preferences. getKeyText reads the live field while the view exists and the value
 * saved in onDestroyView afterwards, trimmed in both cases; nothing here writes the preference.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * Settings of the diagnostics terminal: the device encryption key as hex text. The field starts
 * with the key saved under "encryption_key_text"; the activity stores the confirmed value.
 */
public class BluetoothDiagnosticSettingsFragment extends AsyncDialogFragment {

    private EditText keyField;
    private String keyText;

    public static BluetoothDiagnosticSettingsFragment newInstance() {
        return new BluetoothDiagnosticSettingsFragment();
    }

    public String getKeyText() {
        // Before any view has existed this returns null.
        return keyField != null ? keyField.getText().toString().trim() : keyText;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.bluetooth_diagnostics_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);

        keyField = new EditText(inflater.getContext());
        // Plain text without keyboard suggestions.
        keyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        keyField.setHint(R.string.encryption_key_hint);
        // The preference, not keyText, seeds the field, so a recreated view starts again from the
        // stored key; empty when nothing is stored.
        keyField.setText(PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getString("encryption_key_text", ""));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 16 dp at the sides and half of that below the field.
        params.setMargins(padding, 0, padding, padding / 2);
        // Right above the button bar, the last child.
        root.addView(keyField, root.getChildCount() - 1, params);
        return root;
    }

    @Override
    public void onDestroyView() {
        if (keyField != null) {
            // Saves the trimmed text so getKeyText still answers once the field is gone.
            keyText = keyField.getText().toString().trim();
        }
        super.onDestroyView();
    }
}
