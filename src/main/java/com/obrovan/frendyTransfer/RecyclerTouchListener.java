package com.obrovan.frendyTransfer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch interceptor that turns a single tap on a RecyclerView row into an ItemClickListener
 * callback with that row's position.
 */
public final class RecyclerTouchListener implements RecyclerView.k {

    ItemClickListener listener;

    GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap, so only a completed single tap
                // triggers the click below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.a(e.getX(), e.getY());
                if (child != null && RecyclerTouchListener.this.listener != null) {
                    // Long press only resolves the position; no callback is fired.
                    RecyclerView.d(child);
                }
            }
        });
    }

    @Override
    public boolean a(RecyclerView rv, MotionEvent e) {
        View child = rv.a(e.getX(), e.getY());

        // Touches outside any row, or with no listener set, are not consumed and pass through to
        // the list.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(RecyclerView.d(child));
            return true;
        }
        return false;
    }

    @Override
    public void a(MotionEvent e) {
    }

    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
