package com.obrovan.account;

import okhttp3.ResponseBody;

import com.obrovan.frendySupportMods.PreferenceStore;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores the gateway host of the remote config ({"gaeDomain":..,"version":..}) for later requests.
 */
public final class ContactSyncCallback implements Callback<ResponseBody> {
    final ContactSync sync;

    public ContactSyncCallback(ContactSync sync) {
        this.sync = sync;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            JSONObject config = new JSONObject(response.body().string());
            PreferenceStore prefs = new PreferenceStore(sync.context);
            prefs.setGae(config.getString("gaeDomain"));
            // setGae runs first, so a config without "version" still leaves the new host stored. A
            // null or unreadable body, or a missing "gaeDomain", is only printed and leaves both
            // stored values as they were.
            prefs.setDomainVersionCode(config.getString("version"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
