/*
 * Hosts the survey SDK's feedback fragment for the collector hash passed to start, and reports the
 * outcome through the activity result. A failure with code 4, 6, 8 or 9 counts as cancelled and
 * returns RESULT_CANCELED with an error toast. Any other failure, and every success, returns
 * RESULT_OK. On success an optional settings-label dialog appears first, and both of its buttons
 * lead to the same thanks toast and finish.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import org.json.JSONObject;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.util.ActivityUtils;
import app.util.DialogUtils;

import pl.cysavo.pda.android.shared.activities.BaseActivity;

public class SurveyActivity extends BaseActivity implements com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragmentListener
{
    /**
     * Read from the launch intent and used both to build the fragment and to tag each survey log
     * call.
     */
    private String collectorHash;
    private Toast successToast;
    private Toast errorToast;

    public static void start(Activity activity, String collectorHash, int requestCode)
    {
        Intent launchIntent = new Intent(activity, SurveyActivity.class);
        launchIntent.putExtra("collectorHash", collectorHash);
        activity.startActivityForResult(launchIntent, requestCode);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.activitySurvey);
        createToolbar(R.id.toolbar, getString(R.string.surveyTitle), null,
                getAccentColor(), false, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ActivityUtils.finishActivity(SurveyActivity.this);
                    }
                });
        collectorHash = getIntent().getStringExtra("collectorHash");
        // Logged on every setupContent call, including after recreation.
        logSurveyStarted(collectorHash);
        // The fragment manager restores the fragment after recreation, so adding it only on first
        // creation avoids a duplicate.
        if(savedInstanceState == null)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.surveyContainer,
                    com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment.newInstance(collectorHash),
                    com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment.TAG);
            transaction.commit();
        }
        // Both toasts are built once here; the error toast uses the application context and the
        // success toast this activity.
        errorToast = Toast.makeText(getApplicationContext(), getString(R.string.surveyErrorText), Toast.LENGTH_LONG);
        successToast = Toast.makeText(this, getString(R.string.surveySuccessText), Toast.LENGTH_LONG);
    }

    @Override
    public void onFetchRespondentFailure(com.surveymonkey.surveymonkeyandroidsdk.utils.SMError error)
    {
        Log.d("SM-ERROR", error.getDescription());
        logger.error("Error when sending a survey: " + error.getDescription());
        // Once the activity is already finishing, no toast is shown and no result is set.
        if(!isFinishing())
        {
            if(error.errorCode == 4 ||
                    error.errorCode == 6 ||
                    error.errorCode == 8 ||
                    error.errorCode == 9)
            {
                logSurveyCancelled(collectorHash);
                errorToast.show();
                setResult(Activity.RESULT_CANCELED);
            }
            else
            {
                logSurveyFinished(collectorHash);
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onFetchRespondentSuccess(JSONObject result)
    {
        logSurveyFinished(collectorHash);
        if(!isFinishing())
        {
            // A non-null settings label is shown in a dialog first, and either button ends the
            // same way.
            if(SelneRiaApplication.getInstance().getSettingsLabel() != null)
            {
                DialogUtils.showTitledDialogWithButton(this, SelneRiaApplication.getInstance().getSettingsLabel(),
                        getString(R.string.positiveLabel), getString(R.string.negativeLabel), new DialogUtils.DialogListener()
                        {
                            @Override
                            public void onPositive()
                            {
                                showThanksAndFinish();
                            }

                            @Override
                            public void onNegative()
                            {
                                showThanksAndFinish();
                            }
                        });
            }
            else
            {
                showThanksAndFinish();
            }
        }
    }

    /**
     * Shared end of every successful path: thanks toast, log entry, RESULT_OK, then finish.
     */
    private void showThanksAndFinish()
    {
        successToast.show();
        logger.info("Survey successfully sent");
        setResult(Activity.RESULT_OK);
        finish();
    }
}
