/*
 * Shows the user's driving-style summary: score, star rating, driving time, distance, start date
 * and earnings. setupContent binds the views; then onSelneRiaDataReady requests the summary from
 * SelneRiaEngine. It either fills the views through showSummary or, when no distance has been
 * driven, shows a dialog that closes the screen. The progress overlay stays up from the request
 * until its onFinished callback, whichever way the request ends.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.selneria.engine.SelneRiaEngine;
import app.controller.BaseController;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientDrivingStyleSummary;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class DrivingStyleActivity extends BaseSelneRiaActivity
{
    private ViewGroup summaryContainer;
    private TextView scoreText;
    private RatingBar ratingBar;
    private TextView drivingTimeText;
    private TextView distanceText;
    private TextView dateText;
    private TextView earningsText;
    private TextView hiddenFieldText;

    public static void start(Activity activity)
    {
        Intent intent = new Intent(activity, DrivingStyleActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected boolean usesObjData()
    {
        return false;
    }

    @Override
    protected boolean isLocationRequired()
    {
        return false;
    }

    /**
     * This screen creates no controller.
     */
    @Override
    protected BaseController createTripManager()
    {
        return null;
    }

    @Override
    protected FrameLayout getOverlayContainer()
    {
        return null;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);
        setContentView(R.layout.activityDrivingStyle);

        String title = getString(R.string.drivingStyleTitle);
        createToolbar(R.id.toolbar, title, null, getAccentColor(), true, null, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                supportFinishAfterTransition();
            }
        });

        summaryContainer = findViewById(R.id.summaryContainer);
        scoreText = findViewById(R.id.scoreText);
        ratingBar = findViewById(R.id.ratingBar);
        drivingTimeText = findViewById(R.id.drivingTimeText);
        distanceText = findViewById(R.id.distanceText);
        earningsText = findViewById(R.id.earningsText);
        dateText = findViewById(R.id.dateText);
        hiddenFieldText = findViewById(R.id.hiddenFieldText);
    }

    /**
     * The layout is looked up on each call instead of being cached in a field.
     */
    @Override
    public ProgressLayout getProgressLayout()
    {
        return findViewById(R.id.progressLayout);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData extendedData, boolean selneRiaEnabled)
    {
        showProgress();
        SelneRiaEngine.getDrivingStyleSummary(new RequestCallback<ClientDrivingStyleSummary>()
        {
            @Override
            public void onSuccess(ClientDrivingStyleSummary data)
            {
                // A total distance of zero counts as no driving data: instead of a summary of
                // zeros the user sees a dialog, its positive button closes the activity, and the
                // negative choice does nothing.
                if(data.TotalUserDistance == 0)
                {
                    DialogUtils.showTitledDialog(DrivingStyleActivity.this, R.string.noDrivingDataTitle,
                            R.string.noDrivingDataMessage, R.string.noDrivingDataButton, new DialogUtils.DialogListener()
                            {
                                @Override
                                public void onPositive()
                                {
                                    DrivingStyleActivity.this.supportFinishAfterTransition();
                                }

                                @Override
                                public void onNegative() {}
                            });
                }
                else
                    showSummary(data);
            }

            @Override
            public void onError(int messageResId)
            {
                // Errors only show a message; the summary views keep their layout defaults.
                showMessage(messageResId);
            }

            @Override
            public void onFinished()
            {
                hideProgress();
            }
        });
    }

    /**
     * The note is shown twice, as text with one decimal place and as the rating bar value cast to
     * float. Time and distance are printed as raw numbers followed by their unit strings, for
     * example a distance of 120 becomes "120 " plus the distance unit.
     */
    private void showSummary(ClientDrivingStyleSummary summary)
    {
        scoreText.setText(PriceFormatter.oneDecimalZeroFormat.format(summary.getNote()));
        ratingBar.setRating((float)summary.getNote());
        drivingTimeText.setText(summary.TotalUserDrivingTime + " " + getString(R.string.drivingTimeUnit));
        distanceText.setText(summary.TotalUserDistance + " " + getString(R.string.distanceUnit));

        // Without a start date the date line is hidden instead of showing empty text.
        if(summary.DateFrom != null)
            dateText.setText(getString(R.string.dateFromFormat, DateUtils.formatIsoDate(summary.DateFrom)));
        else
            dateText.setVisibility(View.GONE);

        earningsText.setText(PriceFormatter.formatPrice(summary.TotalGainedAmount));

        // This field is filled with question-mark placeholders but kept hidden.
        hiddenFieldText.setVisibility(View.GONE);
        hiddenFieldText.setText(getString(R.string.summaryDetailsFormat, "?", "?"));

        // When TotalGainedAmount is zero or negative the whole summary container is hidden, even
        // though its texts were set above.
        summaryContainer.setVisibility(summary.TotalGainedAmount > 0 ? View.VISIBLE : View.GONE);
    }
}
