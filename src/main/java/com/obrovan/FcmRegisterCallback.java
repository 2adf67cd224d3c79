/*
 * Handles the reply to the subscriber-info request that Home_4.onResume sends when the FCMRefresh
 * flag is set. A transport failure shows the network error dialog using the owning activity's
 * context. A readable body is parsed as JSON when non-empty, and its "status" and "error" fields
 * are logged.
 */
package com.obrovan;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.obrovan.frendySupportMods.MessageDisplayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class FcmRegisterCallback
        implements Callback<ResponseBody>
{
    final Home_4 home;

    FcmRegisterCallback(Home_4 home)
    {
        this.home = home;
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable throwable)
    {
        throwable.toString();
        new MessageDisplayer(home.context, home.context.getResources().getString(R.string.network_connection_error), home.context.getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
    {
        String responseStr;
        try
        {
            // A failed reply (non-2xx, no body) is read as empty and logs nothing.
            responseStr = response.isSuccessful() ? new String(response.body().bytes()) : "";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // If reading the body throws, the marker text "NULL" is non-empty, so it reaches the
            // JSON parser, which rejects it; the JSONException is printed below.
            responseStr = "NULL";
        }
        if (!TextUtils.isEmpty(responseStr)) {
            try
            {
                JSONObject jsonObject = new JSONObject(responseStr);
                // getString throws JSONException when either key is absent, so a reply lacking
                // "error" logs neither line.
                String status = jsonObject.getString("status");
                String error = jsonObject.getString("error");
                Log.e("Status", "FCM == " + status);
                Log.e("Status Mgs", "FCM == " + error);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
