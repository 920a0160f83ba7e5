/*
 * Base for the app's screens: the final onCreate runs a fixed chain of hooks that subclasses fill
 * in, applying the stored theme, window transitions, analytics loggers, content and shared-element
 * names in that order. Toolbar setup stores the drawer layout and toggle in fields that
 * animateDrawerLock and the drawer callbacks read later, so a drawer toolbar has to be set up
 * before locking is animated. Survey events go to each logger created in onCreate, and the paused
 * flag follows the pause/resume cycle. Smaller helpers cover toasts, theme changes, a popup that
 * can hold back the back key, and picking light or dark drawables.
 */
package pl.cysavo.pda.android.shared.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;
import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import app.util.ActivityUtils;
import app.util.DelayedCalls;
import app.util.TaskExecutor;
import app.util.ThemeManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created per instance from getClass(), so log lines carry the concrete subclass name rather
     * than BaseActivity.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected FirebaseAnalytics analytics;
    /**
     * True from onPause until the next onResume; false before the first pause.
     */
    protected boolean paused = false;
    /**
     * Stays null unless the Facebook SDK was already initialized when onCreate ran, so each use
     * must check for null.
     */
    protected com.facebook.appevents.AppEventsLogger facebookLogger = null;
    /**
     * One Toast kept for the activity's life and reused by showToast, so repeated calls do not
     * build new toasts.
     */
    private Toast toast = null;
    /**
     * While non-null, onKeyDown can swallow the back key if the launching intent asks for it; only
     * setPopupWindow(null) clears it.
     */
    protected PopupWindow popupWindow = null;

    public BaseActivity() {
        // The instance is created for its side effects only and is not kept.
        new TaskExecutor<>(300);
    }

    /**
     * Opens a screen for one device of an object; BleTerminalActivity reads these extras back.
     */
    public static void openActivity(Activity activity, Class<? extends BaseActivity> activityClass, String subtitle,
                                    String deviceAddress, int objId, String objName) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("SUBTITLE_KEY", subtitle);
        intent.putExtra("DEVICE_ADDRESS_KEY", deviceAddress);
        // The object id travels as an int extra, so a reader must use getIntExtra with its own
        // default.
        intent.putExtra("OBJ_ID_KEY", objId);
        intent.putExtra("OBJ_NAME_KEY", objName);
        activity.startActivity(intent);
    }

    /**
     * Runs first in onCreate, before the stored theme is set and before super.onCreate, so
     * overrides cannot rely on the window or content existing yet.
     */
    protected void preCreate(Bundle savedInstanceState) {

    }

    /**
     * Sends the event with a single survey_id extra to each logger that exists; analytics is null
     * until onCreate has run, so earlier calls send nothing to Firebase.
     */
    private void logSurveyEvent(String eventName, String surveyId) {
        Bundle extras = new Bundle();
        extras.putString("survey_id", surveyId);

        if (analytics != null) {
            analytics.logEvent(eventName, extras);
        }

        if (facebookLogger != null) {
            facebookLogger.logEvent(eventName, extras);
        }
    }

    protected void logSurveyStarted(String surveyId) {
        logSurveyEvent("survey_started", surveyId);
    }

    protected void logSurveyCancelled(String surveyId) {
        logSurveyEvent("survey_cancelled", surveyId);
    }

    protected void logSurveyFinished(String surveyId) {
        logSurveyEvent("survey_finished", surveyId);
    }

    protected void resetApp() {
        ActivityUtils.finishActivity(this);
    }

    /**
     * Checked right after super.onCreate; returning false finishes the activity before
     * transitions, loggers and setupContent run.
     */
    protected boolean canStart() {
        return true;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * Logs the text at warning level on every call, but shows it only when the kept toast is not
     * on screen, so calls made while it is visible are dropped, not queued.
     */
    protected void showToast(int stringId) {
        Log.w("Toast", getString(stringId));

        // The first call builds the toast with this text; later calls only swap its text.
        if (toast == null) {
            toast = Toast.makeText(this, stringId, Toast.LENGTH_LONG);
        }

        if (!toast.getView().isShown()) {
            toast.setText(stringId);
            toast.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, by returning true, only when the intent flag is set and a popup is
        // stored; any other key, or back with no popup, goes to the default handling.
        if (getIntent().getBooleanExtra("DO_NOT_DISMISS_POPUP_ON_BACK_BUTTON_REQUEST_KEY", false)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getPopupWindow() != null) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the lock mode at once, then animates the toggle icon: locking runs offset 0 to 1 over
     * 600 ms and fires onDrawerOpened on the final frame, unlocking runs 1 to 0 over 300 ms and
     * fires onDrawerClosed. Does nothing until setupToolbar has stored both drawer fields.
     */
    protected void animateDrawerLock(final boolean lock) {
        if (drawerToggle == null || drawerLayout == null) {
            return;
        }

        if (lock) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(lock ? 0.0f : 1.0f, lock ? 1.0f : 0.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // Feeds the animated value to the toggle as a slide offset, so the icon morphs as
                // if the drawer moved, without this code opening the drawer.
                drawerToggle.onDrawerSlide(drawerLayout, value);

                // The exact comparison holds because the final frame yields the end value: the
                // decelerate curve maps fraction 1 to 1, giving 0 + 1 * 1 = 1 when locking and 1 +
                // 1 * (0 - 1) = 0 when unlocking.
                if (lock && value == 1) {
                    onDrawerOpened();
                }

                if (!lock && value == 0) {
                    onDrawerClosed();
                }
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(lock ? 600 : 300);
        valueAnimator.start();
    }

    /**
     * Sets the theme on this activity first, then passes it to ThemeManager.applyTheme when
     * recreate is true, or to ThemeManager.setTheme otherwise.
     */
    private void applyThemeInternal(int themeId, boolean recreate) {
        this.setTheme(themeId);

        if (recreate) {
            ThemeManager.applyTheme(this, themeId);
        } else {
            ThemeManager.setTheme(themeId);
        }
    }

    /**
     * With delayed set, the call is handed to DelayedCalls with a delay of 0 instead of running
     * inline.
     */
    protected void applyTheme(final int themeId, final boolean recreate, boolean delayed) {
        if (delayed) {
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {
                    applyThemeInternal(themeId, recreate);
                }
            }, 0);
        } else {
            applyThemeInternal(themeId, recreate);
        }
    }

    /**
     * Finds a public no-argument getThemeResId on the runtime class by reflection and returns its
     * result; if there is no such method, or it throws, returns null or returns a non-Integer, the
     * exception is printed and -1 is returned.
     */
    protected int resolveThemeResId() {
        int resourceId = -1;

        try {
            Method m = getClass().getMethod("getThemeResId");
            m.setAccessible(true);
            resourceId = (int) m.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resourceId;
    }

    /**
     * Each of these four returns null below API 21; onCreate only installs them on API 21 and up.
     */
    protected Transition createEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new Slide(Gravity.LEFT);
        }

        return null;
    }

    protected Transition createExitTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new Slide(Gravity.RIGHT);
        }

        return null;
    }

    /**
     * Shared-element enter and exit both inflate the same sharedElement transition resource.
     */
    protected Transition createSharedEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return TransitionInflater.from(this).inflateTransition(R.transition.sharedElement);
        }

        return null;
    }

    protected Transition createSharedExitTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return TransitionInflater.from(this).inflateTransition(R.transition.sharedElement);
        }

        return null;
    }

    /**
     * Returns a drawable resource id, not a colour: the light variant when toolbarTextColor
     * resolves to pure white, the dark one for any other value.
     */
    public int getAccentColor() {
        return getResources().getColor(R.color.toolbarTextColor) == Color.WHITE
                ? R.drawable.accentLight
                : R.drawable.accentDark;
    }

    /**
     * Navigation (back) icon of screens with a plain toolbar: the accent drawable.
     */
    public int getToolbarNavigationIcon() {
        return getAccentColor();
    }

    /**
     * Same rule as getAccentColor: a white toolbarTextColor picks the light background drawable,
     * anything else the dark one.
     */
    public int getBackgroundColor() {
        return getResources().getColor(R.color.toolbarTextColor) == Color.WHITE
                ? R.drawable.backgroundLight
                : R.drawable.backgroundDark;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Final, so every subclass gets this order: preCreate, stored theme, canStart, transitions,
     * loggers, setupContent, shared-element names, onContentReady.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        preCreate(savedInstanceState);

        // Only a positive stored id is applied, and it is set before super.onCreate so the window
        // is built with it.
        if (ThemeManager.getTheme() > 0) {
            setTheme(ThemeManager.getTheme());
        }

        super.onCreate(savedInstanceState);

        if (!canStart()) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(createEnterTransition());
            getWindow().setExitTransition(createExitTransition());
            getWindow().setSharedElementEnterTransition(createSharedEnterTransition());
            getWindow().setSharedElementExitTransition(createSharedExitTransition());
        }

        analytics = FirebaseAnalytics.getInstance(this);

        // The Facebook logger is created only if that SDK was initialized earlier; otherwise
        // facebookLogger stays null.
        if (com.facebook.FacebookSdk.isInitialized()) {
            facebookLogger = com.facebook.appevents.AppEventsLogger.newLogger(this);
        }

        setupContent(savedInstanceState);

        // Names are assigned after setupContent so getSharedElements can return views that
        // setupContent created.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (getSharedElements() != null) {
                for (Pair<View, String> viewStringPair : getSharedElements()) {
                    viewStringPair.first.setTransitionName(viewStringPair.second);
                }
            }
        }

        onContentReady(savedInstanceState);
    }

    protected void onDrawerOpened() {

    }

    protected void onDrawerClosed() {

    }

    /**
     * Must set the content view; it runs after canStart passes and before shared-element names are
     * assigned.
     */
    protected abstract void setupContent(Bundle savedInstanceState);

    protected void onContentReady(Bundle savedInstanceState) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger.info("onResume: " + getClass().getName());

        paused = false;
    }

    protected List<Pair<View, String>> getSharedElements() {
        return null;
    }

    /**
     * Title and subtitle ids of 0 or less mean none and give null text; for example subtitleId 0
     * leaves the toolbar without a subtitle.
     */
    protected Toolbar createDrawerToolbar(int toolbarId, int titleId, int subtitleId,
                                          DrawerLayout drawerLayout, int navigationIcon, boolean homeButtonEnabled,
                                          Toolbar.OnMenuItemClickListener onMenuItemClickListener, View.OnClickListener onNavigationClickListener) {
        String title = titleId > 0 ? getString(titleId) : null;
        String subtitle = subtitleId > 0 ? getString(subtitleId) : null;

        return setupToolbar(toolbarId, title, subtitle, navigationIcon, homeButtonEnabled, drawerLayout,
                onMenuItemClickListener, onNavigationClickListener);
    }

    protected Toolbar createToolbar(int toolbarId, String title, String subtitle,
                                    final int navigationIcon, final boolean homeButtonEnabled,
                                    final Toolbar.OnMenuItemClickListener onMenuItemClickListener,
                                    final View.OnClickListener onNavigationClickListener) {
        return setupToolbar(toolbarId, title, subtitle, navigationIcon, homeButtonEnabled, null,
                onMenuItemClickListener, onNavigationClickListener);
    }

    /**
     * Needs a Toolbar with toolbarId in the current content, so it must run after setContentView.
     * Passing a drawer builds the toggle and routes the drawer's events both to it and to this
     * class's onDrawerOpened and onDrawerClosed hooks.
     */
    protected Toolbar setupToolbar(int toolbarId, String title, String subtitle,
                                   final int navigationIcon, final boolean homeButtonEnabled, final DrawerLayout drawerLayout,
                                   final Toolbar.OnMenuItemClickListener onMenuItemClickListener,
                                   final View.OnClickListener onNavigationClickListener) {
        Toolbar toolbar = findViewById(toolbarId);
        toolbar.setSubtitleTextColor(ColorUtils.getColor(this, R.color.toolbarTextColor));
        toolbar.setSubtitle(subtitle);
        setSupportActionBar(toolbar);

        // Stored even when null, which makes animateDrawerLock return early for screens without a
        // drawer.
        this.drawerLayout = drawerLayout;

        if (drawerLayout != null) {
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    toolbar, R.string.drawerOpen, R.string.drawerClose);
            // setDrawerListener replaces any earlier listener, so this one forwards each event to
            // the toggle itself.
            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    drawerToggle.onDrawerOpened(drawerView);
                    BaseActivity.this.onDrawerOpened();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    drawerToggle.onDrawerClosed(drawerView);
                    BaseActivity.this.onDrawerClosed();
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    drawerToggle.onDrawerStateChanged(newState);
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    drawerToggle.onDrawerSlide(drawerView, slideOffset);
                }
            });
        }

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        if (homeButtonEnabled) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // syncState runs after the action bar is set up so the toggle draws its icon for the
        // drawer's current state.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }

        // An explicit icon id above 0 wins; with none and no drawer the icon is cleared, while
        // with a drawer the toggle's icon is kept.
        if (navigationIcon > 0) {
            toolbar.setNavigationIcon(navigationIcon);
        } else if (drawerLayout == null) {
            toolbar.setNavigationIcon(null);
        }

        toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);

        return toolbar;
    }
}
