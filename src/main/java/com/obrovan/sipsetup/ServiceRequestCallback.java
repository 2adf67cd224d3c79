/*
 * Handles the reply to the update check that UpdateChecker.checkNow sends. It reads the body as
 * JSON with "gaeDomain" and "version" and records the network type on the checker. It then
 * compares the integer version with the stored domain version code and shows either a "new update"
 * or a "no update" dialog. The checker's context, settings and loading dialog are shared state,
 * and checkNow must create the loading dialog before any callback arrives. An empty body or an
 * unsuccessful response is routed to onFailure, which dismisses the loading dialog and shows a
 * retry toast.
 */
package com.obrovan.sipsetup;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.R;
import com.obrovan.frendySupportMods.MessageDisplayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ServiceRequestCallback implements Callback<ResponseBody> {
    /**
     * Supplies the context, the PreferenceStore and the loading dialog, and receives the detected
     * network type; every callback reads or writes through it.
     */
    final UpdateChecker checker;

    public ServiceRequestCallback(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        // The "NULL" seed matters: if reading the body throws IOException, json stays "NULL",
        // which is not empty. It then fails JSON parsing, the JSONException is caught and the
        // loading dialog is still dismissed. An unsuccessful response gives "" and goes to
        // onFailure instead.
        String json = "NULL";
        try {
            json = response.isSuccessful() ? new String(response.body().bytes()) : "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
                final String gaeDomain = jsonObject.getString("gaeDomain");
                final String version = jsonObject.getString("version");
                // The version must be a plain decimal string; a non-numeric value throws
                // NumberFormatException, which the JSONException handler below does not catch, so
                // it propagates out of onResponse.
                int vCode = Integer.parseInt(version);
                ConnectivityManager cm = (ConnectivityManager) checker.context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wi-Fi is detected by matching the NetworkInfo's text form: it must contain both
                // "WIFI" and "/CONNECTED". Any other state, including Wi-Fi present but
                // disconnected, is recorded as "3G".
                if (wifiInfo.toString().contains("WIFI") && wifiInfo.toString().contains("/CONNECTED")) {
                    checker.networkType = "Wi_Fi";
                } else {
                    checker.networkType = "3G";
                }
                // A null or empty stored code counts as the first check and goes to the final
                // branch, which always stores the received values and reports an update.
                if(checker.settings.getDomainVersionCode()!=null && !checker.settings.getDomainVersionCode().equalsIgnoreCase("")){
                    // Example: stored "5" and received "7" gives 7 > 5, so the update path runs;
                    // received "5" or "4" falls to the no-update dialog.
                    if (vCode > Integer.parseInt(checker.settings.getDomainVersionCode())) {
                        // The new version and domain are saved before the dialog is shown, so the
                        // next check compares against this version even if the user never presses
                        // OK.
                        checker.settings.setDomainVersionCode(version);
                        checker.settings.setGae(gaeDomain);
                        final Dialog dialog = new Dialog(checker.context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.frendy_common_dialog);
                        Animation shake = AnimationUtils.loadAnimation(checker.context, R.anim.delete_shake_view);
                        TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                        txtHeading.setText(checker.context.getResources().getString(R.string.new_update));
                        txtHeading.startAnimation(shake);
                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                        txtMessage.setText(checker.context.getResources().getString(R.string.new_update_message));
                        btnOk.setText(checker.context.getResources().getString(R.string.ok));
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                dialog.dismiss();
                                ((Activity) checker.context).finish();
                            }
                        });
                        dialog.show();
                    } else {
                        // An equal or lower version only informs the user; nothing is stored, and
                        // OK just closes the dialog.
                        final Dialog dialog = new Dialog(checker.context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.frendy_common_dialog);
                        Animation shake = AnimationUtils.loadAnimation(checker.context, R.anim.delete_shake_view);
                        TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                        txtHeading.setText(checker.context.getResources().getString(R.string.no_update));
                        txtHeading.startAnimation(shake);
                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                        txtMessage.setText(checker.context.getResources().getString(R.string.no_update_message));
                        btnOk.setText(checker.context.getResources().getString(R.string.ok));
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }else{
                    checker.settings.setDomainVersionCode(version);
                    checker.settings.setGae(gaeDomain);
                    final Dialog dialog = new Dialog(checker.context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    Animation shake = AnimationUtils.loadAnimation(checker.context, R.anim.delete_shake_view);
                    TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                    txtHeading.setText(checker.context.getResources().getString(R.string.new_update));
                    txtHeading.startAnimation(shake);
                    TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                    txtMessage.setText(checker.context.getResources().getString(R.string.new_update_message));
                    btnOk.setText(checker.context.getResources().getString(R.string.ok));
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            dialog.dismiss();
                            ((Activity) checker.context).finish();
                            System.exit(0);
                        }
                    });
                    dialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after any parsed outcome, including a caught JSONException, so the spinner
            // closes whichever dialog was or was not shown.
            checker.loading.dialog.dismiss();
        } else {
            // Passes a null Throwable; onFailure never reads it, so empty replies and transport
            // errors end the same way.
            onFailure(call, null);
        }
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        checker.loading.dialog.dismiss();
        MessageDisplayer messageDisplayer = new MessageDisplayer(checker.context, "Please try "
                + "again", Toast.LENGTH_LONG);
        messageDisplayer.showToast();
    }
}
