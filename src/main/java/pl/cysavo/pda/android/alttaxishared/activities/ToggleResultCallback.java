/*
 * Reports the result of the option toggle started by OptionDialogListener. Success shows a toast
 * whose text follows the listener's enabled flag, and an error shows its message. onFinished
 * clears the loading key and refreshes the app context.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.widget.Toast;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;

class ToggleResultCallback implements RequestEngine.Callback<Boolean> {
    final OptionDialogListener outer;

    ToggleResultCallback(OptionDialogListener listener) {
        outer = listener;
    }

    @Override
    public void onError(int i) {
        outer.mainActivity.showMessage(i);
    }

    @Override
    public void onFinished() {
        outer.mainActivity.hideLoading("set_obj_option_action_name");
        AppContext.getInstance().refresh();
    }

    @Override
    public void onSuccess(Boolean result) {
        Toast.makeText(outer.mainActivity,
                outer.mainActivity.getString(outer.enabled ? R.string.objOptionEnabled : R.string.objOptionDisabled), Toast.LENGTH_SHORT).show();
    }
}
