// Stand-in for the aigestudio WheelPicker: shows five rows around the selected item; drag or tap a row to move the selection.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private static final int ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int position;
    private float downY, lastY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<?> data) {
        this.data = data;
        select(position);
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return position;
    }

    private void select(int p) {
        position = Math.max(0, Math.min(data.size() - 1, p));
        invalidate();
    }

    private float rowHeight() {
        return Math.max(ROWS, getHeight()) / (float) ROWS;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize((int) (ROWS * 2 * paint.getTextSize()), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rh = rowHeight(), base = (paint.ascent() + paint.descent()) / 2;
        for (int i = -ROWS / 2; i <= ROWS / 2; i++) {
            int p = position + i;
            if (p < 0 || p >= data.size()) continue;
            paint.setColor(i == 0 ? Color.BLACK : Color.LTGRAY);
            paint.setFakeBoldText(i == 0);
            canvas.drawText(String.valueOf(data.get(p)), getWidth() / 2f, (i + ROWS / 2 + 0.5f) * rh - base, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float rh = rowHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each whole row height dragged moves the selection one item, with no fling or
                // settle animation like the library's scrolling wheel.
                int steps = (int) ((lastY - e.getY()) / rh);
                lastY -= steps * rh;
                select(position + steps);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(e.getY() - downY) < rh / 2) select(position + (int) (e.getY() / rh) - ROWS / 2);
                return true;
        }
        return super.onTouchEvent(e);
    }
}
