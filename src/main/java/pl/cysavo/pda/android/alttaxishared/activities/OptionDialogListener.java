/*
 * Confirmation listener for toggling an option on the selected object. On confirm it shows a
 * loading indicator and asks the engine to set the option to the opposite of the current enabled
 * flag, using the picker's selected value. ToggleResultCallback handles the reply.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.cysavo.pda.android.shared.fragments.ObjPickerFragment;

class OptionDialogListener implements AsyncDialogFragment.ChoiceListener {
    final MainActivity mainActivity;
    final boolean enabled;
    final ObjPickerFragment picker;

    OptionDialogListener(MainActivity activity, boolean isEnabled, ObjPickerFragment objPicker) {
        mainActivity = activity;
        enabled = isEnabled;
        picker = objPicker;
    }

    @Override
    public void onCancelled(AsyncDialogFragment d) {
    }

    @Override
    public void onConfirmed(AsyncDialogFragment d) {
        // This key must match the one ToggleResultCallback.onFinished passes to hideLoading.
        mainActivity.showLoading("set_obj_option_action_name");
        SelneRiaEngine.setObjOptionData(mainActivity.selectedObj.ObjId, !enabled, picker.getSelectedValue(), new ToggleResultCallback(this));
    }

    @Override
    public void onDismissed(AsyncDialogFragment d) {
    }
}
