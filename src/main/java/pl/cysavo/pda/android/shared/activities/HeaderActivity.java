/*
 * Builds a shared header screen: setupContent inflates one layout, fills title and subtitle from
 * abstract hooks, and adds a version line, a fixed label, an optional link-enabled description and
 * an optional extra view appended to the content container. It then adds a toolbar whose
 * navigation click calls onBackPressed. Subclasses supply only the text and optional views, while
 * the progress overlay comes from the header_progress view in the same layout.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.AppVersion;

import pl.cysavo.pda.android.shared.view.ProgressLayout;

public abstract class HeaderActivity extends ProgressActivity {
    public static void launchActivity(Activity activity, Class<? extends HeaderActivity> activityClass) {
        Intent launchIntent = new Intent(activity, activityClass);
        // Scene transition options exist only from API 21; older devices start the activity with
        // an empty options bundle, so no animation is requested.
        Bundle options = Build.VERSION.SDK_INT >= 21 ? ActivityOptions.makeSceneTransitionAnimation(activity).toBundle() : new Bundle();
        activity.startActivity(launchIntent, options);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_header);

        titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(getHeaderTitle());

        subtitleView = (TextView) findViewById(R.id.header_subtitle);
        subtitleView.setText(getHeaderSubtitle());

        infoView = (TextView) findViewById(R.id.header_version);
        infoView.setText(getString(R.string.version).toLowerCase() + " " + AppVersion.getVersionName(this));

        labelView = (TextView) findViewById(R.id.header_label);
        labelView.setText(getString(R.string.header_label));

        descriptionView = (TextView) findViewById(R.id.header_description);
        // getDescription is called twice here, so an override should return the same value on each
        // call; null hides the description view entirely.
        if (getDescription() == null) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            setDescription(getDescription());
        }

        contentContainer = (LinearLayout) findViewById(R.id.header_content);
        View extraContentView = getExtraContentView();
        if (extraContentView != null) {
            // The extra view is added as the last child of the content container.
            contentContainer.addView(extraContentView);
        }

        createDrawerToolbar(R.id.header_toolbar, R.string.header_screen_title, -1, null, getAccentColor(), true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return (ProgressLayout) findViewById(R.id.header_progress);
    }

    private TextView titleView;
    private TextView subtitleView;
    private TextView infoView;
    private TextView labelView;
    private TextView descriptionView;
    private LinearLayout contentContainer;

    protected abstract String getHeaderTitle();
    protected abstract String getHeaderSubtitle();

    protected Spanned getDescription() { return null; }
    protected View getExtraContentView() { return null; }

    /**
     * Can be called after setupContent to change the text; a non-null value shows the view and
     * makes its links clickable, while null clears the text but leaves the current visibility as
     * it was.
     */
    protected void setDescription(Spanned description) {
        descriptionView.setText(description);
        if (description != null) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
