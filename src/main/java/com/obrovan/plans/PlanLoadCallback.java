/*
 * Fills the plan history list from the server's reply. The JSON must carry status and
 * errorMessage. On "success", each entry of data.history becomes a PlanItem appended to
 * history.items. Then either a new MyPlanAdapter is attached to the recycler or the empty-state
 * views are shown, and the progress dialog is closed. A non-success status shows the empty state.
 * Any exception, including a malformed reply, goes to onFailure, which closes the dialog and shows
 * a network-error message. The PlanHistory must come from its list constructor and have progress
 * set.
 */
package com.obrovan.plans;

import okhttp3.ResponseBody;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.obrovan.R;
import com.obrovan.frendySupportMods.MessageDisplayer;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PlanLoadCallback implements Callback<ResponseBody>
{
    /**
     * Shared with the screen; its items list is mutated here and its adapter field replaced.
     */
    final PlanHistory history;

    public PlanLoadCallback(PlanHistory history)
    {
        this.history = history;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
    {
        // Stays empty if the reply failed or its body cannot be read, so the JSON parse below
        // throws and the catch takes the onFailure path.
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
            // getString throws when the key is absent, so a response lacking errorMessage takes
            // the onFailure path even if status is success.
            String errorMsg = jsonResponse.getString("errorMessage");
            String status = jsonResponse.getString("status");

            // Case-insensitive, so "SUCCESS" or "Success" also take this branch.
            if (status.equalsIgnoreCase("success"))
            {
                // Requires a data object holding a history array; if either is missing, the call
                // throws to onFailure.
                JSONObject dataObj = jsonResponse.getJSONObject("data");
                JSONArray history;

                history = dataObj.getJSONArray("history");

                // Every listed field must be present in each entry; one missing key aborts the
                // loop and takes the onFailure path, leaving the items added so far unshown.
                for (int i = 0; i < history.length(); i++)
                {
                    PlanItem item;

                    JSONObject historyObj = history.getJSONObject(i);

                    String id = historyObj.getString("id");
                    String iAccount = historyObj.getString("i_account");
                    String expiryDate = historyObj.getString("expiry_date");
                    String subscriptionStatus = historyObj.getString("subscription_status");
                    String amount = historyObj.getString("amount");
                    String created = historyObj.getString("created");
                    String flexiSpecialPackId = historyObj.getString("flexi_special_pack_id");
                    String autoDebit = historyObj.getString("auto_debit");
                    String type = historyObj.getString("type");
                    String name = historyObj.getString("name");
                    String region = historyObj.getString("region");

                    // All fields are kept as strings exactly as received, including amount and the
                    // flags.
                    item = new PlanItem();
                    item.id = id;
                    item.iAccount = iAccount;
                    item.expiryDate = expiryDate;
                    item.subscriptionStatus = subscriptionStatus;
                    item.amount = amount;
                    item.created = created;
                    item.flexiSpecialPackId = flexiSpecialPackId;
                    item.autoDebit = autoDebit;
                    item.type = type;
                    item.name = name;
                    item.region = region;
                    // Appended without clearing first, so earlier entries in the list stay and a
                    // repeated load adds the same plans again.
                    this.history.items.add(item);
                }

                new StringBuilder(" === ").append(this.history.items.size());

                // Counts every item in the list, not only this reply's, so an empty reply still
                // shows the list if items already held entries.
                if (this.history.items.size() > 0)
                {
                    this.history.emptyImage.setVisibility(View.GONE);
                    this.history.recycler.setVisibility(View.VISIBLE);

                    // A fresh adapter and layout manager are attached each time instead of
                    // notifying the old adapter.
                    this.history.adapter = new MyPlanAdapter(this.history.context, this.history.items, this.history.recycler);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.history.context, LinearLayoutManager.VERTICAL, false);
                    this.history.recycler.setHasFixedSize(true);
                    this.history.recycler.setLayoutManager(mLayoutManager);
                    this.history.recycler.setAdapter(this.history.adapter);
                }
                else
                {
                    // The empty text is only made visible here; the list branch above does not
                    // touch it.
                    this.history.recycler.setVisibility(View.GONE);
                    this.history.emptyImage.setVisibility(View.VISIBLE);
                    this.history.emptyText.setVisibility(View.VISIBLE);
                }

                // Dismissal happens after the views are set, so a view exception above leaves the
                // dismissal to the onFailure path.
                this.history.progress.dialog.dismiss();
            }
            else
            {
                // A non-success status closes the dialog first and shows the empty state without
                // any message.
                this.history.progress.dialog.dismiss();
                this.history.recycler.setVisibility(View.GONE);
                this.history.emptyImage.setVisibility(View.VISIBLE);
                this.history.emptyText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            // Routes parse and view errors to the same network-error dialog as a transport
            // failure.
            onFailure(call, e);
        }
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t)
    {
        // Shows the generic network-error dialog whatever the cause in t, which is not logged.
        this.history.progress.dialog.dismiss();
        MessageDisplayer messageDisplayer = new MessageDisplayer(this.history.context,
                this.history.context.getResources().getString(R.string.network_connection_error),
                this.history.context.getResources().getString(R.string.network_connection_error_mgs));
        messageDisplayer.showNetworkErrorDialog();
    }
}
