/*
 * Fetches the list of country entries with their prices, plus an optional base rate shown in a
 * caller-supplied TextView. loadCountries shows a loading dialog and sends the Base64-encoded
 * request URL through initRequestWithParam. It returns its list immediately, and entries are
 * appended later by the callback only when a success reply arrives. Callers must therefore keep
 * the returned reference rather than read its size at return time.
 */
package com.obrovan.frendyDID;

import android.content.Context;
import android.util.Base64;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class RateLoader {
    Context context;
    LoadingDialog progress;
    public RateLoader(Context context){
        this.context = context;
    }
    public ArrayList<CountryRate> loadCountries(final TextView textView) {
        progress = new LoadingDialog(context, "");
        progress.show();
        // Returned before the request completes, so it is empty at return and filled in place by
        // onResponse, which Retrofit runs on the Android main thread.
        final ArrayList<CountryRate> countryRates = new ArrayList<>();
        NetworkChecker networkChecker = new NetworkChecker(context);
        PreferenceStore preferenceStore = new PreferenceStore(context);
        if (networkChecker.isConnected()) {
            try {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
                Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferenceStore.getGae()).client(client).build();
                // With account 123 the URL ends in account_id=123; it is sent only in Base64 form.
                final String string = AppConstants.httpsPrefix + preferenceStore.getApi() + AppConstants.didCountryListPath +
                        "account_id=" + preferenceStore.getAccountNo();
                byte[] data = new byte[0];
                try {
                    data = string.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String param = Base64.encodeToString(data, Base64.DEFAULT);

                APIService apiService = retrofit.create(APIService.class);

                Call<ResponseBody> call = apiService.initRequestWithParam(param);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Closed first so the spinner goes away even if reading or parsing the
                        // body fails.
                        progress.dialog.dismiss();
                        String result = "";
                        try {
                            result = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Both errorMessage and status must exist; a missing key throws, and
                            // the empty catch drops the whole reply, leaving the list empty.
                            String errorMsg = jsonObject.getString("errorMessage");
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                // base_rate is optional; when present, a value of 2.5 shows
                                // "starting from 2.5$ /month", a fixed English string.
                                if (jsonObject.has("base_rate")) {
                                    String rate = jsonObject.getString("base_rate");
                                    textView.setText("starting from " + rate + "$ /month");
                                }
                                // country_list is required on success. An entry missing
                                // country_name, id or price throws mid-loop, and the entries added
                                // before it stay in the list.
                                JSONArray countryArray = jsonObject.getJSONArray("country_list");
                                for (int index = 0; index < countryArray.length(); index++) {
                                    JSONObject countryObj = countryArray.getJSONObject(index);
                                    String country_name, country_id, price;
                                    country_name = countryObj.getString("country_name");
                                    country_id = countryObj.getString("id");
                                    price = countryObj.getString("price");
                                    CountryRate countryRate = new CountryRate(country_name, country_id, price);
                                    countryRates.add(countryRate);
                                }
                            } else {
                                // On a non-success status the server's message is shown as a long
                                // toast, and the list stays empty.
                                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progress.dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progress.dialog.dismiss();
            }
        } else {
            // Offline, the dialog closes with no message and the empty list is returned.
            progress.dialog.dismiss();
        }
        return countryRates;
    }
}
