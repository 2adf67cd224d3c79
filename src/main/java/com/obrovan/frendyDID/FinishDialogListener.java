/*
 * Click handler for the OK button of the unsubscribe success dialog: it finishes the hosting
 * screen and then cancels the dialog.
 */
package com.obrovan.frendyDID;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class FinishDialogListener implements View.OnClickListener {
    final SubscriptionNumberLoader loader;
    final Context context;
    final Dialog dialog;

    FinishDialogListener(final SubscriptionNumberLoader loader, final Context context, final Dialog dialog) {
        this.loader = loader;
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * The context must be a VirtualNumberActivity; otherwise the cast throws and the dialog stays
     * open.
     */
    public final void onClick(View view) {
        ((VirtualNumberActivity) context).finish();
        dialog.cancel();
    }

}
