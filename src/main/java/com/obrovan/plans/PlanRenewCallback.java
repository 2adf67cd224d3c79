/*
 * Applies the result of an auto-debit change for the plan at history.position. After status and
 * errorMessage are read, the progress dialog closes. On "success", the item's autoDebit becomes
 * "0" when statusFlag is "0" and "1" otherwise. In every case the list is redrawn with a new
 * MyPlanAdapter on the given recycler. JSON errors and transport failures both end in onFailure's
 * network-error dialog.
 */
package com.obrovan.plans;

import okhttp3.ResponseBody;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obrovan.R;
import com.obrovan.frendySupportMods.MessageDisplayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class PlanRenewCallback implements Callback<ResponseBody>
{
    final PlanHistory history;
    /**
     * The recycler to redraw, passed in by the caller rather than taken from history.
     */
    final RecyclerView recycler;

    PlanRenewCallback(PlanHistory h, RecyclerView r)
    {
        history = h;
        recycler = r;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
    {
        String responseString = "";
        try
        {
            // On a failed reply or read failure the string stays empty and the JSON parse throws
            // JSONException, which takes the onFailure path.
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
            // Read before the dismiss, so a response without errorMessage takes the onFailure
            // path instead.
            String errorMsg = jsonResponse.getString("errorMessage");

            this.history.progress.dialog.dismiss();

            if (status.equalsIgnoreCase("success"))
            {
                new StringBuilder("===").append(this.history.statusFlag);
                // Any flag other than "0", such as "1" or "2", takes the else branch and stores
                // "1".
                if (this.history.statusFlag.equals("0"))
                {
                    // Only the in-memory item changes; position must index items or get throws,
                    // and that exception is not caught here.
                    this.history.items.get(this.history.position).autoDebit = "0";
                    new StringBuilder("111==").append(this.history.items.get(this.history.position).autoDebit);

                    // Rebuilds the adapter and layout manager from the updated list rather than
                    // notifying the existing adapter.
                    this.history.adapter = new MyPlanAdapter(this.history.context, this.history.items, recycler);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.history.context,
                            LinearLayoutManager.VERTICAL, false);
                    recycler.setHasFixedSize(true);
                    recycler.setLayoutManager(mLayoutManager);
                    recycler.setAdapter(this.history.adapter);
                }
                else
                {
                    this.history.items.get(this.history.position).autoDebit = "1";
                    new StringBuilder("222==").append(this.history.items.get(this.history.position).autoDebit);

                    this.history.adapter = new MyPlanAdapter(this.history.context, this.history.items, recycler);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.history.context,
                            LinearLayoutManager.VERTICAL, false);
                    recycler.setHasFixedSize(true);
                    recycler.setLayoutManager(mLayoutManager);
                    recycler.setAdapter(this.history.adapter);
                }
            }
            else
            {
                // On a non-success status the list is redrawn with unchanged values, and
                // errorMessage is not displayed.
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
        // Every JSON read comes before the dismiss in onResponse, so when called from there the
        // dialog is still open.
        this.history.progress.dialog.dismiss();
        MessageDisplayer messageDisplayer = new MessageDisplayer(this.history.context,
                this.history.context.getResources().getString(R.string.network_connection_error),
                this.history.context.getResources().getString(R.string.network_connection_error_mgs));
        messageDisplayer.showNetworkErrorDialog();
    }
}
