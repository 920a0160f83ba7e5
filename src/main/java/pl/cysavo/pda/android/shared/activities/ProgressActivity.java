/*
 * Shows a large centred spinner inside the subclass's ProgressLayout while any named action holds
 * it. Each action name is kept once; the spinner appears at once or after 500 ms, and goes only
 * when the last name is released. showProgress and hideProgress share one fixed default name, so
 * they pair with each other but not with named calls. The progress layout is also offered as a
 * shared element, and theme changes tint an existing spinner with the theme's accent colour.
 */
package pl.cysavo.pda.android.shared.activities;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import app.res.ColorIds;
import app.util.DelayedCalls;
import app.util.ResourceUtils;

import pl.cysavo.pda.android.shared.view.ProgressLayout;

public abstract class ProgressActivity extends BaseActivity {
    private static final String DEFAULT_PROGRESS_ACTION_NAME = "DEFAULT_PROGRESS_ACTION_NAME";
    protected ProgressBar progressBar;
    private ArrayList<String> progressActions = new ArrayList<>();

    public abstract ProgressLayout getProgressLayout();

    private void hideProgressView() {
        // instanceof is false for null, so the layout's start and stop are skipped when
        // getProgressLayout returns null.
        if (getProgressLayout() instanceof ProgressLayout) {
            getProgressLayout().stopProgress();
        }

        if (progressBar != null) {
            getProgressLayout().removeView(progressBar);
        }

        onProgressHidden();
    }

    private void showProgressView() {
        if (getProgressLayout() instanceof ProgressLayout) {
            getProgressLayout().startProgress();
        }

        // The bar is built on first show and reused; later calls only re-attach it.
        if (progressBar == null) {
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // 76 dp converted to pixels with rounding: at density 2.0, 76 * 2 + 0.5 = 152.5,
            // truncated to 152 px.
            int px = (int) (76 * metrics.density + 0.5f);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px, px, Gravity.CENTER);
            progressBar.setLayoutParams(params);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
            }
        }

        if (progressBar.getParent() == null) {
            getProgressLayout().addView(progressBar);
        }

        onProgressShown();
    }

    public void requestProgress(final String actionName, boolean delayed) {
        // A name already held is ignored, so two requests under one name need only one
        // hideLoading.
        if (progressActions.contains(actionName)) {
            return;
        }

        progressActions.add(actionName);

        if (delayed) {
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {
                    // After the delay the view is shown only if the name is still held and nothing
                    // shows it yet, so a request hidden within 500 ms never appears.
                    if (progressActions.contains(actionName) && !isProgressShowing()) {
                        showProgressView();
                    }
                }
            }, 500);
        } else {
            // The view is shown unless it is already showing, so a pending delayed request does
            // not hold it back.
            if (!isProgressShowing()) {
                showProgressView();
            }
        }
    }

    public boolean isProgressShowing() {
        // Showing means the bar exists and is attached to a parent.
        return this.progressBar != null && this.progressBar.getParent() != null;
    }

    public void showProgress() {
        showLoading(DEFAULT_PROGRESS_ACTION_NAME);
    }

    public void showLoading(String actionName) {
        requestProgress(actionName, false);
    }

    public void hideProgress() {
        hideLoading(DEFAULT_PROGRESS_ACTION_NAME);
    }

    public void hideLoading(String actionName) {
        // Removing a name that is not held changes nothing, but if the list is empty the view is
        // still hidden.
        progressActions.remove(actionName);

        if (progressActions.isEmpty()) {
            hideProgressView();
        }
    }

    protected void onProgressHidden() {

    }

    protected void onProgressShown() {

    }

    @Override
    protected void applyTheme(int themeId, boolean recreate, boolean delayed) {
        super.applyTheme(themeId, recreate, delayed);

        // Tinting happens only on API 21 and up and only for a bar that already exists, using the
        // accent colour read from the current theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (progressBar != null) {
                ColorStateList colorStateList = new ColorStateList(new int[][]{
                        new int[0]
                }, new int[]{
                        ResourceUtils.getThemeData(this, ColorIds.accentColorId)
                });

                progressBar.setIndeterminateTintList(colorStateList);
            }
        }
    }

    @Override
    protected List<Pair<View, String>> getSharedElements() {
        if (getProgressLayout() == null) {
            return null;
        }

        List<Pair<View, String>> sharedElements
                = new ArrayList<>();
        // Pairs the progress layout with a fixed transition name; BaseActivity.onCreate assigns it
        // after setupContent.
        sharedElements.add(new Pair<View, String>(getProgressLayout(), "PROGRESS_CONTAINER_SHARED_ELEMENT_TRANSITION_NAME"));

        return sharedElements;
    }
}
