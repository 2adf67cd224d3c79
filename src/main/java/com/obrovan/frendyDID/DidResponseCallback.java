/*
 * Handles the reply to the DID renewal request queued by DidSessionHolder.renewDidNumber, using
 * the holder's activity and loading dialog. A reply with status "true" in any case hands over to a
 * new DidActivator, which re-checks the DID and shows its own dialog. Any other status shows a
 * "failed" dialog carrying the reply's error text. Both outcomes first dismiss the holder's
 * loading dialog.
 */
package com.obrovan.frendyDID;

import okhttp3.ResponseBody;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrovan.R;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class DidResponseCallback implements Callback<ResponseBody> {
    final DidSessionHolder holder;

    DidResponseCallback(final DidSessionHolder holder) {
        this.holder = holder;
    }

    public final void onFailure(Call<ResponseBody> call, Throwable th) {
        holder.loadingDialog.dialog.dismiss();
    }

    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        holder.loadingDialog.dialog.dismiss();
        String s = "";
        try {
            s = response.isSuccessful() ? new String(response.body().bytes()) : "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONObject responseJson = new JSONObject(s);
            // Read before the status check, so a reply without an error key falls into the empty
            // catch, and the user sees nothing on success or failure.
            String string = responseJson.getString("error");
            if (responseJson.getString("status").equalsIgnoreCase("true")) {
                // cancel false means the success dialog's OK closes only the holder's activity.
                new DidActivator().registerDid(holder.activity, string, false);
                return;
            }
            final Dialog dialog = new Dialog(holder.activity);
            // Feature 1 is Window.FEATURE_NO_TITLE, requested before setContentView as Android
            // requires.
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.frendy_common_dialog);
            ((TextView) dialog.findViewById(R.id.txtHeading)).setText(holder.activity.getResources().getString(R.string.failed));
            TextView textView = (TextView) dialog.findViewById(R.id.txtMessage);
            Button button = (Button) dialog.findViewById(R.id.btnOk);
            textView.setText(string);
            button.setText(holder.activity.getResources().getString(R.string.ok));
            button.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e2) {
        }
    }


}
