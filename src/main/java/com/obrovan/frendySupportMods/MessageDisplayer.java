/*
 * Shows either a custom toast or a network-error dialog, and the constructor chosen decides which
 * one has data. The title/body constructor feeds showNetworkErrorDialog, and the message/duration
 * constructor feeds showToast. Calling the other method shows null text, and duration stays 0.
 */
package com.obrovan.frendySupportMods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.R;

public final class MessageDisplayer {
    public Context context;
    public int duration;
    public String message;
    String body;
    String title;

    public MessageDisplayer(Context context, String title, String body) {
        this.context = context;
        this.title = title;
        this.body = body;
    }


    public MessageDisplayer(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    public final void showToast() {

        // The context must be an Activity, because the inflation root is looked up on it with
        // findViewById; any other context makes the cast throw.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_custom_colorprimary,
                (ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toastMessage);
        text.setText(message);

        Toast toast = new Toast(context);
        // Anchored at the bottom of the screen and raised 100 pixels from the edge; the offset is
        // in pixels, not dp.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        // Passed straight to Toast, so it should be LENGTH_SHORT (0) or LENGTH_LONG (1).
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    public final void showNetworkErrorDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.networkerrorpopup);
        // The OK button's dismiss is the only way to close this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleView = (TextView) dialog.findViewById(R.id.title);
        TextView bodyView = (TextView) dialog.findViewById(R.id.body);

        titleView.setText(title);
        bodyView.setText(body);

        Button dialogButton = (Button) dialog.findViewById(R.id.ok_butn);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
