/*
 * Plays a staggered fade-and-slide-in on the list's children at each layout until a posted task
 * sets the animated flag, and swallows every touch until then; dispatchTouchEvent reads that same
 * flag.
 */
package com.obrovan.frendyAnimation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomRecyclerView extends RecyclerView {

    private boolean animated = false;

    public CustomRecyclerView(Context context) {
        this(context, null);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While not animated this returns true without dispatching, so touches are consumed and
        // dropped.
        return !animated || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!animated) {
            for (int index = 0; index < getChildCount(); index++) {
                final View v = getChildAt(index);
                v.animate().cancel();
                // Each child starts 100 px lower and fully transparent; with 4 children the start
                // delays are 0, 100, 200 and 300 ms, each lasting 300 ms.
                v.setTranslationY(100);
                v.setAlpha(0);
                v.animate()
                        .alpha(1)
                        .translationY(0)
                        .setDuration(300)
                        .setStartDelay(index * 100);
                // The flag is set after the last child's start delay, so with 4 children it flips
                // at 300 ms; with no children it is never set.
                if (index == getChildCount() - 1) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animated = true;
                        }
                    }, index * 100);
                }
            }
        }
    }
}
