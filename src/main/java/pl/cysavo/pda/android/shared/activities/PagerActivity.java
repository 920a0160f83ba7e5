/*
 * Runs a paged onboarding screen: setupContent builds the layout, wires the next, back, help and
 * skip buttons to the pager, and a page-change listener refreshes header colours, texts and
 * buttons for each newly selected page. Subclasses supply the adapter and per-page arrays that are
 * indexed by page position, so each non-null array needs an entry for every page the adapter has.
 * Finishing or skipping calls onOnboardingFinished, hands the theme id read in setupContent back
 * to ThemeManager and finishes the activity; back hands over the same id.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ActivityUtils;
import app.util.ThemeManager;

import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public abstract class PagerActivity extends BaseActivity {
    private LinearLayout bottomBar;
    private LinearLayout headerContainer;
    private Button nextButton;
    private Button backButton;
    private Button helpButton;
    private ViewPager pager;
    /**
     * -1 until setupContent reads it; only a positive id is passed back to ThemeManager on exit.
     */
    private int previousThemeId = -1;
    private ViewGroup indicatorContainer;
    private TextView titleView, subtitleView, descriptionView;

    protected abstract PagerAdapter createAdapter();

    protected abstract String[] getTitles();

    protected abstract String getSubtitle();

    protected abstract String[] getDescriptions();

    protected abstract String[] getHelpLabels();

    protected abstract String[] getHelpUrls();

    protected abstract int[] getThemeColors();

    protected abstract int[] getStatusBarColors();

    protected abstract void onOnboardingFinished();

    protected boolean isFooterVisible() {
        return false;
    }

    protected boolean isSkipButtonVisible() {
        return true;
    }

    public static void launch(Activity owner, Class<? extends PagerActivity> activityClass) {
        Intent intent = new Intent(owner, activityClass);
        owner.startActivity(intent);
    }

    protected boolean isIndicatorVisible() {
        return true;
    }

    /**
     * The header colour is always applied; the status bar colour only on API 21 and up.
     */
    private void applyColors(int headerBgColor, int statusBarBgColor) {
        headerContainer.setBackgroundColor(headerBgColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarBgColor);
        }
    }

    private void finishOnboarding() {
        onOnboardingFinished();

        if (previousThemeId > 0) {
            ThemeManager.setTheme(previousThemeId);
        }

        ActivityUtils.finishActivity(this);
    }

    /**
     * Tints back and next with the page's theme colour when colours are given, hides back on the
     * first page, and labels next "finish" on the last page: with 4 pages, position 3 shows finish
     * and positions 0 to 2 show next.
     */
    private void updateButtons(int pagerPosition) {
        if (getThemeColors() != null) {
            int color = getThemeColors()[pagerPosition];
            backButton.setBackgroundTintList(new ColorStateList(new int[][]{
                            new int[0]},
                    new int[]{
                            color
                    }));
            nextButton.setTextColor(color);
        }

        backButton.setVisibility(pagerPosition > 0 ? View.VISIBLE : View.GONE);
        nextButton.setText(pagerPosition == pager.getAdapter().getCount() - 1
                ? (R.string.finish)
                : (R.string.next)
        );
    }

    /**
     * A null title or description array clears that text; the subtitle is the same on every page.
     */
    private void updatePageTexts(int pagerPosition) {
        titleView.setText(getTitles() != null ? getTitles()[pagerPosition] : null);
        subtitleView.setText(getSubtitle());
        descriptionView.setText(getDescriptions() != null
                ? getDescriptions()[pagerPosition]
                : null);
    }

    /**
     * Help is hidden when there are no labels or the page's label is empty; on click its URL is
     * read from getHelpUrls at the current position.
     */
    protected void updateHelpButton(int position) {
        if (getHelpLabels() == null
                || TextUtils.isEmpty(getHelpLabels()[position])) {
            helpButton.setVisibility(View.GONE);
        } else {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setText(getHelpLabels()[position]);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.pagerActivity);

        // Read once here; finishOnboarding and onBackPressed hand it back to ThemeManager.
        previousThemeId = ThemeManager.getTheme();

        headerContainer = findViewById(R.id.headerContainer);

        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setVisibility(isFooterVisible()
                ? View.VISIBLE
                : View.GONE
        );

        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page next finishes the onboarding instead of advancing.
                if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                    finishOnboarding();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is hidden on page 0, so from this button the position is only lowered from
                // 1 or more.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        helpButton = findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launchWithOptions(PagerActivity.this,
                        getHelpUrls()[pager.getCurrentItem()],
                        helpButton.getText().toString(),
                        null,
                        null,
                        false,
                        false
                );
            }
        });

        indicatorContainer =
                findViewById(R.id.indicatorContainer);
        indicatorContainer.setVisibility(isIndicatorVisible()
                ? View.VISIBLE
                : View.GONE);

        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        descriptionView = findViewById(R.id.description);

        Button skipButton = findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });
        skipButton.setVisibility(isSkipButtonVisible()
                ? View.VISIBLE
                : View.GONE);

        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When theme colours are given, getStatusBarColors must also be non-null with an
                // entry at the same index.
                if (getThemeColors() != null) {
                    int color = getThemeColors()[position];
                    applyColors(color, getStatusBarColors()[position]);
                }

                updatePageTexts(position);
                updateButtons(position);
                updateHelpButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        PagerAdapter adapter = createAdapter();
        pager.setAdapter(adapter);

        CirclePageIndicator indicator = findViewById(R.id.pageIndicator);
        indicator.setViewPager(pager);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        // The left margin grows by 4 dp per pair of pages: 5 pages give 5 / 2 = 2 by integer
        // division, so 8 dp.
        params.setMargins((int) DisplayUtils.dpToPx((adapter.getCount() / 2) * 4, this), 0, 0, 0);
        indicator.setLayoutParams(params);

        // Page 0's colours, texts and buttons are set here directly, the same updates
        // onPageSelected makes for later pages.
        if (getThemeColors() != null) {
            applyColors(getThemeColors()[0], getStatusBarColors()[0]);
        }

        updatePageTexts(0);
        updateHelpButton(0);
        updateButtons(0);
    }

    @Override
    public void onBackPressed() {
        // Back hands the stored theme to ThemeManager like finishOnboarding, but does not call
        // onOnboardingFinished.
        if (previousThemeId > 0) {
            ThemeManager.setTheme(previousThemeId);
        }

        super.onBackPressed();
    }
}
