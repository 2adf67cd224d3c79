/*
 * Handles the server's reply to a saved-card delete, which SavedCardManager.deleteCard enqueues.
 * Each reply is parsed as JSON with a status and an error text. On status "true" it wipes the
 * stored card fields from the default shared preferences, hides the manager's card layout and
 * shows a Deleted dialog; otherwise it shows a Failed dialog with the same error text. Every
 * dialog and preference write goes through the manager's activity, so that activity must still be
 * usable when the reply arrives.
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

public final class CardDeleteCallback implements Callback<ResponseBody>
{
    /**
     * Source of the activity used for preferences and dialogs, and of the card layout hidden after
     * a delete; its cardLayout is only set by the four-argument SavedCardManager constructor.
     */
    final SavedCardManager cardManager;

    public CardDeleteCallback(SavedCardManager c)
    {
        cardManager = c;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
    {
        // Stays "NULL" when reading the body throws; that is not empty, so the parse below throws
        // and the catch swallows it. A failed HTTP reply gives "" and skips all handling, so no
        // dialog appears.
        String responseString = "NULL";

        try
        {
            responseString = response.isSuccessful() ? new String(response.body().bytes()) : "";
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(responseString))
        {
            try
            {
                JSONObject jsonResponse = new JSONObject(responseString);
                // Both keys must exist or getString throws into the catch below without any
                // message; the error text becomes the dialog message on either outcome.
                String status = jsonResponse.getString("status");
                String mgs = jsonResponse.getString("error");
                // Exact, case-sensitive match: "True" or "1" counts as failure.
                boolean s = status.equals("true");

                if (s)
                {
                    // The two save flags are written before the layout is hidden, so a failure
                    // there leaves them "false" while the card fields below keep their values.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardDetailsSaveInApp", "false");
                    editor.apply();

                    editor = PreferenceManager.getDefaultSharedPreferences(cardManager.activity).edit();
                    editor.putString("CardDetailsSaveInStripe", "false");
                    editor.apply();

                    // cardLayout is null unless the manager came from the four-argument
                    // constructor; then this throws into the catch and no dialog appears.
                    cardManager.cardLayout.setVisibility(View.GONE);

                    // Each field is overwritten with an empty string rather than removed, so later
                    // reads get "" instead of their default.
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

                    // Uses the common dialog layout, which must contain txtMessage, txtHeading and
                    // btnOk; if an id is missing, findViewById returns null and setText throws
                    // into the catch.
                    final Dialog dialog = new Dialog(cardManager.activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);

                    TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                    TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                    txtHeading.setText(cardManager.activity.getResources().getString(R.string.deleted));
                    Button btnDone = (Button) dialog.findViewById(R.id.btnOk);

                    txtMessage.setText(mgs);
                    btnDone.setText(cardManager.activity.getResources().getString(R.string.ok));

                    // The button only dismisses; nothing else runs after the user closes the
                    // dialog.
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
                    // Same dialog as the success branch but with the Failed heading; nothing is
                    // cleared from preferences.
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
                e.printStackTrace();
            }
        }
    }

    /**
     * A transport failure is ignored: no dialog, no log and no preference change.
     */
    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t)
    {
    }
}
