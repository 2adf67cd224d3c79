package com.obrovan.popup;

import android.content.Context;

/**
 * The same popup menu, telling selectListener of the picked item.
 */
public class ActionPopup extends ActionListPopup {
    public interface ActionSelectListener {
        void onActionSelected(int pos);
    }

    public ActionSelectListener selectListener;

    public ActionPopup(Context context) {
        super(context);
    }

    public void addAction(ActionItem item) {
        addItem(item);
    }

    /**
     * Forwards the clicked position unchanged; with no selectListener set, a click does nothing.
     */
    @Override
    void onItemClick(int position) {
        if (selectListener != null) selectListener.onActionSelected(position);
    }
}
