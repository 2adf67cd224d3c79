/*
 * Sends a transfer from the stored account to a number and shows the outcome in a dialog.
 * sendTransfer shows a loading dialog and builds a query URL from preferences and the constructor
 * values. It Base64-encodes that URL and enqueues it through an APIService created by Retrofit.
 * The response callback dismisses the loading dialog. For a JSON body it shows a "success" or
 * "failed" heading with the server's "error" text. progressHelper is shared between sendTransfer
 * and both callbacks.
 */
package com.obrovan.frendyTransfer;

import okhttp3.ResponseBody;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class TransferRequest {

    Context context;
    PreferenceStore prefs;
    LoadingDialog progressHelper;
    /**
     * Both values are appended as given into the query string built in sendTransfer.
     */
    String toNumber, amount;

    public TransferRequest(Context context, PreferenceStore prefs, String toNumber, String amount) {
        this.context = context;
        this.prefs = prefs;
        this.toNumber = toNumber;
        this.amount = amount;
    }

    public void sendTransfer() {
        try {
            // progressHelper must be assigned before enqueue, since both callbacks dereference it
            // to dismiss the dialog.
            progressHelper = new LoadingDialog(context, "");
            progressHelper.show();
            Retrofit retrofit;

            // The Retrofit base URL uses the getGae host, separate from the getApi host written
            // into the encoded URL below.
            retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + prefs.getGae()).build();


            // With account A, number N and amount 50 the text is httpsPrefix + api + transferPath
            // + "fromAccount=A&toNumber=N&amount=50".
            StringBuilder builder = new StringBuilder();
            builder.append(AppConstants.httpsPrefix);
            builder.append(prefs.getApi());
            builder.append(AppConstants.transferPath);
            builder.append("fromAccount=");
            builder.append(prefs.getAccountNo());
            builder.append("&toNumber=");
            builder.append(toNumber);
            builder.append("&amount=");
            builder.append(amount);

            // data starts empty so a failed conversion would encode zero bytes. UTF-8 is a charset
            // Java always supports, so in practice the conversion succeeds.
            byte[] data = new byte[0];
            try {
                data = builder.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The full request URL is sent Base64-encoded as a single parameter.
            String encodedUrl = Base64.encodeToString(data, Base64.DEFAULT);
            APIService transApi = retrofit.create(APIService.class);
            // Base64.DEFAULT output wraps long lines and ends with a newline, and that text is
            // passed unchanged to initRequestWithParam.
            Call<ResponseBody> call = transApi.initRequestWithParam(encodedUrl);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                    // "NULL" survives only if reading the body throws. Being non-empty, it then
                    // goes to JSON parsing, which fails and is only logged, so the user sees no
                    // dialog.
                    String responseStr = "NULL";
                    try {
                        // An HTTP error status has no body and takes the empty-body path below.
                        responseStr = response.isSuccessful() ? new String(response.body().bytes()) : "";
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        // Both branches dismiss the loading dialog. An empty body shows nothing
                        // further.
                        if (TextUtils.isEmpty(responseStr)) {
                            progressHelper.dialog.dismiss();
                        } else {
                            progressHelper.dialog.dismiss();
                            try {
                                JSONObject object = new JSONObject(responseStr);
                                // getString throws JSONException if either key is missing, so a
                                // body without "error" shows no dialog even when status is true.
                                String status = object.getString("status");
                                String error = object.getString("error");
                                // The comparison ignores case, and getString coerces a JSON
                                // boolean true to "true", so either form counts as success.
                                if (status.equalsIgnoreCase("true")) {
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.frendy_common_dialog);
                                    TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                    txtHeading.setText(context.getResources().getString(R.string.success));
                                    TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMessage);
                                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                    // The "error" field is used as the message text in both the
                                    // success and the failure dialog.
                                    txtMsg.setText(error);
                                    btnOk.setText(context.getResources().getString(R.string.ok));
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // Same dialog as the success branch except for the "failed"
                                    // heading.
                                    final Dialog dialog = new Dialog(context);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.frendy_common_dialog);
                                    TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                    txtHeading.setText(context.getResources().getString(R.string.failed));
                                    TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMessage);
                                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                                    txtMsg.setText(error);
                                    btnOk.setText(context.getResources().getString(R.string.ok));
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network or conversion failure only closes the loading dialog, and no
                    // message is shown to the user.
                    progressHelper.dialog.dismiss();
                }
            });

        } catch (Exception e) {
            // An exception before enqueue is only logged. No callback runs then, so nothing
            // dismisses a loading dialog that was already shown.
            e.printStackTrace();
        }
    }
}
