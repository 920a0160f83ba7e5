/*
 * Shows a summary for one object over a history date range. launchSummary puts the object data and
 * the two bounds into extras, and setupContent reads the bounds back and inflates the layout.
 * loadData then builds a toolbar with the object name and formatted range and asks AppContext for
 * the summary row. On success that row is handed to the details fragment; on error it is reported
 * with a toast.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.dashboard.viewmodel.AppContext;
import app.util.DateUtils;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.SummaryDetailsFragment;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

public class SummaryActivity extends ObjDataActivity {

    /**
     * The history bounds travel as extras and are read back in setupContent, so both must be
     * serializable and of type org.joda.time.DateTime.
     */
    public static void launchSummary(Activity activity, ClientObjDataExtended objData, org.joda.time.DateTime startHistory, org.joda.time.DateTime stopHistory) {
        Intent intent = new Intent(activity, SummaryActivity.class);
        intent.putExtra("OBJ_DATA_KEY", objData);
        intent.putExtra("START_HISTORY_BUNDLE_KEY", startHistory);
        intent.putExtra("STOP_HISTORY_BUNDLE_KEY", stopHistory);
        if (Build.VERSION.SDK_INT >= 21) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    private org.joda.time.DateTime startHistory;
    private org.joda.time.DateTime stopHistory;

    private void loadSummaryData() {
        // The progress shown here is hidden only in onFinished, so the callback has to report
        // completion for the overlay to go away.
        showProgress();
        AppContext.getInstance().loadSummary(objData.ObjId, startHistory, stopHistory, new AppContext.SummaryCallback(){

            @Override
            public void onSuccess(SummaryRow summaryRow) {
                showSummaryRow(summaryRow);
            }

            @Override
            public void onError(int code, Exception exception) {
                Toast.makeText(SummaryActivity.this, getString(R.string.summary_load_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                hideProgress();
            }
        });
    }

    @Override
    protected void loadData(boolean showProgressDialog) {
        // Runs the parent's loading first; objData and both history bounds must be non-null by
        // this point, since they are dereferenced here without checks.
        super.loadData(showProgressDialog);

        createToolbar(R.id.summary_header, objData.ObjName, DateUtils.formatDateRange(startHistory.toDate(), stopHistory.toDate()), getAccentColor(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadSummaryData();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // The parent setup runs before the extras are read; the casts expect the DateTime values
        // stored by launchSummary, and a missing extra leaves the field null.
        super.setupContent(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        startHistory = (org.joda.time.DateTime) bundle.getSerializable("START_HISTORY_BUNDLE_KEY");
        stopHistory = (org.joda.time.DateTime) bundle.getSerializable("STOP_HISTORY_BUNDLE_KEY");

        setContentView(R.layout.activity_summary);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(R.id.summary_progress);
    }

    /**
     * Looks the fragment up in the support manager on each call; the cast throws if
     * summary_details holds another fragment type.
     */
    public void showSummaryRow(SummaryRow summaryRow) {
        ((SummaryDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.summary_details)).setSummaryRow(summaryRow);
    }
}
