/*
 * Turns single taps on RecyclerView rows into a callback carrying the tapped row's adapter
 * position. onInterceptTouchEvent feeds each event that lands on a row to a GestureDetector.
 * Because onSingleTapUp returns true, the detector reports true on the up event of a tap. The
 * listener is then called and the event is consumed.
 */
package com.obrovan.frendyTransfer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    ItemClickListener listener;

    GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes gestureDetector.onTouchEvent return true for
                // the tap's up event, the signal onInterceptTouchEvent waits for.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerTouchListener.this.listener != null) {
                    // Long press only resolves the position; no callback is fired.
                    recyclerView.getChildAdapterPosition(child);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());

        // The && short-circuits, so the detector only sees events over a child while a listener is
        // set. A press that starts outside the rows is never fed to it.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(rv.getChildAdapterPosition(child));
            // Returning true intercepts the gesture, so the row's own views do not receive it.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
