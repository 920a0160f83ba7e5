/*
 * Extends the superclass dialog layout with an optional message and one EditText, both set up from
 * setters called before the view is built. The typed text lives in the field while the view exists
 * and is copied to inputText when it is destroyed; getInputText reads whichever is current, and
 * onCreateView seeds a new field from that saved text.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog asking for one line of text, with an optional message above the field. The typed text is
 * read with getInputText (or getSelectedValue) once the dialog is confirmed.
 */
public class ObjPickerFragment extends AsyncDialogFragment {

    private String title;
    private String message;
    private String hint;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private String inputText;
    private EditText inputField;

    public static ObjPickerFragment newInstance() {
        return new ObjPickerFragment();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * The variation alone (e.g. an email address) is combined with the text class.
     */
    public void setInputType(int inputType) {
        // TYPE_MASK_CLASS isolates the class bits; when they are zero the text class is added,
        // e.g. a lone variation 0x20 becomes 0x21, while a value already carrying a class is kept
        // as given.
        this.inputType = (inputType & InputType.TYPE_MASK_CLASS) == 0 ? InputType.TYPE_CLASS_TEXT | inputType : inputType;
    }

    public void setListener(ChoiceListener listener) {
        setChoiceListener(listener);
    }

    public String getInputText() {
        return inputField != null ? inputField.getText().toString() : inputText;
    }

    public String getSelectedValue() {
        return getInputText();
    }

    @Override
    protected String getTitle() {
        // Null when setTitle was never called.
        return title;
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        // The message and the field go right above the button bar, the last child.
        int index = root.getChildCount() - 1;
        // An empty or null message adds no view.
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(inflater.getContext());
            messageView.setPadding(padding, 0, padding, padding / 2);
            messageView.setText(message);
            // Advancing the index puts the field after the message, both still before the buttons.
            root.addView(messageView, index++);
        }
        inputField = new EditText(inflater.getContext());
        inputField.setInputType(inputType);
        inputField.setHint(hint);
        // Restores text saved by onDestroyView when the view is recreated; null on first creation.
        inputField.setText(inputText);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, padding / 2);
        root.addView(inputField, index, params);
        return root;
    }

    @Override
    public void onDestroyView() {
        if (inputField != null) {
            // Kept so getInputText still returns the typed text after the view is gone.
            inputText = inputField.getText().toString();
        }
        super.onDestroyView();
    }
}
