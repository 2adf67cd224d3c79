package com.obrovan.payment;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.ApiConfig;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.model.CachedItem;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Loads the credit choices of AddCredits into AppConstants.cachedItems and shows the first three.
 */
public final class CreditsLoader {
    Activity activity;
    Button button1, button2, button3;
    TextView creditValue, price;
    LoadingDialog loadingDialog;

    public CreditsLoader(Activity activity, Button button1, Button button2, Button button3, TextView creditValue, TextView price) {
        this.activity = activity;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.creditValue = creditValue;
        this.price = price;
    }

    public void loadCreditValues() {
        PreferenceStore session = new PreferenceStore(activity);
        loadingDialog = new LoadingDialog(activity, "");
        loadingDialog.show();
        try {
            // The real request URL is Base64-encoded and sent as a parameter through this base
            // URL.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + session.getGae()).build();
            retrofit.create(APIService.class).initRequestWithParam(ApiConfig.encodeBase64(AppConstants.httpsPrefix + session.getApi()
                    + AppConstants.creditValuesPath + "accountId=" + session.getAccountNo())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Dismissed first on every reply, error or not.
                    loadingDialog.dialog.dismiss();
                    try {
                        // A failed HTTP reply parses "" and throws JSONException, which is caught
                        // below, so nothing changes.
                        JSONObject object = new JSONObject(response.isSuccessful() ? response.body().string() : "");
                        if (!object.getString("status").equalsIgnoreCase("success")) {
                            // A status other than success returns before the clear, so the old
                            // choices stay.
                            return;
                        }
                        JSONArray data = object.getJSONArray("data");
                        // Cleared only after a success status.
                        AppConstants.cachedItems.clear();
                        for (int i = 0; i < data.length(); i++) {
                            CachedItem item = new CachedItem();
                            item.credits = data.getJSONObject(i).getString("credits");
                            item.price = data.getJSONObject(i).getString("price");
                            AppConstants.cachedItems.add(item);
                        }
                        // With fewer than three entries a get throws. cachedItems already holds
                        // the new list, and the later views keep their old text.
                        button1.setText(AppConstants.cachedItems.get(0).credits);
                        button2.setText(AppConstants.cachedItems.get(1).credits);
                        button3.setText(AppConstants.cachedItems.get(2).credits);
                        // The first choice is the one shown as selected.
                        creditValue.setText(AppConstants.cachedItems.get(0).credits);
                        price.setText(AppConstants.cachedItems.get(0).price);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    loadingDialog.dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // An error while building the request also dismisses the dialog.
            loadingDialog.dialog.dismiss();
            e.printStackTrace();
        }
    }
}
