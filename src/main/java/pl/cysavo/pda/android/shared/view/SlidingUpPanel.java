/*
 * A bottom panel that the user drags between a collapsed position near the bottom of its parent
 * and an expanded position set by setTopMargin, by animating its own top margin, and that scrolls
 * its first child once expanded. It expects CoordinatorLayout layout params and a ViewGroup
 * parent. Touch events pass through onInterceptTouchEvent, which claims a gesture once it moves
 * past the touch slop, and then onTouchEvent, which moves the margin or scrolls the content and on
 * release flings or snaps through animatePanel. Content flings run on an OverScroller that
 * computeScroll steps each frame, and the collapsed flag changes only when a panel animation
 * finishes.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class SlidingUpPanel extends LinearLayout {
  public interface PanelSlideListener {
    void onPanelDrag();
    void onPanelCollapsed();
    void onPanelExpanded();
  }

  private int touchSlop;
  private int minFlingVelocity;
  private int maxFlingVelocity;
  private OverScroller scroller;
  private VelocityTracker velocityTracker;
  private float lastTouchX;
  private float lastTouchY;
  private boolean dragging = false;
  private PanelSlideListener panelSlideListener;
  /**
   * Stays -1 until setCollapsedHeight runs, so setting any other height starts an animation.
   */
  private int collapsedHeight = -1;
  private boolean enabled = true;
  private boolean collapsed = false;
  private final PanelAnimationListener collapseAnimationListener = new PanelAnimationListener(true);
  private final PanelAnimationListener expandAnimationListener = new PanelAnimationListener(false);
  /**
   * Non-null while a margin animation runs; PanelAnimationListener updates the collapsed flag only
   * while it is still set.
   */
  private Animation panelAnimation = null;
  private Animation scrollAnimation = null;
  /**
   * Margin of the fully expanded panel; the collapsed margin is the parent height minus
   * collapsedHeight.
   */
  private int topMargin;

  /**
   * Shared by all panels and used for both the margin and the scroll animation.
   */
  private final static Interpolator interpolator = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();

  public SlidingUpPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * Animates the top margin from its current value to the collapsed or expanded target over
   * duration milliseconds, while scrolling the content back to the top.
   */
  private void animatePanel(final boolean collapse, final long duration) {
    // Stops any running animation first so two animations never write the margin at once.
    cancelAnimation();

    Log.i("Animation", "animate start - isCollapsed: " + isCollapsed());
    // Example: parent height 1000 and collapsedHeight 200 give a collapsed target of 800;
    // expanding targets topMargin.
    final int requiredMargin = collapse ? getMaxHeight() - collapsedHeight : topMargin;

    // A negative target, such as parent height 150 with collapsedHeight 200, returns without
    // moving the panel.
    if (requiredMargin < 0) {
      return;
    }

    final int startMargin = ((CoordinatorLayout.LayoutParams) getLayoutParams()).topMargin;

    Log.i("Animation", "start margin: " + startMargin);
    Log.i("Animation", "required margin: " + requiredMargin);

    panelAnimation = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) getLayoutParams();
        // Linear in the interpolated time: going from 800 to 100, at 0.5 the margin is 800 +
        // (int)(-350) = 450.
        lp.topMargin = startMargin + ((int) ((requiredMargin - startMargin) * (interpolatedTime)));
        setLayoutParams(lp);
      }
    };

    panelAnimation.setAnimationListener(collapse ? collapseAnimationListener : expandAnimationListener);
    panelAnimation.setInterpolator(interpolator);
    panelAnimation.setDuration(duration);

    Log.i("Animation", "Starting animation");
    // false lets each child animation keep its own interpolator.
    AnimationSet animations = new AnimationSet(false);
    animations.addAnimation(panelAnimation);

    // Captured once, so the scroll shrinks in proportion: 300 becomes 150 at 0.5 and 0 at the end.
    final int scrollY = getScrollY();
    if (scrollY != 0) {
      scrollAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
          scrollTo(0, (int) (scrollY * (1 - interpolatedTime)));
        }
      };
      scrollAnimation.setInterpolator(interpolator);
      scrollAnimation.setDuration(duration);
      animations.addAnimation(scrollAnimation);
    }

    startAnimation(animations);
  }

  /**
   * Cancels the margin animation and any scroll animation started with it, then clears both
   * references, which onAnimationEnd checks before changing the collapsed flag.
   */
  private void cancelAnimation() {
    if (panelAnimation != null) {
      Log.i("Animation", "Cancelling animation " + panelAnimation);
      panelAnimation.cancel();
      if (scrollAnimation != null) {
        scrollAnimation.cancel();
      }
      panelAnimation = null;
      scrollAnimation = null;
    }
  }

  /**
   * Keeps value within 0 to childSize minus containerSize, and returns 0 when the child fits or
   * value is negative; for example, container 500, child 800 and value 400 give 300.
   */
  private int clampScroll(int value, int containerSize, int childSize) {
    if (containerSize < childSize && value >= 0) {
      if (containerSize + value > childSize) {
        value = childSize - containerSize;
      }
    } else {
      value = 0;
    }
    return value;
  }

  @Override
  public void computeScroll() {
    // True while a fling started by fling() is still moving.
    if (scroller.computeScrollOffset()) {
      int oldX = getScrollX();
      int oldY = getScrollY();
      int x = scroller.getCurrX();
      int y = scroller.getCurrY();

      if (getChildCount() > 0) {
        View child = getChildAt(0);
        x = clampScroll(x, getWidth() - getPaddingRight() - getPaddingLeft(), child.getWidth());
        y = clampScroll(y, getHeight() - getPaddingBottom() - getPaddingTop(), child.getHeight());
        if (x != oldX || y != oldY) {
          scrollTo(x, y);
        }
      }
      // Requests another frame so computeScroll keeps running until the scroller finishes.
      postInvalidate();
    }
  }

  public int getCollapsedHeight() {
    return collapsedHeight;
  }
  
  public int getTopMargin() {
    return topMargin;
  }

  private int getMaxHeight() {
    return ((ViewGroup) getParent()).getHeight();
  }

  private void init(Context context) {
    scroller = new OverScroller(context);
    // Obtained once and reused for every gesture through clear().
    velocityTracker = VelocityTracker.obtain();
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
  }

  public void expand() {
    if (!isCollapsed()) {
      animatePanel(true, 400);
    }
  }

  /**
   * Starts a content fling from the current scroll position, bounded at the child's bottom and
   * right edges; computeScroll applies it frame by frame.
   */
  public void fling(int velocityX, int velocityY) {
    if (getChildCount() > 0) {
      int height = getHeight() - getPaddingBottom() - getPaddingTop();
      int width = getWidth() - getPaddingLeft() - getPaddingRight();
      int bottom = getChildAt(0).getHeight();
      int right = getChildAt(0).getWidth();

      // Math.max keeps the upper bound at 0 when the child fits, so nothing scrolls.
      scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, Math.max(0, right - width), 0, Math.max(0, bottom - height));
      invalidate();
    }
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  public boolean isExpanded() {
    return !isCollapsed();
  }

  /**
   * Measures the child with an unspecified height so it can be taller than the panel, which makes
   * the content scrolling possible.
   */
  @Override
  protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    final int parentWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    final int parentHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    child.measure(parentWidthMeasureSpec, parentHeightSpec);
  }

  /**
   * Same as measureChild for children with margins: the height is unspecified, so tall content
   * keeps its full height.
   */
  @Override
  protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
    final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
    final int parentWidthSpec = MeasureSpec
        .makeMeasureSpec(lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
    final int parentHeightSpec = MeasureSpec
        .makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);
    child.measure(parentWidthMeasureSpec, parentHeightSpec);
  }

  /**
   * Claims the gesture for onTouchEvent once the finger moves more than the touch slop on either
   * axis; until then children receive the events.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (!enabled) {
      return super.onInterceptTouchEvent(ev);
    }

    final int action = ev.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        // A new touch stops a running content fling and, further down, any panel animation, so the
        // finger takes over.
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }
        velocityTracker.clear();
        velocityTracker.addMovement(ev);

        // Starting point for the slop check here and for the deltas in onTouchEvent.
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();

        cancelAnimation();
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        final float x = ev.getX();
        final int yDiff = (int) Math.abs(ev.getY() - lastTouchY);
        final int xDiff = (int) Math.abs(x - lastTouchX);

        // Returning true sends the rest of the gesture to onTouchEvent.
        if (yDiff > touchSlop || xDiff > touchSlop) {
          dragging = true;
          velocityTracker.addMovement(ev);
          return true;
        }
        break;
      }
      
      case MotionEvent.ACTION_CANCEL: {
        dragging = false;
        velocityTracker.clear();
        break;
      }
      
      case MotionEvent.ACTION_UP: {
        dragging = false;
        velocityTracker.clear();
        break;
      }
    }

    return super.onInterceptTouchEvent(ev);
  }

  /**
   * Moves the panel or scrolls its content while the finger moves, and on release either flings
   * the content or snaps the panel.
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (!enabled) {
      return super.onTouchEvent(ev);
    }

    // Every event feeds the tracker, so the release velocity reflects the whole gesture.
    velocityTracker.addMovement(ev);

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // Consuming the down event makes the later events of the gesture arrive here.
        return true;
      }
  
      case MotionEvent.ACTION_UP: {
        dragging = false;
        final MarginLayoutParams lp = (CoordinatorLayout.LayoutParams) getLayoutParams();
  
        // Velocity in pixels per second, capped at the maximum fling velocity.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        final int velocityX = (int) velocityTracker.getXVelocity();
        final int velocityY = (int) velocityTracker.getYVelocity();
  
        if (lp.topMargin == topMargin) {
          // drawer is expanded
          final int absX = Math.abs(velocityX);
          final int absY = Math.abs(velocityY);
  
          // The velocity is negated because scroll offsets grow opposite to the finger's
          // direction.
          if (absX > minFlingVelocity || absY > minFlingVelocity) {
            fling(-velocityX, -velocityY);
          }
        } else {
          // drawer is collapsed/collapsing/expanding
          final int absX = Math.abs(velocityX);
          final int absY = Math.abs(velocityY);
  
          if (absX > minFlingVelocity || absY > minFlingVelocity) {
            // A fast release picks its target from whether the margin is above the collapsed
            // position and from the current collapsed flag.
            if (lp.topMargin < getMaxHeight() - collapsedHeight) {
              // drawer is more or less expanded
              animatePanel(collapsed ? false : true, 266);
            } else {
              // drawer is more or less collapsed
              animatePanel(collapsed ? true : false, 266);
            }
          } else {
            // A slow release snaps by position: with topMargin 100 and a collapsed margin of 800,
            // the threshold is 100 + 0.67 * 700 = 569, so a margin of 500 expands and 600
            // collapses.
            if (lp.topMargin < topMargin + 0.67f * ((getMaxHeight() - collapsedHeight) - topMargin)) {
              // if panel is dragged up over certain point, expand it
              animatePanel(false, 266);
            } else {
              // if panel is dragged down, collapse it
              animatePanel(true, 266);
            }
          }
        }
        break;
      }
  
      case MotionEvent.ACTION_MOVE: {
        final float x = ev.getX();
        final float y = ev.getY();
        // Positive when the finger moved up.
        final float yDiff = lastTouchY - y;
        final float xDiff = lastTouchX - x;
  
        final MarginLayoutParams lp = (CoordinatorLayout.LayoutParams) getLayoutParams();
  
        // At the expanded margin, an upward move, or any move while the content is scrolled,
        // scrolls the content instead of moving the panel.
        if (lp.topMargin == topMargin && (yDiff > 0 || getScrollY() > 0)) {
          // pull up
          if (!dragging && (Math.abs(yDiff) > touchSlop || Math.abs(xDiff) > touchSlop)) {
            dragging = true;
          }
  
          if (dragging) {
            // scrollBy goes through the clamped scrollTo, so the content stops at its edges.
            scrollBy((int) xDiff, (int) yDiff);
            // Reset after each scroll step so the next step uses only the new delta.
            lastTouchX = x;
            lastTouchY = y;
          }
        } else {
          // Moving the finger up lowers the margin; Math.max stops the panel at its expanded
          // margin.
          lp.topMargin = (int) Math.max(topMargin, lp.topMargin - yDiff);
          setLayoutParams(lp);
        }
  
        if (panelSlideListener != null) {
          panelSlideListener.onPanelDrag();
        }
        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        dragging = false;
        if (!scroller.isFinished()) {
          scroller.abortAnimation();
        }
        break;
      }
    }

    return super.onTouchEvent(ev);
  }

  /**
   * Clamps every scroll, including scrollBy and the scroll animation, to the child's size, and
   * ignores scrolls when there is no child.
   */
  @Override
  public void scrollTo(int x, int y) {
    if (getChildCount() > 0) {
      View child = getChildAt(0);
      x = clampScroll(x, getWidth() - getPaddingRight() - getPaddingLeft(), child.getWidth());
      y = clampScroll(y, getHeight() - getPaddingBottom() - getPaddingTop(), child.getHeight());
      if (x != getScrollX() || y != getScrollY()) {
        super.scrollTo(x, y);
      }
    }
  }

  /**
   * Animates toward the collapsed position only when the height actually changes.
   */
  public void setCollapsedHeight(int collapsedHeight) {
    boolean needAnimate = this.collapsedHeight != collapsedHeight;
    this.collapsedHeight = collapsedHeight;

    if (needAnimate) {
      animatePanel(true, 400);
    }
  }

  /**
   * Only gates the touch handling in this class, through its own field.
   */
  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setPanelSlideListener(PanelSlideListener panelSlideListener) {
    this.panelSlideListener = panelSlideListener;
  }

  public void setTopMargin(int topMargin) {
    this.topMargin = topMargin;
  }

  /**
   * There is one instance per direction, chosen in animatePanel; each turns a finished margin
   * animation into the collapsed flag and the slide listener calls.
   */
  private class PanelAnimationListener implements Animation.AnimationListener {
    private boolean collapsing;
    
    public PanelAnimationListener(boolean collapsing) {
      this.collapsing = collapsing;
    }
    
    /**
     * Reports the start of an animation as a drag so listeners can follow the moving panel.
     */
    @Override
    public void onAnimationStart(Animation animation) {
      if (panelSlideListener != null) {
        panelSlideListener.onPanelDrag();
      }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
      
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      Log.i("Animation", "Ending animation " + animation);
      // Applies the result only for an animation that has ended and only while panelAnimation is
      // still set.
      if (animation.hasEnded()) {
        if (panelAnimation != null) {
          collapsed = collapsing;
          Log.i("Animation", "Animation ended " + animation);
          Log.i("Animation", "isCollapsed after animation: " + isCollapsed());
          if (panelSlideListener != null) {
            if (collapsing) {
              panelSlideListener.onPanelExpanded();
            } else {
              panelSlideListener.onPanelCollapsed();
            }
          }
        }
        // Cleared so a later cancelAnimation has nothing to cancel.
        panelAnimation = null;
      }
    }
  }
}
