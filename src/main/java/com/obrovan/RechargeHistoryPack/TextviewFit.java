package com.obrovan.RechargeHistoryPack;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A single-line TextView whose text shrinks, down to a quarter of the size set, until it fits the
 * width.
 */
public class TextviewFit extends AppCompatTextView {
    float maxSize;

    public TextviewFit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        // maxSize keeps the size set from XML. The fit loop in onMeasure starts from it and never
        // grows past it.
        maxSize = getTextSize();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        maxSize = getTextSize();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the room left for text after compound padding. When it is zero or negative, for
        // example with an unspecified measure spec, the text keeps its full size.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float size = maxSize;
        if (width > 0) {
            String text = getText().toString();
            TextPaint paint = new TextPaint(getPaint());
            paint.setTextSize(size);
            // The size shrinks 1px at a time and stops at a quarter of maxSize. For example, 40px
            // stops at 10px even if the text still overflows.
            while (size > maxSize / 4 && paint.measureText(text) > width) {
                size -= 1;
                paint.setTextSize(size);
            }
        }
        // The two-argument pixel form leaves maxSize alone. The one-argument override would reset
        // maxSize to the shrunk size, and each later measure would shrink from there.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
