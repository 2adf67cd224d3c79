/*
 * Processes the reply to a pack deactivation sent by PlanHistory.unsubscribePack. The dialog
 * closes once status and errorMessage are read. Then, whatever the status, a new MyPlanAdapter is
 * attached to the given recycler; on success this follows the stored plan changes described below.
 * Malformed JSON and transport failures both close the dialog and show a network-error message.
 */
package com.obrovan.plans;

import okhttp3.ResponseBody;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obrovan.R;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the unsubscribe result; on success it clears the stored recharge type and marks the plan
 * at history.position as no longer subscribed.
 */
final class PlanUnsubscribeCallback implements Callback<ResponseBody>
{
    /**
     * The store that unsubscribePack read the account number from, reused here to clear the
     * recharge type.
     */
    final PreferenceStore preferenceStore;
    final PlanHistory history;
    final RecyclerView recycler;

    PlanUnsubscribeCallback(PlanHistory h, PreferenceStore p, RecyclerView r)
    {
        history = h;
        preferenceStore = p;
        recycler = r;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
    {
        String responseString = "";
        try
        {
            responseString = response.isSuccessful() ? new String(response.body().bytes()) : "";
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            JSONObject jsonResponse = new JSONObject(responseString);
            String status = jsonResponse.getString("status");
            String errorMsg = jsonResponse.getString("errorMessage");

            // Dismissed only after status and errorMessage are read, so a malformed response
            // takes the onFailure path instead.
            this.history.progress.dialog.dismiss();

            // Matched case-insensitively, so "Success" counts.
            if (status.equalsIgnoreCase("success"))
            {
                // Cleared before the list update, so the stored recharge type is null even if the
                // position lookup below then throws.
                this.preferenceStore.setRechargeType(null);
                // position must index items; get throws outside that range, and only JSONException
                // is caught.
                this.history.items.get(this.history.position).subscriptionStatus = "0";

                this.history.adapter = new MyPlanAdapter(this.history.context, this.history.items, recycler);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.history.context,
                        LinearLayoutManager.VERTICAL, false);
                recycler.setHasFixedSize(true);
                recycler.setLayoutManager(mLayoutManager);
                recycler.setAdapter(this.history.adapter);
            }
            else
            {
                // A non-success status redraws the unchanged list and shows the user no error
                // text.
                this.history.adapter = new MyPlanAdapter(this.history.context, this.history.items, recycler);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.history.context,
                        LinearLayoutManager.VERTICAL, false);
                recycler.setHasFixedSize(true);
                recycler.setLayoutManager(mLayoutManager);
                recycler.setAdapter(this.history.adapter);
            }
        }
        catch (JSONException e)
        {
            onFailure(call, e);
        }
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t)
    {
        // Called from onResponse only before its dismiss, so the dialog is still showing here.
        this.history.progress.dialog.dismiss();
        MessageDisplayer messageDisplayer = new MessageDisplayer(this.history.context,
                this.history.context.getResources().getString(R.string.network_connection_error),
                this.history.context.getResources().getString(R.string.network_connection_error_mgs));
        messageDisplayer.showNetworkErrorDialog();
    }
}
