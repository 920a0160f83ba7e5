/*
 * Connects the email prompt shown by ActivateCodeCallback back to BaseController.activateCode. On
 * confirm it resends the same code with the typed address and the original outer callback;
 * cancelling or dismissing the prompt sends nothing further.
 */
package app.controller;

import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.cysavo.pda.android.shared.fragments.ObjPickerFragment;

class ActivateCodeDialogListener implements AsyncDialogFragment.ChoiceListener {

    final ActivateCodeCallback activateCodeCallback;

    ActivateCodeDialogListener(ActivateCodeCallback activateCodeCallback) {
        this.activateCodeCallback = activateCodeCallback;
    }

    @Override
    public void onConfirmed(AsyncDialogFragment dialogFragment) {
        activateCodeCallback.controller.activateCode(activateCodeCallback.code, ((ObjPickerFragment) dialogFragment).getInputText(), activateCodeCallback.callback);
    }

    @Override
    public void onCancelled(AsyncDialogFragment dialogFragment) {

    }

    @Override
    public void onDismissed(AsyncDialogFragment dialogFragment) {

    }
}
