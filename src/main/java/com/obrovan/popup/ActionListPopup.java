package com.obrovan.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu under an anchor view: a vertical list of the items. A tap closes it and passes the
 * item's id, or its 1-based position, to itemListener; every close tells the dismiss listener.
 */
public class ActionListPopup {
    public interface ActionPopupItemListener {
        void onItemClick(int position);
    }

    public interface ActionPopupDismissListener {
        void onDismiss();
    }

    public ActionPopupItemListener itemListener;
    ActionPopupDismissListener dismissListener;
    Context context;
    LinearLayout list;
    PopupWindow window;

    public ActionListPopup(Context context) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // The window is focusable, so back or an outside touch dismisses it.
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for outside touches to dismiss it on older platforms.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) dismissListener.onDismiss();
            }
        });
    }

    public void addItem(final ActionItem item) {
        // The position is fixed when the item is added: the third item added is 3.
        final int position = list.getChildCount() + 1;
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setText(item.title);
        row.setTextColor(Color.BLACK);
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        row.setCompoundDrawablePadding(pad);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the item callback, so the dismiss listener runs first.
                window.dismiss();
                // An id equal to another item's position cannot be told apart from it.
                onItemClick(item.id != 0 ? item.id : position);
            }
        });
        list.addView(row);
    }

    void onItemClick(int position) {
        // With no listener, a tap only closes the popup.
        if (itemListener != null) itemListener.onItemClick(position);
    }

    public void setDismissListener(ActionPopupDismissListener listener) {
        dismissListener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
