package com.obrovan.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a popup menu. An id of 0 means none: the listener then gets the 1-based position.
 */
public class ActionItem {
    public int id;
    public String title;
    public Drawable icon;

    public ActionItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public ActionItem(String title) {
        // An id of 0 makes the popup report the item's position.
        this(0, title, null);
    }
}
