// Stand-in for target-tooltip (it.sephiroth.android.library.tooltip.Tooltip): a text bubble shown next to an
// anchor view in the activity's window. It closes after the close-policy time or on a touch inside/outside
// it as the policy says, and reports shown, hidden, closed (with fromUser/containsTouch) or failed.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {
    private Tooltip() {
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public interface TooltipView {
        void show();

        void hide();

        void setText(CharSequence text);

        boolean isShown();
    }

    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder(8, 400);

        final int radius;
        final long duration;

        public AnimationBuilder(int radius, long duration) {
            this.radius = radius;
            this.duration = duration;
        }
    }

    public static final class ClosePolicy {
        boolean insideClose;
        boolean insideConsume;
        boolean outsideClose;
        boolean outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            this.insideClose = close;
            this.insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            this.outsideClose = close;
            this.outsideConsume = consume;
            return this;
        }
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        CharSequence text;
        Callback callback;
        boolean arrow = true;
        boolean overlay = true;
        int styleId;
        AnimationBuilder floatingAnimation;
        boolean built;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.showDuration = milliseconds;
            return this;
        }

        public Builder text(Resources res, int resId) {
            this.text = res.getString(resId);
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            this.floatingAnimation = animation;
            return this;
        }

        public Builder build() {
            built = true;
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        if (!builder.built) {
            throw new IllegalStateException("Builder not closed - call build() first");
        }
        return new TooltipViewImpl(context, builder);
    }

    private static final class TooltipViewImpl extends FrameLayout implements TooltipView {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Builder builder;
        private final TextView textView;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                close(false, false);
            }
        };

        TooltipViewImpl(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
            bubble.setCornerRadius(pad);
            textView.setBackground(bubble);
            textView.setText(builder.text);
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private static Activity activityOf(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) return (Activity) context;
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        @Override
        public void show() {
            if (getParent() != null) return;
            Activity activity = activityOf(getContext());
            View anchor = builder.anchor;
            if (activity == null || activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) {
                if (builder.callback != null) builder.callback.onTooltipFailed(this);
                return;
            }
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            place(anchor);
            if (builder.callback != null) builder.callback.onTooltipShown(this);
            if (builder.showDuration > 0) handler.postDelayed(timeout, builder.showDuration);
        }

        private void place(View anchor) {
            int[] anchorPos = new int[2];
            anchor.getLocationInWindow(anchorPos);
            textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int w = textView.getMeasuredWidth();
            int h = textView.getMeasuredHeight();
            int x = anchorPos[0] + anchor.getWidth() / 2 - w / 2;
            int y;
            switch (builder.gravity) {
                case TOP:
                    y = anchorPos[1] - h;
                    break;
                case LEFT:
                    x = anchorPos[0] - w;
                    y = anchorPos[1] + anchor.getHeight() / 2 - h / 2;
                    break;
                case RIGHT:
                    x = anchorPos[0] + anchor.getWidth();
                    y = anchorPos[1] + anchor.getHeight() / 2 - h / 2;
                    break;
                case CENTER:
                    y = anchorPos[1] + anchor.getHeight() / 2 - h / 2;
                    break;
                default:
                    y = anchorPos[1] + anchor.getHeight();
                    break;
            }
            textView.setTranslationX(Math.max(0, x));
            textView.setTranslationY(Math.max(0, y));
        }

        @Override
        public void hide() {
            close(false, false);
        }

        private void close(boolean fromUser, boolean containsTouch) {
            handler.removeCallbacks(timeout);
            if (getParent() == null) return;
            ((ViewGroup) getParent()).removeView(this);
            if (builder.callback != null) {
                builder.callback.onTooltipClose(this, fromUser, containsTouch);
                builder.callback.onTooltipHidden(this);
            }
        }

        @Override
        public void setText(CharSequence text) {
            textView.setText(text);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
            Rect bounds = new Rect();
            textView.getHitRect(bounds);
            boolean inside = bounds.contains((int) event.getX(), (int) event.getY());
            ClosePolicy policy = builder.closePolicy;
            if (inside ? policy.insideClose : policy.outsideClose) {
                close(true, inside);
            }
            return inside ? policy.insideConsume : policy.outsideConsume;
        }
    }
}
