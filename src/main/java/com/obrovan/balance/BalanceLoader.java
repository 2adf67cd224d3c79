/*
 * Fetches the current balance and shows the server's reply text, as is, in the shared credit
 * label. fetchBalance builds a Retrofit service rooted at httpsPrefix plus the stored Gae value,
 * calls initRequestBalance with "getBalance" and the stored username, and enqueues an inline
 * callback. That callback does no JSON parsing: the whole body is treated as the balance, shown
 * after the credits string and saved through settings.setBalance. The public context field is also
 * what BalanceCallback reads for strings and dialogs.
 */
package com.obrovan.balance;

import okhttp3.ResponseBody;

import android.content.Context;
import android.text.TextUtils;

import com.obrovan.R;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;

import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class BalanceLoader {
    PreferenceStore settings;
    public Context context;

    public BalanceLoader(Context context, PreferenceStore settings) {
        this.context = context;
        this.settings = settings;
    }

    public final void fetchBalance() {
        try {
            // A new Retrofit instance is built on each call; no converter is added, so the service
            // hands back the raw ResponseBody.
            final APIService service = new Retrofit.Builder()
                    .baseUrl(AppConstants.httpsPrefix + settings.getGae())
                    .build().create(APIService.class);
            Call<ResponseBody> call = service.initRequestBalance("getBalance", settings.getUsername());

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String responseData;
                    try {
                        // A non-2xx reply becomes empty text and shows "???"; a read error becomes
                        // the literal text "NULL", which is not empty and so is shown and saved
                        // like a balance.
                        responseData = response.isSuccessful() ? new String(response.body().bytes()) : "";
                    } catch (IOException e) {
                        e.printStackTrace();
                        responseData = "NULL";
                    }
                    try {
                        Log.e("Balance onCreate ", "Response " + responseData);
                        if (TextUtils.isEmpty(responseData)) {
                            AppConstants.creditValueText.setText(context.getString(R.string.credits)
                                    + ": " + "???");
                        } else {
                            // Example: a body "12.50" shows the credits string followed by ":
                            // 12.50" and saves "12.50".
                            AppConstants.creditValueText.setText(context.getString(R.string.credits)
                                    + ": " + responseData);
                            settings.setBalance(responseData);
                            Log.e("Balance onCreate ", "balance " + responseData);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // Transport failures leave the label unchanged and show nothing.
                @Override
                public final void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            // Errors while building the request, such as an invalid base URL, are only printed.
            e.printStackTrace();
        }
    }
}
