/*
 * Cancels a DID subscription on the server and, on success, tells the user and resets local state.
 * loadSubscription shows a loading dialog, checks connectivity, Base64-encodes the unsubscribe URL
 * with the account number and subscription id, and queues it with Retrofit. On a "success" status
 * the callback unchecks the optional toggle and shows a non-cancelable message dialog whose OK
 * goes to FinishDialogListener. It then touches CardDetailsStore and clears the stored flag that
 * DidActivator sets. Transport failures, other statuses and unparsable replies only dismiss the
 * loading dialog.
 */
package com.obrovan.frendyDID;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.R;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendyLibs.AppHelper2;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.frendySupportMods.SwitchButton;
import com.obrovan.payment2.CardDetailsStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class SubscriptionNumberLoader {
    Context context;
    /**
     * Replaced on every call; the callbacks dismiss whichever dialog it holds when they run.
     */
    LoadingDialog loadingDialog;
    String lastMessage = "";
    ArrayList<DidNumberInfo> numbers = new ArrayList<>();
    /** Shown off once the number is unsubscribed. */
    public SwitchButton toggle;

    public SubscriptionNumberLoader(Context context) {
        this.context = context;
    }

    // Sends the unsubscribe request; on success shows the server message and updates the stored number state
    public final ArrayList<DidNumberInfo> loadSubscription(final String subscriptionId, final String unsubscribe_id) {
        // The result does not depend on the reply: the method returns the numbers field
        // immediately, while the request is still queued.
        loadingDialog = new LoadingDialog(context, "");
        loadingDialog.show();
        NetworkChecker networkChecker = new NetworkChecker(context);
        final PreferenceStore preferences = new PreferenceStore(context);
        if (networkChecker.isConnected()) {
            try {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
                // Retrofit needs a base URL ending in '/'; a builder exception lands in the outer
                // catch, which only dismisses the dialog.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferences.getGae()).client(client).build();
                StringBuilder b = new StringBuilder();
                b.append(AppConstants.httpsPrefix + preferences.getApi() + AppConstants.didUnsubscribePath + "account_id=" + preferences.getAccountNo() + "&subscription_id=" + subscriptionId);
                String s = b.toString();
                StringBuilder b2 = new StringBuilder();
                b2.append(s);
                String response = null;
                byte[] bytes = new byte[0];
                try {
                    bytes = s.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Flag 0 is Base64.DEFAULT. The encoded URL, held in the local named response, is
                // the request's only parameter.
                response = Base64.encodeToString(bytes, 0);
                retrofit.create(APIService.class).initRequestWithParam(response).enqueue(new Callback<ResponseBody>() {
                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loadingDialog.dialog.dismiss();
                        String prettyJson = "";
                        try {
                            // A non-2xx reply or a failed read leaves "", which JSONObject
                            // rejects, so nothing happens beyond the dismissal.
                            prettyJson = response.isSuccessful() ? new String(response.body().bytes()) : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsnobject = new JSONObject(prettyJson);
                            // Read before the status, so a success reply lacking errorMessage
                            // skips all of the success handling; when present, the text becomes
                            // the dialog's message.
                            String message = jsnobject.getString("errorMessage");
                            String status = jsnobject.getString("status");
                            // Case is ignored, so "SUCCESS" also counts.
                            if (status.equalsIgnoreCase("success")) {
                                // toggle is public and optional; when callers never set it, this
                                // step is skipped.
                                if (toggle != null) toggle.setChecked(false);
                                final SubscriptionNumberLoader loader = SubscriptionNumberLoader.this;
                                final Context dialogContext = context;
                                final Dialog dialog = new Dialog(dialogContext);
                                // 1 is Window.FEATURE_NO_TITLE, which must be requested before
                                // setContentView.
                                dialog.requestWindowFeature(1);
                                dialog.setContentView(R.layout.frendy_common_dialog);
                                // Back presses and outside touches cannot close the dialog, so OK,
                                // which finishes the VirtualNumberActivity, is the only way out.
                                dialog.setCancelable(false);
                                TextView textView = (TextView) dialog.findViewById(R.id.txtHeading);
                                // INVISIBLE hides the heading but keeps its space in the layout,
                                // unlike GONE.
                                textView.setVisibility(View.INVISIBLE);
                                TextView textView2 = (TextView) dialog.findViewById(R.id.txtMessage);
                                Button button = (Button) dialog.findViewById(R.id.btnOk);
                                textView2.setText(message);
                                button.setText(dialogContext.getResources().getString(R.string.ok));
                                button.setOnClickListener(new FinishDialogListener(loader, dialogContext, dialog));
                                // The steps below run right after show, without waiting for OK.
                                dialog.show();
                                final Context storeContext = context;
                                final AppHelper2 appHelper = AppHelper2.getInstance();
                                // Anything thrown by the CardDetailsStore constructor or its
                                // isStoreAvailable call is swallowed, so the preference updates
                                // below still run.
                                try {
                                    new CardDetailsStore(storeContext, appHelper);
                                    CardDetailsStore.isStoreAvailable();
                                } catch (Exception e2) {
                                }
                                // Clears the flag that DidActivator sets to true on activation.
                                preferences.setFlag(false);
                                preferences.setDisplayNumber(preferences.getDisplayNumber());
                            }
                        } catch (Exception e3) {
                        }
                    }

                    public final void onFailure(Call<ResponseBody> call, Throwable th) {
                        loadingDialog.dialog.dismiss();
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
                loadingDialog.dialog.dismiss();

            }
        } else {
            loadingDialog.dialog.dismiss();
            // Offline, only the toast is shown and no request is made.
            Toast.makeText(context, R.string.internetconnection, Toast.LENGTH_SHORT).show();
        }
        return numbers;
    }
}
