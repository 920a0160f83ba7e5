/*
 * Collects a phone number and an optional message and sends them as one contact request. start
 * passes the object under OBJ_DATA_KEY and waits for a result. sendRequest checks the phone,
 * builds the comment text, shows progress and calls SelneRiaEngine.sendContactRequest. Its
 * callback shows a toast and finishes with RESULT_OK on success, shows the error code on failure
 * and hides progress when finished. objData comes from the base class and may be null, so each use
 * has a fallback.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.history.tasks.RequestEngine;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;

import pl.cysavo.pda.android.alttaxishared.data.ContactRequestResponse;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

/**
 * Asks the operator to contact the user about buying the object. The user's phone number and
 * message go with the object's name and group as a contact request; on success the screen closes
 * with RESULT_OK.
 */
public class ContactPleaseActivity extends BaseSelneRiaActivity {

    private EditText phoneInput;
    private EditText messageInput;

    /**
     * The caller gets the outcome in onActivityResult under requestCode; only a sent request sets
     * RESULT_OK.
     */
    public static void start(Activity activity, int requestCode, ClientObjDataExtended objData) {
        Intent intent = new Intent(activity, ContactPleaseActivity.class);
        intent.putExtra("OBJ_DATA_KEY", objData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activity_contact_please);
        createToolbar(R.id.toolBar, getString(R.string.contact_please_title), objData != null ? objData.ObjName : null,
                getAccentColor(), true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        supportFinishAfterTransition();
                    }
                });

        ((TextView) findViewById(R.id.contactPleaseInfoText)).setText(R.string.contact_please_info);
        phoneInput = findViewById(R.id.contactPleasePhoneInput);
        messageInput = findViewById(R.id.contactPleaseMessageInput);

        Button sendButton = findViewById(R.id.contactPleaseSendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    /**
     * A blank or whitespace-only phone marks the field with an error and sends nothing. The
     * comment joins the object name (when known), the phone and the trimmed message with newlines:
     * name "A", phone "123" and an empty message give "A\n123\n".
     */
    private void sendRequest() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phoneInput.setError(getString(R.string.contact_please_phone_required));
            return;
        }

        String comment = (objData != null ? objData.ObjName + "\n" : "") + phone + "\n" + messageInput.getText().toString().trim();

        showProgress();
        SelneRiaEngine.sendContactRequest(0, null, null, comment, objData != null ? objData.GroupId : null,
                new RequestEngine.Callback<ContactRequestResponse>() {
                    @Override
                    public void onSuccess(ContactRequestResponse response) {
                        // The reply can arrive after the user has left; then no toast is shown and
                        // no result is set.
                        if (isFinishing()) return;
                        Toast.makeText(ContactPleaseActivity.this, R.string.contact_please_sent, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        ErrorCodeHelper.showError(ContactPleaseActivity.this, errorCode);
                    }

                    @Override
                    public void onFinished() {
                        // Progress shown before the request is hidden here, not in onSuccess or
                        // onError.
                        hideProgress();
                    }
                });
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.selneriaProgressLayout);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean fromCache) {
    }

    /**
     * This screen needs no trip manager, overlay, object data or location, and these overrides
     * tell the base class so.
     */
    @Override
    protected BaseController createTripManager() {
        return null;
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }
}
