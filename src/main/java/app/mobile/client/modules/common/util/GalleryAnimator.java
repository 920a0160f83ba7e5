package app.mobile.client.modules.common.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows a view from nothing to a given size and shrinks it back. A collapsed view has width and
 * height 0, so a positive layout width tells that it is expanded.
 */
public class GalleryAnimator {

    private static final long DURATION = 300L;

    public static void expand(View view, int width, int height) {
        view.setVisibility(View.VISIBLE);
        animateSize(view, width, height);
    }

    public static void collapse(View view) {
        animateSize(view, 0, 0);
    }

    private static void animateSize(final View view, final int width, final int height) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int startWidth = Math.max(params.width, 0);
        final int startHeight = Math.max(params.height, 0);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                params.width = startWidth + Math.round((width - startWidth) * fraction);
                params.height = startHeight + Math.round((height - startHeight) * fraction);
                view.setLayoutParams(params);
            }
        });
        // The end size is set at once too, so a check made before the animation ends already
        // sees the new state.
        params.width = width == 0 ? 0 : Math.max(startWidth, 1);
        params.height = height == 0 ? 0 : Math.max(startHeight, 1);
        view.setLayoutParams(params);
        animator.start();
    }
}
