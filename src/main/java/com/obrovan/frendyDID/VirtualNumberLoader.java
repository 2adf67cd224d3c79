/*
 * Loads the account's DID subscription list and fills the R.id.fragment_value container.
 * loadVirtualNumber shows a loading dialog, checks connectivity, Base64-encodes the list URL
 * carrying the account number and queues it with Retrofit. On a "success" status the callback
 * reads only the first entry of number_list, stores it in the numbers field and adds a
 * VirtualNumberDetailFragment carrying it. A transport failure, another status or any parse error
 * adds VirtualNumberFragment instead. Offline, only a toast appears and no fragment is added.
 */
package com.obrovan.frendyDID;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.obrovan.R;
import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.NetworkChecker;
import com.obrovan.frendySupportMods.PreferenceStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class VirtualNumberLoader {
    Context context;
    /**
     * Replaced on every call; the callbacks dismiss whichever dialog it holds when they run.
     */
    LoadingDialog loadingDialog;
    String lastMessage = "";
    /**
     * Grows by one entry per successful reply and is never cleared, so repeated calls on one
     * instance accumulate entries.
     */
    ArrayList<DidNumberInfo> numbers = new ArrayList<>();

    public VirtualNumberLoader(Context context) {
        this.context = context;
    }

    // Loads the account's virtual number and shows the matching fragment
    public final ArrayList<DidNumberInfo> loadVirtualNumber(final FragmentManager fragmentManager) {
        // The method returns the numbers field right away; the callback later appends this
        // request's entry to that same list.
        loadingDialog = new LoadingDialog(context, "");
        loadingDialog.show();
        NetworkChecker networkChecker = new NetworkChecker(context);
        final PreferenceStore preferences = new PreferenceStore(context);
        if (networkChecker.isConnected()) {
            try {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Connect and read timeouts are raised to 30 seconds each, from OkHttp's 10-second
                // defaults that the other loaders keep.
                final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + preferences.getGae()).client(client).build();
                final StringBuilder b = new StringBuilder();
                // The query holds only the stored account number.
                b.append(AppConstants.httpsPrefix + preferences.getApi() + AppConstants.didSubscriptionListPath + "account_id=" + preferences.getAccountNo());
                final String s = b.toString();
                String encoded = null;
                byte[] bytes = new byte[0];
                try {
                    bytes = s.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT is flag 0, the value DidActivator passes directly.
                encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                retrofit.create(APIService.class).initRequestWithParam(encoded).enqueue(new Callback<ResponseBody>() {
                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loadingDialog.dialog.dismiss();
                        String prettyJson = "";
                        try {
                            // A non-2xx reply or a failed read leaves "", which JSONObject
                            // rejects, so the catch adds VirtualNumberFragment.
                            prettyJson = response.isSuccessful() ? new String(response.body().bytes()) : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsnobject = new JSONObject(prettyJson);
                            // The value is unused, but getString throws when the key is missing,
                            // which sends the reply to the fallback fragment.
                            jsnobject.getString("errorMessage");
                            String status = jsnobject.getString("status");
                            if (status.equalsIgnoreCase("success")) {


                                // A success reply without number_list, or with an empty one,
                                // throws here or at index 0 and ends in the catch with
                                // VirtualNumberFragment.
                                JSONArray data = jsnobject.getJSONArray("number_list");

                                // Only the first entry is used; with three numbers listed, the
                                // other two are ignored.
                                JSONObject n_list = data.getJSONObject(0);
                                int n_id = n_list.getInt("id");
                                String n_number = n_list.getString("number");
                                // The country comes from country_name here, while
                                // CountryNumberLoader fills the same field from location.
                                String n_country = n_list.getString("country_name");
                                String n_renewal_date = n_list.getString("next_renewal");
                                int n_status = n_list.getInt("status");
                                DidNumberInfo number_info = new DidNumberInfo();
                                number_info.id = n_id;
                                number_info.number = n_number;
                                number_info.country = n_country;
                                number_info.renewalDate = n_renewal_date;
                                number_info.status = n_status;
                                numbers.add(number_info);

                                VirtualNumberDetailFragment detailFragment = new VirtualNumberDetailFragment();
                                Bundle bundle = new Bundle();
                                // DidNumberInfo is Serializable, which is what lets
                                // putSerializable store it; it goes under the key "VirtualNumber".
                                bundle.putSerializable("VirtualNumber", number_info);
                                detailFragment.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                // add keeps any fragment already in fragment_value and places this
                                // one on top, so it does not replace earlier content.
                                fragmentTransaction.add(R.id.fragment_value, detailFragment);
                                // The reply can arrive after the activity has saved its state,
                                // when commit would throw IllegalStateException;
                                // commitAllowingStateLoss does not.
                                fragmentTransaction.commitAllowingStateLoss();
                            } else {
                                fragmentManager.beginTransaction().add(R.id.fragment_value, new VirtualNumberFragment()).commitAllowingStateLoss();

                            }
                        } catch (Exception e2) {
                            fragmentManager.beginTransaction().add(R.id.fragment_value, new VirtualNumberFragment()).commitAllowingStateLoss();

                        }
                    }

                    public final void onFailure(Call<ResponseBody> call, Throwable th) {
                        loadingDialog.dialog.dismiss();
                        fragmentManager.beginTransaction().add(R.id.fragment_value, new VirtualNumberFragment()).commitAllowingStateLoss();

                    }
                });
            } catch (Exception e2) {
                e2.printStackTrace();
                loadingDialog.dialog.dismiss();
                fragmentManager.beginTransaction().add(R.id.fragment_value, new VirtualNumberFragment()).commit();
            }
        } else {
            loadingDialog.dialog.dismiss();
            // Offline, no fragment is added and the numbers field is returned as it is.
            Toast.makeText(context, R.string.internetconnection, Toast.LENGTH_SHORT).show();
        }
        return numbers;
    }
}
