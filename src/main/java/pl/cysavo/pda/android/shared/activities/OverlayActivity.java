/*
 * Shows one overlay view across a container, pinned to the top, or to the bottom on large screens,
 * while at least one caller holds a tag on it. requestOverlay records the tag and, after 500 ms,
 * shows the view if any tag is still held; releaseOverlay drops a tag and removes the view once
 * none are left. The view is inflated on first show and reused after that.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DelayedCalls;

import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public abstract class OverlayActivity extends CarControlActivity {
    protected View overlayView;

    /**
     * Distinct tags now holding the overlay; a repeated request for a held tag is ignored, so one
     * release frees it.
     */
    private ArrayList<String> overlayTags = new ArrayList<>();

    protected abstract FrameLayout getOverlayContainer();

    public void requestOverlay(final String tag) {
        if (overlayTags.contains(tag)) {
            return;
        }

        overlayTags.add(tag);

        DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
            @Override
            public void delayedMethodToCall() {
                // Checks for any held tag, not only this one, so a request released within 500 ms
                // still shows the overlay if another tag remains.
                if (overlayTags.size() > 0) {
                    showOverlayView();
                }
            }
        }, 500);
    }

    protected void removeOverlayView() {
        if (overlayView != null) {
            if (getOverlayContainer() != null) {
                getOverlayContainer().removeView(overlayView);
            }
        }
    }

    protected void showOverlayView() {
        if (overlayView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            overlayView = inflater.inflate(R.layout.overlay, null);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = DisplayUtils.isLargeScreen(this) ? Gravity.BOTTOM : Gravity.TOP;
            overlayView.setLayoutParams(layoutParams);
        }

        // Adding only when the view has no parent keeps a second show from attaching it twice.
        if (overlayView.getParent() == null) {
            if (getOverlayContainer() != null) {
                getOverlayContainer().addView(overlayView);
            }
        }
    }

    public void releaseOverlay(String tag) {
        overlayTags.remove(tag);

        if (overlayTags.isEmpty()) {
            removeOverlayView();
        }
    }
}
