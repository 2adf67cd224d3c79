/*
 * Handles a balance reply by parsing it as JSON and updating the shared credit label
 * AppConstants.creditValueText. A "success" status, in any case, shows the "balance" value after
 * the credits string and saves it through settings.setBalance; any other status shows "???"
 * instead. An empty body, which is what every non-2xx reply becomes, opens the network error
 * dialog. Strings and the dialog come from loader.context, which is read when the reply arrives.
 */
package com.obrovan.balance;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.obrovan.R;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BalanceCallback implements Callback<ResponseBody> {

    /**
     * Used only for its context field, which must be set by the time the reply comes in.
     */
    final BalanceLoader loader;
    final PreferenceStore settings;

    public BalanceCallback(BalanceLoader loader, PreferenceStore settings) {
        this.loader = loader;
        this.settings = settings;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String data;
        try {
            // If reading fails, data becomes "NULL", which is not empty, so it goes on to JSON
            // parsing, fails there and is only logged. An HTTP error status leaves data empty.
            data = response.isSuccessful() ? new String(response.body().bytes()) : "";

        } catch (IOException e) {
            e.printStackTrace();
            data = "NULL";
        }

        if (TextUtils.isEmpty(data)) {
            new MessageDisplayer(loader.context,
                    loader.context.getResources().getString(R.string.network_connection_error),
                    loader.context.getResources().getString(R.string.network_connection_error_mgs))
                    .showNetworkErrorDialog();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing "status" or "balance" key throws JSONException, which is only printed,
                // so the label keeps its previous text.
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    String balance = jsonObject.getString("balance");
                    // Example: a credits string "Credits" and a balance "12.50" show "Credits:
                    // 12.50".
                    AppConstants.creditValueText.setText(
                            loader.context.getString(R.string.credits)  + ": " + balance
                    );
                    settings.setBalance(balance);
                    Log.e("Balance onCreate ", "balance " + data);
                } else {
                    AppConstants.creditValueText.setText(
                            loader.context.getString(R.string.credits) + ": " + "???"
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Transport failures are ignored: no dialog appears and the label keeps its previous text.
     */
    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        
    }
}
