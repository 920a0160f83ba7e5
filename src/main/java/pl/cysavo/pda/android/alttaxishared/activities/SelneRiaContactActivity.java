/*
 * Replaces the contact screen's send-log dialog with a text-pair dialog prefilled with the user's
 * email and phone number. On confirm, it logs the third text as the reason and shows progress. It
 * then uploads the merged application log with the first text as the address and the reason in the
 * subject. A toast reports success, and a failure is shown through the error-code helper.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.widget.Toast;

import java.io.File;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.history.tasks.RequestEngine;
import pl.cysavo.pda.android.alttaxishared.fragments.TextPairFragment;
import pl.cysavo.pda.android.shared.activities.ContactActivity;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;

public class SelneRiaContactActivity extends ContactActivity{

    @Override
    protected void showSendLogDialog(String description, String email, String cellNumber){

        TextPairFragment sendLog = TextPairFragment.newInstance();
        sendLog.setFirstText(email);
        sendLog.setSecondText(cellNumber);

        sendLog.setChoiceListener(new AsyncDialogFragment.ChoiceListener() {
            @Override
            public void onCancelled(AsyncDialogFragment fragment) {

            }

            @Override
            public void onConfirmed(AsyncDialogFragment fragment) {
                // The callback receives the dialog itself; it is cast back to read the texts the
                // user has edited.
                TextPairFragment sendLog = (TextPairFragment)fragment;

                logger.info("Powód wysłania loga: " + sendLog.getThirdText());

                // Progress is hidden in onFinished, so it clears whether the upload succeeds or
                // fails.
                showProgress();
                SelneRiaEngine.sendLogFile(sendLog.getFirstText(), new File(getLogFilePath()), true,
                        "Kontakt - " + sendLog.getThirdText(), new RequestEngine.Callback<Void>() {
                            @Override
                            public void onFinished() {
                                hideProgress();
                            }

                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(SelneRiaContactActivity.this, R.string.logSent, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(int errorCode) {
                                ErrorCodeHelper.showError(SelneRiaContactActivity.this, errorCode);
                            }
                        });
            }

            @Override
            public void onDismissed(AsyncDialogFragment fragment) {

            }
        });
        sendLog.show(getSupportFragmentManager(), "SendLogFragment");
    }

    @Override
    protected String getLogFilePath() {
        // Points the upload at the application's merged log rather than the base class's path.
        return SelneRiaApplication.getInstance().getMergedLogPath();
    }
}
