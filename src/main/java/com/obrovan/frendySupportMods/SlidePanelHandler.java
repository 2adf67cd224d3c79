/*
 * Turns a view into a vertical sliding panel driven by translationY. Translation 0 means fully
 * shown, and translation equal to the view's height means hidden. Touch drags move the panel
 * directly, release snaps it open or closed, and one ValueAnimator runs both the snaps and
 * slideIn/slideOut. The listener receives progress percentages during moves and visibility changes
 * at animation start and end.
 */
package com.obrovan.frendySupportMods;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

public final class SlidePanelHandler implements Animator.AnimatorListener,
       ValueAnimator.AnimatorUpdateListener,View.OnTouchListener {
    private View view;
    private float downRawY;
    private float startTranslationY;
    private boolean canDrag;
    /**
     * Drags can only start within 300 dp of the view's top; a touch farther down moves nothing for
     * that gesture.
     */
    private float threshold;
    /**
     * Translation that fully hides the panel, equal to its height. It is refreshed on layout while
     * a hide is pending and on every touch-down.
     */
    private float hiddenY;
    private int duration = 300;
    private ValueAnimator animator;
    private float targetY;
    private float lastRawY;
    /**
     * Set when hideIfCollapsed runs before the view has a height, so the hide is retried after
     * layout.
     */
    private boolean pendingHide;
    public SlidePanelHandler.SlideListener listener;
    private float density;

    public SlidePanelHandler(View view) {
        this.canDrag = true;
        this.view = view;
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        density = metrics.density;
        threshold = 300f * density ;
        view.setOnTouchListener(this);
        view.setPivotY(0.0F);
        animator = ValueAnimator.ofFloat();
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
        // Runs on the first global layout. If a hide was deferred, it records the real height and
        // hides the panel. It then removes itself either way, so later layouts are ignored.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (SlidePanelHandler.this.pendingHide) {
                    SlidePanelHandler.this.hiddenY = (float)view.getHeight();
                    SlidePanelHandler.this.hideIfCollapsed();
                }
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Starts from hiddenY. If that is still 0 because there has been no layout and no touch, the
     * animation goes from 0 to 0 and only makes the view visible.
     */
    public final void slideIn() {
        targetY = 0f;
        animator.setFloatValues(hiddenY, targetY);
        animator.start();
    }

    /**
     * Animates from the current position to the full height; onAnimationEnd then sets the view to
     * GONE because the target is above 0.
     */
    public final void slideOut() {
        targetY = view.getHeight();
        animator.setFloatValues(view.getTranslationY(), targetY);
        animator.start();
    }

    public final void hideIfCollapsed() {
        // A height of 0 means the view has not been laid out yet, so hiding is deferred to the
        // layout listener.
        if (this.view.getHeight() > 0) {
            this.view.setTranslationY(this.hiddenY);
            this.view.setVisibility(View.GONE);
            notifyVisibility(View.GONE);
        } else {
            this.pendingHide = true;
        }
    }

    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        float yOffset = event.getRawY() - (float)view.getTop();

        // While an animation runs, touches are not consumed (false is returned) and no drag state
        // changes.
        if (!(animator != null && animator.isRunning())) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    hiddenY = view.getHeight();
                    this.downRawY = event.getRawY();
                    this.startTranslationY = view.getTranslationY();
                    // For example, at density 2 the threshold is 600 px, so a touch 700 px below
                    // the top clears canDrag until the finger lifts.
                    if (this.threshold < yOffset) {
                        this.canDrag = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float translation = view.getTranslationY();
                    // lastRawY holds the lowest finger position (largest raw Y) seen during the
                    // drag, so releasing above it counts as a move back up.
                    boolean dragUp = this.lastRawY > event.getRawY();
                    // getHeight()/5 uses integer division. With height 500, the limit is 100:
                    // releasing at translation 150 after moving down closes to 500, while
                    // releasing at 80, or after moving back up, snaps to 0.
                    if ((float) view.getTranslationY() > view.getHeight() / 5 && !dragUp) {
                        this.targetY = view.getHeight();
                    } else {
                        this.targetY = 0.0f;
                    }

                    animator.setFloatValues(translation, this.targetY);
                    animator.start();
                    canDrag = true;
                    this.lastRawY = 0.0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Adds the finger's movement since touch-down to the translation at
                    // touch-down, so a drag continues from wherever the panel was. For example,
                    // with height 500, a delta of 250 reports 50 percent.
                    float deltaY = event.getRawY() - this.downRawY + this.startTranslationY;
                    float percent = 100.0F * deltaY / (float) view.getHeight();
                    // Only downward positions are applied; a drag above the open position leaves
                    // the panel where it was.
                    if (deltaY > 0.0F && this.canDrag) {
                        SlidePanelHandler.this.notifyProgress(percent);
                        view.setTranslationY(deltaY);
                    }
                    if (event.getRawY() > this.lastRawY) {
                        this.lastRawY = event.getRawY();
                    }
                    break;
            }
            handled = true;
        }

        return handled;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float)animator.getAnimatedValue();
        view.setTranslationY(value);
        // getY minus getTop equals the current translation, so progress is a percentage of
        // hiddenY; 125 of 500 reports 25.
        float progress = 100.0F * ((float)view.getY() - (float)view.getTop()) / this.hiddenY;
        notifyProgress(progress);
    }

    private void notifyProgress(float progress) {
        if (this.listener != null) {
            this.listener.onProgress(progress);
        }
    }

    private void notifyVisibility(int visibility) {
        if (this.listener != null) {
            this.listener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Every animation, including a closing one, makes the view visible first so the slide can be
     * seen.
     */
    public final void onAnimationStart(Animator animator) {
        view.setVisibility(View.VISIBLE);
        notifyVisibility(View.VISIBLE);
    }

    public final void onAnimationEnd(Animator animator) {
        // A target above 0 means the panel ended hidden; when an animation ends at 0, it stays
        // visible.
        if (targetY > 0.0F) {
            view.setVisibility(View.GONE);
            notifyVisibility(View.GONE);
        }
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public interface SlideListener {
        void onVisibilityChanged(int visibility);

        void onProgress(float progress);
    }
}
