package com.obrovan.frendySupportMods;

import android.app.Dialog;
import android.view.View;

import com.obrovan.Home_4;

public final class DialogInfo$1 implements View.OnClickListener {
    final DialogInfo totalFinals;
    final Dialog exitDialog;

    public DialogInfo$1(DialogInfo dialogInfo, Dialog dialog) {
        this.totalFinals = dialogInfo;
        this.exitDialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // A non-null tag means the dialog is an exit prompt, so the owning activity is finished;
        // the context must be a Home_4.
        if (this.totalFinals.tag != null) {
            this.exitDialog.cancel();
            ((Home_4) this.totalFinals.context).finish();
            return;
        }
        this.exitDialog.cancel();
    }
}
