/*
 * Carries a context, a message and an optional tag for a dialog. The nested listener reads the tag
 * to choose between only closing the dialog and also finishing the screen.
 */
package com.obrovan.frendySupportMods;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obrovan.Home_4;

public final class DialogInfo {
    public Context context;
    public String message;
    /**
     * Any non-null value marks the dialog as an exit prompt.
     */
    String tag = null;

    public DialogInfo(Context context, String message, String tag) {
        this.context = context;
        this.message = message;
        this.tag = tag;
    }

    /**
     * The OK button of the dialog: cancels it, and for an exit prompt also finishes the activity.
     */
    public static final class OkClickListener implements View.OnClickListener {
        final DialogInfo info;
        final Dialog exitDialog;

        public OkClickListener(DialogInfo dialogInfo, Dialog dialog) {
            this.info = dialogInfo;
            this.exitDialog = dialog;
        }

        @Override
        public final void onClick(View view) {
            // Whenever tag is set, context must be a Home_4, or the cast throws
            // ClassCastException.
            if (this.info.tag != null) {
                this.exitDialog.cancel();
                ((Home_4) this.info.context).finish();
                return;
            }
            this.exitDialog.cancel();
        }
    }
}
