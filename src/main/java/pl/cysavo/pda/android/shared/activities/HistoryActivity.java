/*
 * Shows the trip history of one object over a time range and fills the details fragment with the
 * summary row returned for it. start packs the object, both times, the selection, the start page
 * and seven view flags into the intent. setupContent reads the two times back and inflates the
 * layout. loadData depends on those times being set: it builds the toolbar, then requests the
 * summary through AppContext. Progress is shown before the request and hidden in the callback's
 * onFinished.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.joda.time.DateTime;

import java.io.Serializable;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.dashboard.viewmodel.AppContext;
import app.util.DateUtils;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.SummaryDetailsFragment;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.SummaryRow;

/**
 * Trip history of one object between two times: the toolbar names the object and the range, and
 * the details fragment shows the summary row (distance, time, fuel) the server computes for it.
 */
public class HistoryActivity extends ObjDataActivity {

    /**
     * Both ends of the range stay null when the intent lacks them. loadData then only builds the
     * toolbar and loads no summary.
     */
    private DateTime startHistory;
    private DateTime stopHistory;

    /**
     * The view options are kept with the intent as HISTORY_OPTIONS_KEY, in the caller's order:
     * alarms, events, details, fuel, speed, joined tracks, summary.
     */
    public static void start(Activity activity, ClientObjDataExtended objData, DateTime startHistory, DateTime stopHistory,
                             Serializable selectedItem, long selectedTrackId, int startPage,
                             boolean showAlarms, boolean showEvents, boolean showDetails, boolean showFuel,
                             boolean showSpeed, boolean joinTracks, boolean showSummary) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("OBJ_DATA_KEY", objData);
        intent.putExtra("START_HISTORY_BUNDLE_KEY", startHistory);
        intent.putExtra("STOP_HISTORY_BUNDLE_KEY", stopHistory);
        intent.putExtra("SELECTED_ITEM_KEY", selectedItem);
        intent.putExtra("SELECTED_TRACK_ID_KEY", selectedTrackId);
        intent.putExtra("START_PAGE_KEY", startPage);
        // Only the array reaches the intent, so a reader finds each flag by position in the order
        // written here, e.g. index 6 for showSummary.
        intent.putExtra("HISTORY_OPTIONS_KEY", new boolean[]{showAlarms, showEvents, showDetails, showFuel, showSpeed, joinTracks, showSummary});
        activity.startActivity(intent);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // getSerializableExtra gives null for a missing key. The cast fails only if another type
        // was stored under the key.
        startHistory = (DateTime) getIntent().getSerializableExtra("START_HISTORY_BUNDLE_KEY");
        stopHistory = (DateTime) getIntent().getSerializableExtra("STOP_HISTORY_BUNDLE_KEY");

        setContentView(R.layout.activity_history);
    }

    @Override
    protected void loadData(boolean showProgressDialog) {
        super.loadData(showProgressDialog);

        // The title falls back to null without objData. The range subtitle is formatted only when
        // both times exist, and the navigation click leaves the screen through onBackPressed.
        createToolbar(R.id.history_header, objData != null ? objData.ObjName : null,
                startHistory != null && stopHistory != null ? DateUtils.formatDateRange(startHistory.toDate(), stopHistory.toDate()) : null,
                getAccentColor(), true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        if (objData == null || startHistory == null || stopHistory == null) {
            return;
        }

        showProgress();
        AppContext.getInstance().loadSummary(objData.ObjId, startHistory, stopHistory, new AppContext.SummaryCallback() {
            // The fragment under history_details is cast to SummaryDetailsFragment, so the layout
            // must hold that type under that id.
            @Override
            public void onSuccess(SummaryRow summaryRow) {
                ((SummaryDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.history_details)).setSummaryRow(summaryRow);
            }

            @Override
            public void onError(int code, Exception exception) {
                Toast.makeText(HistoryActivity.this, getString(R.string.summary_load_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
                // Hides the progress shown before loadSummary was called.
                hideProgress();
            }
        });
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(R.id.history_progress);
    }
}
