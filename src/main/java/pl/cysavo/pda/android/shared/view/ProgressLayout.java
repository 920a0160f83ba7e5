package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Container that ProgressActivity puts its spinner into. While progress is shown the children
 * get no touches, so nothing can be pressed twice during a pending action.
 */
public class ProgressLayout extends FrameLayout {
    private boolean inProgress = false;

    public ProgressLayout(Context context) {
        super(context);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startProgress() {
        inProgress = true;
    }

    public void stopProgress() {
        inProgress = false;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return inProgress || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return inProgress || super.onTouchEvent(event);
    }
}
