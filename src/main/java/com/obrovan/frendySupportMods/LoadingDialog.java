/*
 * Shows a blocking progress dialog that fills the screen each time show is called. The dialog
 * field holds the most recent one, so callers dismiss it through that field.
 */
package com.obrovan.frendySupportMods;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.obrovan.R;

/**
 * Full-screen dialog with an animated loading indicator.
 */
public final class LoadingDialog {
    public Dialog dialog;
    Context context;
    String message;

    public LoadingDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * Creates and shows the loading dialog with animation
     */
    public final void show() {
        // Each call makes a new Dialog and overwrites the field, so the previous one must be
        // dismissed before show is called again.
        dialog = new Dialog(context);
        // This must come before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        dialog.setContentView(R.layout.custom_progressbar);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With both flags false, neither the back key nor a touch outside closes the dialog; only
        // a dismiss through the field does.
        dialog.setCancelable(false);
        dialog.show();

        final ImageView loadImage = (ImageView) dialog.findViewById(R.id.load_image);
        final AnimationDrawable frameAnimation = (AnimationDrawable) loadImage.getDrawable();
        // Posting to the view's queue starts the frame animation after the view is attached,
        // because starting it earlier may leave it stuck on its first frame.
        loadImage.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });
    }
}
