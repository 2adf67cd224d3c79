/*
 * Handles the recharge history response by parsing a JSON array of records into items appended to
 * the shared state's list. It then attaches a new adapter over that list and shows the empty view
 * only if the list is still empty. An empty or unsuccessful response dismisses the loading dialog,
 * finishes the RechargeHistory screen and shows a retry message. A network failure dismisses the
 * dialog and finishes the screen. Items are added to state.items without clearing it, so a second
 * response would append to the records already there.
 */
package com.obrovan.RechargeHistoryPack;

import okhttp3.ResponseBody;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obrovan.RechargeHistory;
import com.obrovan.frendySupportMods.MessageDisplayer;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RechargeHistoryCallback implements Callback<ResponseBody> {

    final RechargeHistoryState state;

    public RechargeHistoryCallback(RechargeHistoryState state) {
        this.state = state;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


        // "NULL" survives only if reading the body throws an IOException. It is non-empty, so it
        // reaches the JSON parse, which fails and leaves the list empty, so the empty view is
        // shown.
        String responseString = "NULL";
        try {
            // An HTTP error status has no body; it takes the empty-body path below.
            responseString = response.isSuccessful() ? new String(response.body().bytes()) : "";
        } catch (IOException e) {
            e.printStackTrace();
        }

        int index=0;
        try {

            if (!TextUtils.isEmpty(responseString)) {
                // The dialog is dismissed before parsing, so it closes even if parsing fails.
                state.progress.dialog.dismiss();

                    try {
                        JSONArray jsonArray = new JSONArray(responseString);


                        // Every object must have all five keys, or getString throws and the catch
                        // below ends the loop. Records added before the bad one stay in the list,
                        // and the rest are skipped.
                        for (index = 0; index < jsonArray.length() ;index++) {

                          JSONObject json=jsonArray.getJSONObject(index);
                            String type=json.getString("type");
                            String date=json.getString("date");
                            String amount=json.getString("amount");
                            String transactionId=json.getString("transactionId");
                            String notes=json.getString("notes");

                            RechargeHistoryItem item = new RechargeHistoryItem();
                            item.type = type;
                            item.date = date;
                            item.amount = amount;
                            item.transactionId =transactionId;
                            item.notes =notes;
                            state.items.add(item);


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Both branches attach a fresh adapter over the same list; only the empty
                    // view's visibility differs.
                    if (state.items.size() == 0) {
                        Log.e("No list", "---");
                        state.emptyView.setVisibility(View.VISIBLE);
                        state.adapter = new RechargeHistoryAdapter(state.context, state.items);
                        state.recyclerView.setAdapter(state.adapter);

                    } else {
                        state.emptyView.setVisibility(View.GONE);

                        Log.e("values in list", "---");
                        state.adapter = new RechargeHistoryAdapter(state.context, state.items);
                        state.recyclerView.setAdapter(state.adapter);

                    }


            } else {
                state.progress.dialog.dismiss();
                ((RechargeHistory) state.context).finish();
                new MessageDisplayer(state.context, "Please try again", Toast.LENGTH_LONG).showToast();

            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // With no response at all, the screen is closed without a message.
        state.progress.dialog.dismiss();
        ((RechargeHistory) state.context).finish();
    }

}
