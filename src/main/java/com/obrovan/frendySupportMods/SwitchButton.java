package com.obrovan.frendySupportMods;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * A switch; a click toggles it before the click listener runs, so the listener reads the new state.
 */
public class SwitchButton extends SwitchCompat {
    /**
     * Adds no behaviour. The toggle-before-listener order comes from CompoundButton's click
     * handling.
     */
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
