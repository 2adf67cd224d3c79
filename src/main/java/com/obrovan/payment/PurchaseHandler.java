/*
 * Runs three kinds of purchase against a backend: a number, a pack, or credits. Each purchase
 * method checks connectivity, calls showProgress to open a loading dialog, and builds a Retrofit
 * service whose base URL is the https prefix plus session.getGae(). It then enqueues one call to
 * initRequestWithParam carrying a Base64-encoded request string. Each callback reads a successful
 * body as JSON, dismisses the loading dialog, and reads "status" and "error", and "error" is the
 * message text of every dialog it shows. The constructor used decides which fields are set, and
 * each method needs the fields it reads.
 */
package com.obrovan.payment;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obrovan.AddPack;
import com.obrovan.CountryDetails;
import com.obrovan.PacksAndDeals;
import com.obrovan.R;
import com.obrovan.frendyDID.DidActivator;
import com.obrovan.frendyFragments.PaymentFormFragment;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.ApiConfig;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class PurchaseHandler {

    /**
     * Hosts every dialog, gives the context for preferences and analytics, and is finished by some
     * success dialogs.
     */
    public   FragmentActivity activity;
    /**
     * Source of the request values: getGae for the base URL, getApi for the host inside the
     * encoded request, plus account number, username, country code and voucher id.
     */
    public   PreferenceStore session;
    /**
     * Set by the first three constructors only; purchasePack and purchaseCredits log to it when
     * accountCredit is "true".
     */
    FirebaseAnalytics analytics;
    /**
     * Created by showProgress and dismissed by the response and failure callbacks. They read this
     * field when they run, so they dismiss whichever dialog showProgress created last.
     */
    LoadingDialog loadingDialog;
    /**
     * saveCard picks the request form: "alreadySaved" omits the token, and any other value sends
     * stripeToken. When saveCard equals "true" in any letter case, the form's card details are
     * stored after success.
     */
    String stripeToken, saveCard, subscriberEmail, credits, purchaseType;
    /**
     * Request text that purchaseCredits Base64-encodes and sends without adding anything.
     */
    public String payload;

    /**
     * Sets every field purchaseForNumber and purchasePack read, including the token needed when
     * saveCard is not "alreadySaved".
     */
    public PurchaseHandler(FragmentActivity activity, String stripeToken, String saveCard, String subscriberEmail, String credits, PreferenceStore session, String purchaseType) {
        this.activity = activity;
        this.stripeToken = stripeToken;
        this.saveCard = saveCard;
        this.subscriberEmail = subscriberEmail;
        this.credits = credits;
        this.session = session;
        this.purchaseType = purchaseType;
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Leaves stripeToken null, which matches the "alreadySaved" forms of purchaseForNumber and
     * purchasePack, since those never include a token.
     */
    public PurchaseHandler(FragmentActivity activity, String saveCard, String subscriberEmail, String credits, String purchaseType, PreferenceStore session) {
        this.activity = activity;
        this.saveCard = saveCard;
        this.subscriberEmail = subscriberEmail;
        this.credits = credits;
        this.purchaseType = purchaseType;
        this.session = session;
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Sets what purchaseCredits reads: saveCard, payload and analytics.
     */
    public PurchaseHandler(FragmentActivity activity, String saveCard, String payload, PreferenceStore session) {
        this.activity = activity;
        this.saveCard = saveCard;
        this.payload = payload;
        this.session = session;
        analytics = FirebaseAnalytics.getInstance(activity);  // Obtain the FirebaseAnalytics instance.
}

    /**
     * Leaves saveCard, analytics and the purchase fields null, so any method reading them needs
     * another constructor.
     */
    public PurchaseHandler(FragmentActivity activity, String payload, PreferenceStore session) {
        this.activity = activity;
        this.payload = payload;
        this.session = session;
    }

    /**
     * Buys the number identified by numberId. On a "true" status it optionally stores card details
     * and passes the reply's "error" text to DidActivator. Without a connection only the network
     * error dialog appears and no request is made.
     */
    public void purchaseForNumber(final String numberId) {
        if (new NetworkChecker(activity).isConnected()) {
            showProgress();
            try {
                // The interceptor is set to Level.NONE, so it logs nothing. The 60-second connect
                // and read timeouts apply only to this method, because the other two use
                // Retrofit's default client.
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConstants.httpsPrefix + session.getGae())
                        .client(new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).addInterceptor(loggingInterceptor).build())
                        .build();

                APIService service = retrofit.create(APIService.class);
                Call<ResponseBody> call;

                // The request is a complete URL (https prefix, getApi host, purchase path, query),
                // Base64-encoded by ApiConfig and passed to initRequestWithParam on the getGae
                // base URL. The "alreadySaved" form carries no token, and autoDebit=1 is sent in
                // both forms.
                if (saveCard.equals("alreadySaved")) {
                    call = service.initRequestWithParam(ApiConfig.encodeBase64(AppConstants.httpsPrefix + session.getApi() + AppConstants.purchaseDidPath + "account_id=" + session.getAccountNo() + "&number_id=" + numberId +
                            "&mobileNumber=" + session.getUsername() + "&userCountryCode=" + session.getCountryCode() + "&autoDebit=1&subscriberEmail=" + subscriberEmail + "&credits=" + credits));

                } else {
                    // New-card form: carries stripeToken and a fixed stripeSaveCard=true whatever
                    // saveCard holds, while purchasePack forwards the saveCard value itself.
                    call = service.initRequestWithParam(ApiConfig.encodeBase64(AppConstants.httpsPrefix + session.getApi() + AppConstants.purchaseDidPath + "account_id=" + session.getAccountNo() + "&number_id=" + numberId +
                            "&mobileNumber=" + session.getUsername() + "&stripeToken=" + stripeToken + "&stripeSaveCard=true&userCountryCode=" + session.getCountryCode() + "&autoDebit=1&subscriberEmail=" + subscriberEmail + "&credits=" + credits));
                }
                // Retrofit runs this callback on Android's main thread, which is what lets it
                // dismiss and show dialogs.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String responseStr = "NULL";
                        try {
                            // Non-2xx replies become "" and close only the spinner. An IOException
                            // while reading leaves "NULL", which then fails JSON parsing and is
                            // printed by the broad catch below.
                            responseStr = response.isSuccessful() ? new String(response.body().bytes()) : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        new StringBuilder().append(responseStr);
                        try {
                            if (TextUtils.isEmpty(responseStr)) {
                                loadingDialog.dialog.dismiss();
                            } else {
                                loadingDialog.dialog.dismiss();
                                try {
                                    // A missing "status" or "error" key throws here; the catch
                                    // prints it and no dialog is shown.
                                    JSONObject object = new JSONObject(responseStr);
                                    final String status = object.getString("status");
                                    final String error = object.getString("error");

                                    // Exact, case-sensitive match, unlike CardSaveCallback, which
                                    // ignores case.
                                    if (status.equals("true")) {

                                        // save card details in app........
                                        if(saveCard.equalsIgnoreCase("true")) {
                                            // Values come from the static views of
                                            // PaymentFormFragment, so the form must still hold
                                            // what the user typed. Twelve keys go to default
                                            // shared preferences, each through its own editor and
                                            // apply.
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardNumber", PaymentFormFragment.cardNumber.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardYear", PaymentFormFragment.cardYear.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardMonth", PaymentFormFragment.cardMonth.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardCVC", PaymentFormFragment.cardCvc.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardName", PaymentFormFragment.cardName.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardEmail", PaymentFormFragment.cardEmail.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardAddress", PaymentFormFragment.cardAddress.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardCity", PaymentFormFragment.cardCity.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardZipCode", PaymentFormFragment.cardZipCode.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardCountry", PaymentFormFragment.countryPicker.getSelectedCountryName()).apply();

                                            // flags that the card is saved in Stripe and in the app
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardDetailsSaveInStripe", "true").apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardDetailsSaveInApp", "true").apply();
                                        }
                                        // Reached only on success, with the reply's "error" text
                                        // and true. This method shows no success dialog and does
                                        // not finish the activity itself.
                                        new DidActivator().registerDid(PurchaseHandler.this.activity, error, true);
                                    } else {
                                        // Failure: heading R.string.failed and the reply's "error"
                                        // text; OK only dismisses, leaving the activity open for
                                        // another try.
                                        Dialog dialog = new Dialog(activity);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.frendy_common_dialog);
                                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                        TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                        Button btnok = (Button) dialog.findViewById(R.id.btnOk);

                                        txtHeading.setText(activity.getResources().getString(R.string.failed));
                                        txtMessage.setText(error);
                                        btnok.setText(activity.getResources().getString(R.string.ok));

                                        btnok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.toString();
                        // Transport failure or cancellation: the spinner closes with no message to
                        // the user.
                        loadingDialog.dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline: no spinner is created and loadingDialog keeps its previous value.
            new MessageDisplayer(activity, activity.getResources().getString(R.string.network_connection_error), activity.getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
        }
    }

    /**
     * Buys the pack whose id session.getVoucherId returns. On a "true" status it records the
     * recharge type and optionally stores card details, then shows success only when the reply's
     * accountCredit is also "true".
     */
    public void purchasePack() {
        if (new NetworkChecker(activity).isConnected()) {
            showProgress();
            try {
                // No client is set, so Retrofit builds the library's default client with its
                // default timeouts.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConstants.httpsPrefix + session.getGae())
                        .build();

                APIService service = retrofit.create(APIService.class);

                Call<ResponseBody> call;
                // Same two request forms as purchaseForNumber, but keyed by iaccount and packId
                // and sent to rechargePackPath; the new-card form forwards saveCard as
                // stripeSaveCard.
                if (saveCard.equals("alreadySaved")) {
                    call = service.initRequestWithParam(ApiConfig.encodeBase64(AppConstants.httpsPrefix + session.getApi() + AppConstants.rechargePackPath + "iaccount=" + session.getAccountNo() + "&packId=" + session.getVoucherId() +
                            "&mobileNumber=" + session.getUsername() + "&userCountryCode=" + session.getCountryCode() + "&autoDebit=1&subscriberEmail=" + subscriberEmail + "&credits=" + credits));

                } else {
                    new StringBuilder().append("=== ").append(session.getVoucherId());
                    call = service.initRequestWithParam(ApiConfig.encodeBase64(AppConstants.httpsPrefix + session.getApi() + AppConstants.rechargePackPath + "iaccount=" + session.getAccountNo() + "&packId=" + session.getVoucherId() +
                            "&mobileNumber=" + session.getUsername() + "&stripeToken=" + stripeToken + "&stripeSaveCard=" + saveCard + "&userCountryCode=" + session.getCountryCode() + "&autoDebit=1&subscriberEmail=" + subscriberEmail + "&credits=" + credits));
                }
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String responseStr = "NULL";
                        try {
                            // Same reading rule as the other callbacks: non-2xx gives "", and a
                            // read error leaves "NULL" to fail parsing.
                            responseStr = response.isSuccessful() ? new String(response.body().bytes()) : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        new StringBuilder().append(responseStr);
                        try {
                            if (TextUtils.isEmpty(responseStr)) {
                                loadingDialog.dialog.dismiss();
                            } else {
                                loadingDialog.dialog.dismiss();
                                try {
                                    JSONObject object = new JSONObject(responseStr);
                                    final String status = object.getString("status");
                                    final String error = object.getString("error");

                                    if (status.equals("true")) {
                                        // Read first on success. If the key is missing, getString
                                        // throws, and the recharge type, card details and dialogs
                                        // are all skipped.
                                        String accountCredit = object.getString("accountCredit");

                                        // purchaseType must be non-null here: "PackOrDeal" stores
                                        // "PackOrDealRecharge" in the session, and any other value
                                        // sets the recharge type to null.
                                        if (purchaseType.equals("PackOrDeal")) {
                                            session.setRechargeType("PackOrDealRecharge");
                                        } else {
                                                session.setRechargeType(null);
                                        }

                                        // save card details in app........
                                        if(saveCard.equalsIgnoreCase("true")) {
                                            // Runs before the accountCredit check, so details are
                                            // stored even when the credit step reports a problem
                                            // below.
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardNumber", PaymentFormFragment.cardNumber.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardYear", PaymentFormFragment.cardYear.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardMonth", PaymentFormFragment.cardMonth.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardCVC", PaymentFormFragment.cardCvc.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardName", PaymentFormFragment.cardName.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardEmail", PaymentFormFragment.cardEmail.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardAddress", PaymentFormFragment.cardAddress.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardCity", PaymentFormFragment.cardCity.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardZipCode", PaymentFormFragment.cardZipCode.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardCountry", PaymentFormFragment.countryPicker.getSelectedCountryName()).apply();

                                            // flags that the card is saved in Stripe and in the app
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardDetailsSaveInStripe", "true").apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardDetailsSaveInApp", "true").apply();
                                        }
                                        // accountCredit decides the dialog: "true" logs an
                                        // analytics event and shows success, and anything else
                                        // shows R.string.error_occurred with the same "error"
                                        // text.
                                        if (accountCredit.equals("true")) {
                                            Bundle bundle = new Bundle();
                                            // Logged as the select_content event with item_id 101;
                                            // item_name and content_type tell pack purchases apart
                                            // from the credits_purchase event in purchaseCredits.
                                            bundle.putString("item_id","101");
                                            bundle.putString("item_name","packs_or_deal_purchase");
                                            bundle.putString("content_type","packs_and_deals");
                                            analytics.logEvent("select_content",bundle);
                                            // success_dialog........
                                            final Dialog dialog = new Dialog(activity);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.frendy_common_dialog);

                                            TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                            txtHeading.setText(activity.getResources().getString(R.string.success));

                                            TextView txt_message = (TextView) dialog.findViewById(R.id.txtMessage);
                                            Button btnok = (Button) dialog.findViewById(R.id.btnOk);
                                            txt_message.setText(error);
                                            btnok.setText(activity.getResources().getString(R.string.ok));
                                            btnok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Closes this activity, the static AddPack.activity,
                                                    // and one more screen chosen by
                                                    // AppConstants.pendingCode ("PacksAndDeals" or
                                                    // "CountryDetails"). Any other code closes only the
                                                    // first two, and each static reference read must be
                                                    // non-null when OK is tapped.
                                                    dialog.dismiss();
                                                    activity.finish();
                                                    AddPack.activity.finish();

                                                    if (AppConstants.pendingCode.equals("PacksAndDeals")) {
                                                        PacksAndDeals.currentActivity.finish();
                                                    } else if (AppConstants.pendingCode.equals("CountryDetails")) {
                                                        CountryDetails.activity.finish();
                                                    }
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            // Status was "true" but accountCredit was not: OK only
                                            // dismisses and the activity stays open.
                                            Dialog dialog = new Dialog(activity);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.frendy_common_dialog);

                                            TextView txt_message = (TextView) dialog.findViewById(R.id.txtMessage);
                                            TextView textView = (TextView) dialog.findViewById(R.id.txtHeading);
                                            textView.setText(activity.getResources().getString(R.string.error_occurred));

                                            Button btnok = (Button) dialog.findViewById(R.id.btnOk);
                                            txt_message.setText(error);
                                            btnok.setText(activity.getResources().getString(R.string.ok));
                                            btnok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            dialog.show();

                                        }
                                    } else {
                                        // Status not "true": same failed dialog as
                                        // purchaseForNumber, dismiss only.
                                        Dialog dialog = new Dialog(activity);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.frendy_common_dialog);
                                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                        TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                        Button btnok = (Button) dialog.findViewById(R.id.btnOk);

                                        txtHeading.setText(activity.getResources().getString(R.string.failed));
                                        txtMessage.setText(error);
                                        btnok.setText(activity.getResources().getString(R.string.ok));

                                        btnok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.toString();
                        // Transport failure: the spinner closes and nothing else happens.
                        loadingDialog.dialog.dismiss();
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline: the network error dialog replaces the whole purchase flow.
            new MessageDisplayer(activity, activity.getResources().getString(R.string.network_connection_error), activity.getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
        }
    }

    /**
     * Sends the caller's payload instead of building a query here. It then handles the reply like
     * purchasePack, except that no recharge type is set and a successful OK finishes only this
     * activity.
     */
    public void purchaseCredits() {
        if (new NetworkChecker(activity).isConnected()) {
            showProgress();
            try {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(AppConstants.httpsPrefix + session.getGae())
                        .build();

                APIService service = retrofit.create(APIService.class);
                // Every Java platform must support UTF-8, so the catch is not expected to run. If
                // it did, this empty array would encode to an empty string, and that string would
                // be sent.
                byte[] data = new byte[0];

                try {
                    data = payload.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // Base64.DEFAULT wraps long output into lines and ends with a newline, and that
                // text goes to initRequestWithParam unchanged.
                String encodedCredentilas = Base64.encodeToString(data, Base64.DEFAULT);
                Call<ResponseBody> call = service.initRequestWithParam(encodedCredentilas);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String responseStr = "NULL";
                        try {
                            responseStr = response.isSuccessful() ? new String(response.body().bytes()) : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        new StringBuilder().append(responseStr);
                        try {
                            if (TextUtils.isEmpty(responseStr)) {
                                loadingDialog.dialog.dismiss();
                            } else {
                                loadingDialog.dialog.dismiss();
                                try {
                                    JSONObject object = new JSONObject(responseStr);
                                    final String status = object.getString("status");
                                    final String error = object.getString("error");

                                    if (status.equals("true")) {
                                        // Required on success; a missing key throws and skips card
                                        // saving and every dialog.
                                        String accountCredit = object.getString("accountCredit");

                                        // save card details in app........
                                        if(saveCard.equalsIgnoreCase("true")) {
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardNumber", PaymentFormFragment.cardNumber.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardYear", PaymentFormFragment.cardYear.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardMonth", PaymentFormFragment.cardMonth.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardCVC", PaymentFormFragment.cardCvc.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardName", PaymentFormFragment.cardName.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardEmail", PaymentFormFragment.cardEmail.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardAddress", PaymentFormFragment.cardAddress.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardCity", PaymentFormFragment.cardCity.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardZipCode", PaymentFormFragment.cardZipCode.getText().toString()).apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardCountry", PaymentFormFragment.countryPicker.getSelectedCountryName()).apply();

                                            // flags that the card is saved in Stripe and in the app
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardDetailsSaveInStripe", "true").apply();
                                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("CardDetailsSaveInApp", "true").apply();
                                        }
                                        // Only here is the credits analytics event logged, with
                                        // item_name credits_purchase and content_type add_credits.
                                        if (accountCredit.equals("true")) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("item_id","101");
                                            bundle.putString("item_name","credits_purchase");
                                            bundle.putString("content_type","add_credits");
                                            analytics.logEvent("select_content",bundle);

                                            final Dialog dialog = new Dialog(activity);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.frendy_common_dialog);

                                            TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                            txtHeading.setText(activity.getResources().getString(R.string.success));

                                            TextView txt_message = (TextView) dialog.findViewById(R.id.txtMessage);
                                            Button btnok = (Button) dialog.findViewById(R.id.btnOk);

                                            txt_message.setText(error);
                                            btnok.setText(activity.getResources().getString(R.string.ok));
                                            btnok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // A successful OK closes only this activity, unlike
                                                    // purchasePack, which also closes other screens.
                                                    dialog.dismiss();
                                                    activity.finish();
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            // Status "true" without accountCredit "true":
                                            // error_occurred heading, and OK only dismisses.
                                            Dialog dialog = new Dialog(activity);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.frendy_common_dialog);

                                            TextView txt_message = (TextView) dialog.findViewById(R.id.txtMessage);
                                            TextView textView = (TextView) dialog.findViewById(R.id.txtHeading);
                                            textView.setText(activity.getResources().getString(R.string.error_occurred));

                                            Button btnok = (Button) dialog.findViewById(R.id.btnOk);
                                            txt_message.setText(error);
                                            btnok.setText(activity.getResources().getString(R.string.ok));
                                            btnok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            dialog.show();
                                        }
                                    } else {
                                        // Status not "true": failed heading with the reply's
                                        // "error" text.
                                        Dialog dialog = new Dialog(activity);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.frendy_common_dialog);
                                        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                                        TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                                        Button btnok = (Button) dialog.findViewById(R.id.btnOk);

                                        txtHeading.setText(activity.getResources().getString(R.string.failed));
                                        txtMessage.setText(error);
                                        btnok.setText(activity.getResources().getString(R.string.ok));

                                        btnok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.toString();
                        // Transport failure: the spinner closes with no message shown.
                        loadingDialog.dialog.dismiss();
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline: no request and no spinner, only the network error dialog.
            new MessageDisplayer(activity, activity.getResources().getString(R.string.network_connection_error), activity.getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
        }
    }

    /**
     * Creates a fresh LoadingDialog with an empty message and stores it in loadingDialog on every
     * call. Each purchase method calls it before enqueuing, and CardSaveCallback also dismisses
     * this dialog, so it must exist before that callback runs.
     */
    public void showProgress() {
        loadingDialog = new LoadingDialog(activity, "");
        loadingDialog.show();
    }
}
