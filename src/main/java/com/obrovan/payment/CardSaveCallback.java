/*
 * Handles the server's reply to a card-save request on behalf of a PurchaseHandler. It dismisses
 * the handler's loading dialog and parses the JSON body. On a "true" status it copies the payment
 * form into default shared preferences and shows a success dialog; any other status shows a
 * failure dialog. The handler's showProgress must have run first, because every path dismisses its
 * loadingDialog. In both dialogs, OK also finishes the handler's activity.
 */
package com.obrovan.payment;

import okhttp3.ResponseBody;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obrovan.R;
import com.obrovan.frendyFragments.PaymentFormFragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * On Android, Retrofit delivers these callbacks on the main thread, which is what allows the
 * dialog work and view reads below.
 */
public final class CardSaveCallback implements Callback<ResponseBody> {
    /**
     * Provides the activity used for dialogs, preferences and finishing, and the loading dialog to
     * dismiss.
     */
    final PurchaseHandler handler;

    public CardSaveCallback(PurchaseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String responseStr = "NULL";
        try {
            // A non-2xx reply becomes "", which the empty check below handles. If reading the body
            // throws, the text stays "NULL", which is not empty, so it reaches JSON parsing, fails
            // there and is printed by the catch.
            responseStr = response.isSuccessful() ? new String(response.body().bytes()) : "";
        } catch (IOException e) {
            e.printStackTrace();
        }
        new StringBuilder().append(responseStr);
        try {
            // Empty reply: only the spinner closes; no dialog or message appears.
            if (TextUtils.isEmpty(responseStr)) {
                this.handler.loadingDialog.dialog.dismiss();
                return;
            }
            this.handler.loadingDialog.dialog.dismiss();
            try {
                // getString throws JSONException when "status" or "error" is absent, so neither
                // dialog is shown.
                JSONObject object = new JSONObject(responseStr);
                final String status = object.getString("status");
                final String error = object.getString("error");
                // Case-insensitive, so "TRUE" also counts as success. The "error" value is the
                // message text in both dialogs.
                if (status.equalsIgnoreCase("true")) {
                    // Reads the static views of PaymentFormFragment, so that form must still hold
                    // its values when the reply arrives. Each of the ten fields and the two "true"
                    // flags is written with its own editor and apply.
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardNumber", PaymentFormFragment.cardNumber.getText().toString()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardYear", PaymentFormFragment.cardYear.getText().toString()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardMonth", PaymentFormFragment.cardMonth.getText().toString()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardCVC", PaymentFormFragment.cardCvc.getText().toString()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardName", PaymentFormFragment.cardName.getText().toString()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardEmail", PaymentFormFragment.cardEmail.getText().toString()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardAddress", PaymentFormFragment.cardAddress.getText().toString()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardCity", PaymentFormFragment.cardCity.getText().toString()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardZipCode", PaymentFormFragment.cardZipCode.getText().toString()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardCountry", PaymentFormFragment.countryPicker.getSelectedCountryName()).apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardDetailsSaveInStripe", "true").apply();
                    PreferenceManager.getDefaultSharedPreferences(this.handler.activity).edit().putString("CardDetailsSaveInApp", "true").apply();
                    // The return after show keeps the failure dialog from also being built.
                    final Dialog dialog = new Dialog(this.handler.activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.frendy_common_dialog);
                    ((TextView) dialog.findViewById(R.id.txtHeading)).setText(R.string.success);
                    TextView txt_message = (TextView) dialog.findViewById(R.id.txtMessage);
                    Button btnok = (Button) dialog.findViewById(R.id.btnOk);
                    txt_message.setText(error);
                    btnok.setText(this.handler.activity.getResources().getString(R.string.ok));
                    btnok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            CardSaveCallback.this.handler.activity.finish();
                        }
                    });
                    dialog.show();
                    return;
                }
                // Failure path: the heading comes from R.string.failure, and OK still finishes the
                // activity, so the user leaves the screen either way.
                final Dialog dialog = new Dialog(this.handler.activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.frendy_common_dialog);
                ((TextView) dialog.findViewById(R.id.txtHeading)).setText(this.handler.activity.getResources().getString(R.string.failure));
                TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                Button btnok1 = (Button) dialog.findViewById(R.id.btnOk);
                txtMessage.setText(error);
                btnok1.setText(this.handler.activity.getResources().getString(R.string.ok));
                btnok1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        CardSaveCallback.this.handler.activity.finish();
                    }
                });
                dialog.show();
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } catch (NumberFormatException e3) {
            e3.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Transport failure: the spinner closes and nothing is stored or shown.
        this.handler.loadingDialog.dialog.dismiss();
    }
}
