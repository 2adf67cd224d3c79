package com.obrovan.frendyTransfer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal picker: the selected item sits in the middle, five items show at once. A tap on an
 * item or a drag selects; items before the minimum index cannot be selected.
 */
public class WheelView extends View {
    public interface OnWheelItemSelectedListener {
        void onWheelItemSelected(int position);
    }

    List<String> items = new ArrayList<>();
    /**
     * setItems keeps this index. It is clamped only on the next selectIndex.
     */
    int selected;
    int minIndex;
    float downX;
    float offset;
    OnWheelItemSelectedListener listener;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    public void setMinSelectableIndex(int index) {
        minIndex = index;
        // Raising the minimum above the selection moves to the minimum and notifies the listener.
        if (selected < index) selectIndex(index);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public void selectIndex(int index) {
        // An empty list changes nothing and does not notify.
        if (items.isEmpty()) return;
        // Clamps to the range. With 10 items and minimum 2, index -1 becomes 2 and index 15
        // becomes 9.
        selected = Math.max(minIndex, Math.min(index, items.size() - 1));
        offset = 0;
        invalidate();
        if (listener != null) listener.onWheelItemSelected(selected);
    }

    float itemWidth() {
        // One fifth of the width: 500 px gives 100 px per item.
        return getWidth() / 5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < items.size(); i++) {
            paint.setColor(i == selected ? Color.parseColor("#e06400") : Color.GRAY);
            paint.setTextSize(getHeight() * (i == selected ? 0.5f : 0.35f));
            // Text is centred on its baseline through ascent plus descent. x shifts by whole item
            // widths plus the live drag offset.
            canvas.drawText(items.get(i), center + (i - selected) * itemWidth() + offset, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getX() - downX;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float step = itemWidth();
                // Zero before layout, so an early release selects nothing.
                if (step > 0) {
                    if (Math.abs(event.getX() - downX) < step / 4) {
                        // A move under a quarter item is a tap that selects the item under the
                        // finger. Width 500 and x 430 give (430-250)/100 = 1.8, so +2.
                        selectIndex(selected + Math.round((event.getX() - getWidth() / 2f) / step));
                    } else {
                        // A rightward drag moves to earlier items: +230 px at 100 px per item
                        // gives -2.
                        selectIndex(selected - Math.round((event.getX() - downX) / step));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag snaps back without selecting.
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
