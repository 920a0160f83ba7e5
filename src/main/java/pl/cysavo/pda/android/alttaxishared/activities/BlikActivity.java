/*
 * Collects a six-character BLIK authorization code and submits it with a deposit request. start
 * passes a MakeDepositParams through the intent, and setupContent reads it and wires the input,
 * paste and confirm controls. Confirm is enabled only while the input holds exactly six
 * characters. On click, the code is written into the params and sent through
 * SelneRiaEngine.makeDeposit. On success, the params and the response go back to the caller with
 * RESULT_OK. onResume shows the paste button only when the clipboard holds plain text of length
 * six.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;
import app.selneria.engine.SelneRiaEngine;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.params.MakeDepositParams;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class BlikActivity extends BaseSelneRiaActivity
{
    private EditText codeInput;
    private Button pasteButton;
    private Button confirmButton;
    /**
     * Obtained in setupContent and used by both the onResume check and the paste handler.
     */
    private ClipboardManager clipboardManager = null;
    /**
     * Request read from the extra. The confirm handler writes the entered code into this same
     * object before submitting, and the result intent returns it.
     */
    private MakeDepositParams depositParams;

    public static void start(Activity context, int requestCode, MakeDepositParams depositParams)
    {
        Intent intent = new Intent(context, BlikActivity.class);
        intent.putExtra("MAKE_DEPOSIT_PARAMS", depositParams);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected FrameLayout getOverlayContainer()
    {
        return null;
    }

    @Override
    protected boolean isLocationRequired()
    {
        return false;
    }

    @Override
    protected boolean usesObjData()
    {
        return false;
    }

    /**
     * Nothing to do here, because the screen needs only the params from the intent.
     */
    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean isFromBackup)
    {

    }

    @Override
    protected BaseController createTripManager()
    {
        return null;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);

        // The clipboard and params are fetched before the layout, so the listeners and onResume
        // can use them.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        this.depositParams = (MakeDepositParams)getIntent().getSerializableExtra("MAKE_DEPOSIT_PARAMS");

        setContentView(R.layout.activity_blik);

        createToolbar(R.id.toolbar, getString(R.string.blik_title), null,
                getBackgroundColor(), true, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        supportFinishAfterTransition();
                    }
                });

        codeInput = findViewById(R.id.blik_code_input);
        codeInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            // confirmButton is assigned further down, and this watcher relies on running only for
            // text changes after that assignment. Length is the only check: "123456" enables
            // confirm, while "12345" or "1234567" disables it.
            @Override
            public void afterTextChanged(Editable s)
            {
                confirmButton.setEnabled(s.toString().length() == 6);
            }
        });

        pasteButton = findViewById(R.id.blik_paste_button);
        pasteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies the first clip item's text into the input, and the watcher above then
                // updates the confirm state.
                ClipData.Item clipboardItem = clipboardManager.getPrimaryClip().getItemAt(0);
                if(clipboardItem.getText() != null)
                    codeInput.setText(clipboardItem.getText());
            }
        });

        confirmButton = findViewById(R.id.blik_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                depositParams.BlikAuthorizationCode = codeInput.getText().toString();
                submitDeposit(depositParams);
            }
        });
    }

    @Override
    public ProgressLayout getProgressLayout()
    {
        return findViewById(R.id.blik_progress);
    }

    /**
     * Progress is shown before the request and hidden in onFinished. An error only shows a
     * message, so the screen stays open and the user can enter a new code.
     */
    private void submitDeposit(MakeDepositParams depositParams)
    {
        showProgress();
        SelneRiaEngine.makeDeposit(depositParams, new RequestEngine.Callback<MakeDepositResponse>()
        {
            @Override
            public void onError(int ec)
            {
                showMessage(ec);
            }

            @Override
            public void onFinished()
            {
                hideProgress();
            }

            @Override
            public void onSuccess(MakeDepositResponse o)
            {
                Intent result = new Intent();
                // This is the same object that was passed to submitDeposit, now carrying the code.
                result.putExtra("MAKE_DEPOSIT_PARAMS", BlikActivity.this.depositParams);
                result.putExtra("MAKE_DEPOSIT_RESPONSE", o);
                setResult(RESULT_OK, result);
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Checked on every resume because the clipboard can change while the screen is away. The
     * button is visible only if there is a primary clip, its description includes plain text, and
     * the first item's text has length 6; every other case hides it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (!clipboardManager.hasPrimaryClip())
            pasteButton.setVisibility(View.GONE);
        else if (!clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
            pasteButton.setVisibility(View.GONE);
        else if(clipboardManager.getPrimaryClip().getItemAt(0).getText() != null
                && clipboardManager.getPrimaryClip().getItemAt(0).getText().length() == 6)
            pasteButton.setVisibility(View.VISIBLE);
        else
            pasteButton.setVisibility(View.GONE);
    }
}
