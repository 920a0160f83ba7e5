/*
 * Builds a full-screen PopupWindow from a layout and wires its behaviour, but leaves showing it to
 * the caller, which receives the window and its root view. When the activity is a BaseActivity the
 * window is registered with it on creation and unregistered on dismissal, before the optional
 * dismiss listener runs. A tap on the root can close it, and the given button reports the root
 * view to the click listener and then dismisses.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.res.StyleIds;
import pl.cysavo.pda.android.shared.activities.BaseActivity;

public class PopupHelper {
	public static Pair<PopupWindow, View> showPopup(final Activity activity, int popupLayoutId, int buttonId, boolean canCloseOnTouch, final boolean ignoreTouch, final ClickListener clickListener, final DismissListener dismissListener) {
		final LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the root's layout parameters are not applied; the window size is set
		// below instead.
		final View popupView = inflater.inflate(popupLayoutId, null);

		final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// When ignoreTouch is set the window takes no focus and outside touches do not dismiss it.
		popup.setFocusable(!ignoreTouch);
		popup.setOutsideTouchable(!ignoreTouch);
		popup.setAnimationStyle(StyleIds.styleId);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (activity instanceof BaseActivity) {
					((BaseActivity)activity).setPopupWindow(null);
				}
				if (dismissListener != null) dismissListener.onDismissed();
			}
		});

		if (canCloseOnTouch) {
			popupView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					popup.dismiss();
				}
			});
		}
		// A missing id, or a view that is neither kind of button, leaves no click handler.
		View buttonView = popupView.findViewById(buttonId);
		if (buttonView instanceof FloatingActionButton) {
			FloatingActionButton button = (FloatingActionButton) buttonView;
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						// The listener runs while the popup is still showing; dismissal and the
						// dismiss listener follow.
						if (clickListener != null) clickListener.onClicked(popupView);
						popup.dismiss();
					}
				});
			}
		} else if (buttonView instanceof Button) {
			Button button = (Button) buttonView;
			if (button != null) {
				button.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						if (clickListener != null) clickListener.onClicked(popupView);
						popup.dismiss();
					}
				});
			}
		}
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).setPopupWindow(popup);
		}
		return new Pair<>(popup, popupView);
	}

	public interface DismissListener { void onDismissed(); }
	public interface ClickListener {
		void onClicked(View popupView);
	}
}
