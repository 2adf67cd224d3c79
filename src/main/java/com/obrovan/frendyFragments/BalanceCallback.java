/*
 * Handles the reply to the per-number rate request sent from an expanded call-log row. On every
 * outcome it hides the row's progress bar and shows the minutes layout. On a "success" reply it
 * divides the stored balance by the returned rate and writes the whole number of minutes into the
 * row's text view. The fields are that row's views and stores, captured when the request is
 * queued.
 */
package com.obrovan.frendyFragments;

import okhttp3.ResponseBody;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class BalanceCallback implements Callback<ResponseBody> {
    final RecentCallLogFragment fragment;
    final ProgressBar progressBar;
    final LinearLayout layout;
    final PreferenceStore prefs;
    final TextView textView;
    final Context context;

    BalanceCallback(RecentCallLogFragment fragment, ProgressBar bar, LinearLayout layout, PreferenceStore prefs, TextView view, Context context) {
        this.fragment = fragment;
        this.progressBar = bar;
        this.layout = layout;
        this.prefs = prefs;
        this.textView = view;
        this.context = context;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Stays "NULL" when there is no body or reading it fails; that text is non-empty, so the
        // first branch below still runs and the JSON parse then throws a JSONException, which is
        // caught.
        String result = "NULL";
        try {
            if (response.body() != null) {
                result = new String(response.body().bytes());
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(result)) {
                try {
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    JSONObject jObject = new JSONObject(result);
                    // Any other status leaves the text view unchanged, and a missing "status" or
                    // "rate" key makes getString throw a JSONException, which is caught.
                    if (jObject.getString("status").equals("success")) {
                        String rate = jObject.getString("rate");
                        // A negative balance (a debt) counts as 0, and the result of dividing
                        // by the rate is truncated. For example, balance "10.5" at rate "2" gives
                        // "5 min.".
                        if (prefs.getBalance().length() != 0) {

                            int minutes = (int) (Math.max(0, Double.parseDouble(
                                    prefs.getBalance())) / Double.parseDouble(rate));
                            textView.setText(String.valueOf(minutes)
                                    + " "
                                    + context.getString(R.string.min)
                                    + ".");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A network failure still swaps the spinner for the minutes layout, leaving its previous
        // text in place.
        progressBar.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
    }
}
