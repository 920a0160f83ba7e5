/*
 * Handles the server's reply to an activation code request started by BaseController.activateCode.
 * It hides that request's loading indicator, then shows a success screen, an email prompt or a
 * failure dialog, depending on the returned status. Each outcome is also passed on to an optional
 * outer callback. When the email prompt is confirmed, ActivateCodeDialogListener reads the code,
 * controller and outer callback from this object's fields and sends the request again.
 */
package app.controller;

import android.text.InputType;

import pl.cysavo.pda.android.alttaxishared.activities.InfoActivity;
import pl.cysavo.pda.android.alttaxishared.data.ActivateCodeResponse;
import pl.cysavo.pda.android.alttaxishared.data.FutureReservationActivateCodeResponse;

import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DialogUtils;

import pl.cysavo.pda.android.shared.fragments.ObjPickerFragment;

class ActivateCodeCallback implements RequestEngine.Callback<FutureReservationActivateCodeResponse> {

    final String code;
    final BaseController controller;
    /**
     * Optional outer callback; it may be null, so each forward is guarded. It is passed unchanged
     * into the retry, so the caller also hears about the later attempt.
     */
    final RequestEngine.Callback callback;

    ActivateCodeCallback(BaseController controller, RequestEngine.Callback callback, String code) {
        this.controller = controller;
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void onError(int error) {
        controller.handleError(error);
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onFinished() {
        controller.getView().hideLoading("base_controller_activate_code_action_name");
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public void onSuccess(FutureReservationActivateCodeResponse response) {
        // Once the activity is finishing, no UI is shown and the outer onSuccess is skipped too,
        // while onFinished still runs.
        if (controller.getActivity().isFinishing()) return;
        if (response.Status == ActivateCodeResponse.Statuses.CompletedSuccessfully.getValue())
            InfoActivity.start(controller.getActivity(), 10001, controller.getActivity().getString(R.string.activate_code_success_title), R.drawable.activate_code_success_image, R.drawable.activate_code_success_background, R.string.activate_code_success_text, response);
        else if (response.Status == ActivateCodeResponse.Statuses.ErrorDifferentEmail.getValue()) {
            ObjPickerFragment picker = ObjPickerFragment.newInstance();
            picker.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            picker.setTitle(controller.getActivity().getString(R.string.activate_code_email_title));
            picker.setHint(controller.getActivity().getString(R.string.activate_code_email_hint));
            picker.setChoiceListener(new ActivateCodeDialogListener(this));
            picker.showNow(controller.getActivity().getSupportFragmentManager(), "EditTextFragment");
        } else {
            DialogUtils.showTitledDialog(controller.getActivity(), R.string.activate_code_failed_message, R.string.activate_code_failed_title, R.string.ok, null);
        }
        if (callback != null) {
            callback.onSuccess(response);
        }
    }
}
