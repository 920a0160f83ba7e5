/*
 * Passes touch handling to ScrollView only while scrolling is enabled; programmatic scrolls such
 * as scrollTo are not affected.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose touch scrolling can be switched off; scrolling from code still works.
 */
public class LockableScrollView extends ScrollView {

    /**
     * Starts enabled, so the view acts as a plain ScrollView until setScrollingEnabled(false).
     */
    private boolean scrollable = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollable = enabled;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, the gesture is reported as not handled, so it is neither scrolled nor
        // consumed.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false when locked also stops the view from taking a drag away from its
        // children, so they still get their touches.
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
