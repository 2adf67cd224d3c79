/*
 * Checks with the server whether a DID number can be purchased and, on success, opens
 * PaymentOptions with the number id and rate. purchaseDidNumber shows a loading dialog and builds
 * a Retrofit client against the host from PreferenceStore. It then sends the whole request URL,
 * Base64-encoded, as the single parameter of initRequestWithParam. The shared progress dialog is
 * dismissed on each exit path: offline, a setup exception, a response or a failure. A non-success
 * status shows the server's errorMessage in a modal dialog.
 */
package com.obrovan.frendyDID;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.PaymentOptions;
import com.obrovan.R;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.UnsupportedEncodingException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class PurchaseState {
    Context context;
    /**
     * Replaced on each purchaseDidNumber call; the asynchronous callbacks dismiss whichever dialog
     * this field holds when they run.
     */
    LoadingDialog progress;
    public PurchaseState(Context context) {
        this.context = context;
    }

    // Reserves the number on the server, then continues to the payment screen
    public void purchaseDidNumber(final int numberId, final String rate) {
        progress = new LoadingDialog(context, "");
        progress.show();
        NetworkChecker networkChecker = new NetworkChecker(context);
        PreferenceStore preferenceStore = new PreferenceStore(context);
        if (networkChecker.isConnected()) {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
                Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferenceStore.getGae()).client(client).build();
                // The full request URL is built on the client, for example ending in
                // account_id=123&number_id=45, and only its Base64 form is sent as the parameter.
                String string = AppConstants.httpsPrefix + preferenceStore.getApi() + AppConstants.purchaseDidCheckPath +
                        "account_id=" + preferenceStore.getAccountNo() + "&number_id=" + numberId;
                // The empty array is only encoded if UTF-8 encoding throws, which does not happen
                // on Java since UTF-8 is a required charset.
                byte[] data = new byte[0];
                try {
                    data = string.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT wraps long output and ends it with a newline, so the parameter
                // carries line breaks.
                String param = Base64.encodeToString(data, Base64.DEFAULT);

                APIService apiService = retrofit.create(APIService.class);

                Call<ResponseBody> call = apiService.initRequestWithParam(param);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Dismissed before parsing so the spinner closes even when the body is
                        // unreadable or the JSON is malformed.
                        progress.dialog.dismiss();
                        String result;
                        try {
                            // Retrofit gives a null body for non-2xx replies, so this throws and
                            // leaves result empty; JSON parsing then throws, and the outer catch
                            // drops it with nothing shown.
                            result = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = "";
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The reply must carry both errorMessage and status; getString throws
                            // if either is missing, and the catch below drops the whole reply.
                            String errorMsg = jsonObject.getString("errorMessage");
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                Intent intent = new Intent(context, PaymentOptions.class);
                                intent.putExtra("PageName", "DIDNumber");
                                // All extras are strings, with numberId converted by concatenation
                                // and LocalPrice left empty for this flow.
                                intent.putExtra("Credits", "" + rate);
                                intent.putExtra("LocalPrice", "");
                                intent.putExtra("DIDNumberID", "" + numberId);
                                context.startActivity(intent);
                            } else {
                                final Dialog dialog = new Dialog(context);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.frendy_common_dialog);
                                // Not cancelable, so only the OK button closes it.
                                dialog.setCancelable(false);
                                ((TextView) dialog.findViewById(R.id.txtHeading)).setVisibility(View.INVISIBLE);
                                TextView message = (TextView) dialog.findViewById(R.id.txtMessage);
                                Button okButton = (Button) dialog.findViewById(R.id.btnOk);
                                message.setText(errorMsg);
                                okButton.setText(context.getResources().getString(R.string.ok));
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures only close the spinner; the user gets no message.
                        progress.dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progress.dialog.dismiss();
            }
        } else {
            progress.dialog.dismiss();
            // Offline, the request is never built and a short toast is shown instead.
            Toast.makeText(context, R.string.internetconnection, Toast.LENGTH_SHORT).show();
        }
    }
}
