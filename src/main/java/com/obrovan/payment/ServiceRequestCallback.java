/*
 * Handles a server reply that, on success, clears the saved card. Unlike CardDeleteCallback, it
 * first dismisses cardManager.progress, on replies and on transport failures alike. The reply is
 * parsed as JSON with status and error. Status "true" resets the saved-card flags and fields in
 * the default shared preferences, hides the card layout and shows a Deleted dialog. Anything else
 * shows a Failed dialog with the server's error text. The caller must set progress before
 * enqueueing, since the manager's constructors leave it null.
 */
package com.obrovan.payment;

import okhttp3.ResponseBody;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obrovan.R;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * this class provide callback for retro fit sync response.
 */
public final class ServiceRequestCallback implements Callback<ResponseBody> {

    /**
     * Supplies the activity, the card layout and the progress dialog; all three must be set before
     * a reply arrives.
     */
    final SavedCardManager cardManager;

    public ServiceRequestCallback(SavedCardManager c)
    {
        cardManager = c;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
    {
        // Dismissed before anything else, so the spinner closes even when the body is empty or the
        // parse fails; a null progress throws here before any handling.
        cardManager.progress.dialog.dismiss();
        // The "NULL" default survives only an IOException while reading; it is non-empty, so it
        // reaches the parser, fails there and is logged by the catch.
        String responseString = "NULL";

        try
        {
            responseString = response.isSuccessful() ? new String(response.body().bytes()) : "";
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // An unsuccessful HTTP status yields "" and the method returns with no message, after the
        // progress dialog is already gone.
        if (!TextUtils.isEmpty(responseString))
        {
            try
            {
                JSONObject jsonResponse = new JSONObject(responseString);
                // A missing status or error key throws JSONException, which the catch only logs.
                String status = jsonResponse.getString("status");
                String mgs = jsonResponse.getString("error");
                // Only the exact string "true" selects the success branch.
                boolean s = status.equals("true");

                if (s)
                {
                    // Save flags are reset before the layout is hidden; a null cardLayout throws
                    // after them, leaving the card fields below uncleared and no dialog shown.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardDetailsSaveInApp", "false");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardDetailsSaveInStripe", "false");
                    editor.apply();

                    cardManager.cardLayout.setVisibility(View.GONE);

                    // Clearing writes empty strings, so the keys remain present with "" values.
                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardNumber", "");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardYear", "");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardMonth", "");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardCVC", "");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardName", "");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardEmail", "");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardAddress", "");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardCity", "");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardZipCode", "");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardCountry", "");
                    editor.apply();

                    // Deleted heading with the server's error text as the body, shown over
                    // cardManager.activity.
                    final Dialog dialog = new Dialog(cardManager.activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);

                    TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                    TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                    txtHeading.setText(cardManager.activity.getResources().getString(R.string.deleted));
                    Button btnDone = (Button) dialog.findViewById(R.id.btnOk);

                    txtMessage.setText(mgs);
                    btnDone.setText(cardManager.activity.getResources().getString(R.string.ok));

                    btnDone.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                else
                {
                    // error
                    final Dialog dialog = new Dialog(cardManager.activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);

                    TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                    TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                    // On failure all stored card data is kept, and the same text appears under the
                    // Failed heading.
                    txtHeading.setText(cardManager.activity.getResources().getString(R.string.failed));
                    Button btnDone = (Button) dialog.findViewById(R.id.btnOk);

                    txtMessage.setText(mgs);
                    btnDone.setText(cardManager.activity.getResources().getString(R.string.ok));

                    btnDone.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public final void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
            catch (Exception e)
            {
                // Any JSON or view error is only printed; the user sees nothing.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t)
    {
        // Transport failures close the spinner but show no message.
        cardManager.progress.dialog.dismiss();
    }
}
