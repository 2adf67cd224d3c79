/*
 * Fetches the DID numbers offered for one country and loads them into a WheelPicker.
 * loadCountryNumbers shows a loading dialog and checks connectivity. It then Base64-encodes the
 * full API URL, with the account number and country id in its query, and queues it through
 * Retrofit as the single parameter of initRequestWithParam; the callback parses the JSON reply.
 * Picker labels and DidNumberInfo entries are appended in the same loop, so on success picker
 * position i matches list index i. Every path, including offline and failure, leaves the picker
 * with at least one entry and the loading dialog dismissed.
 */
package com.obrovan.frendyDID;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.obrovan.R;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class CountryNumberLoader {
    /**
     * Replaced on each loadCountryNumbers call; the callbacks dismiss whichever dialog this field
     * holds when they run.
     */
    LoadingDialog loadingDialog;
    Context context;
    WheelPicker picker;

    public CountryNumberLoader(Context context, WheelPicker picker) {
        this.context = context;
        this.picker = picker;
    }

    /**
     * Returns didNumbers at once, while the request is still queued. The list is empty then, and
     * the success callback appends to that same instance later, so callers see entries only after
     * the response. countryLayout is made visible only on a success status and is never hidden
     * here.
     */
    public final ArrayList<DidNumberInfo> loadCountryNumbers(final String countryId, final RelativeLayout countryLayout) {
        loadingDialog = new LoadingDialog(context, "");
        loadingDialog.show();
        NetworkChecker networkChecker = new NetworkChecker(context);
        final PreferenceStore preferences = new PreferenceStore(context);
        final List<String> numbers = new ArrayList<>();
        final ArrayList<DidNumberInfo> didNumbers = new ArrayList<>();
        if (networkChecker.isConnected()) {
            try {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
                // Retrofit requires the base URL to end in '/'; otherwise the builder throws
                // IllegalArgumentException and the outer catch leaves the picker with one blank
                // entry.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferences.getGae()).client(client).build();
                StringBuilder b = new StringBuilder();
                b.append(AppConstants.httpsPrefix + preferences.getApi() + AppConstants.generateNumbersPath + "account_id=" + preferences.getAccountNo() + "&country_id=" + countryId);
                String s = b.toString();
                byte[] bytes = new byte[0];
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run; if it did, the empty array would be encoded instead.
                    bytes = s.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                retrofit.create(APIService.class).initRequestWithParam(encoded).enqueue(new Callback<ResponseBody>() {
                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loadingDialog.dialog.dismiss();
                        String numberList;
                        try {
                            // A non-2xx reply or a failed body read yields "", which JSONObject
                            // rejects, sending control to the catch below.
                            numberList = response.isSuccessful() ? new String(response.body().bytes()) : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                            numberList = "";
                        }
                        try {
                            JSONObject obtainedJsObject = new JSONObject(numberList);
                            // The value is unused, but getString throws when the key is absent, so
                            // a reply without errorMessage is handled like a parse failure.
                            obtainedJsObject.getString("errorMessage");
                            String n_status = obtainedJsObject.getString("status");
                            if (n_status.equalsIgnoreCase("success")) {
                                countryLayout.setVisibility(View.VISIBLE);
                                if (obtainedJsObject.has("number_list")) {
                                    JSONArray data = obtainedJsObject.getJSONArray("number_list");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject obj = data.getJSONObject(i);
                                        String number = obj.getString("number");
                                        String location = obj.getString("location");
                                        int sub_id = obj.getInt("id");
                                        DidNumberInfo number_info = new DidNumberInfo();
                                        number_info.country = location;
                                        number_info.number = number;
                                        number_info.id = sub_id;
                                        didNumbers.add(number_info);
                                        // The picker label gets a "+ " prefix while DidNumberInfo
                                        // keeps the raw value; for number 123 the picker shows "+
                                        // 123".
                                        numbers.add("+ " + number);
                                    }
                                }
                                // The picker is never given an empty list: no entries becomes a
                                // single blank one while didNumbers stays empty, so a selected
                                // index must be checked against the size of didNumbers.
                                if (numbers.size() > 0) {
                                    picker.setData(numbers);
                                } else {
                                    numbers.add("");
                                    picker.setData(numbers);
                                }
                            } else {
                                numbers.add("");
                                picker.setData(numbers);
                            }
                        } catch (Exception e) {
                            // Entries added before the failure stay. If the second item lacks
                            // "location", the picker shows the first number plus a blank, and
                            // didNumbers holds one entry.
                            numbers.add("");
                            picker.setData(numbers);
                        }
                    }

                    public final void onFailure(Call<ResponseBody> call, Throwable th) {
                        numbers.add("");
                        picker.setData(numbers);
                        loadingDialog.dialog.dismiss();
                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
                numbers.add("");
                picker.setData(numbers);
                loadingDialog.dialog.dismiss();
            }
        } else {
            // Offline, the picker is filled synchronously and the returned list stays empty for
            // good.
            Toast.makeText(context, R.string.internetconnection, Toast.LENGTH_SHORT).show();
            numbers.add("");
            picker.setData(numbers);
            loadingDialog.dialog.dismiss();
        }
        return didNumbers;
    }
}
