/*
 * Starts an update check: shows a loading dialog, then fetches the domain config from the
 * raw-content base URL and hands the reply to ServiceRequestCallback, which reads and writes this
 * object's fields.
 */
package com.obrovan.sipsetup;

import android.content.Context;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.PreferenceStore;

import retrofit2.Retrofit;

public final class UpdateChecker {
    public LoadingDialog loading;
    public Context context;
    String networkType;
    PreferenceStore settings;

    public UpdateChecker(Context context, PreferenceStore store) {
        this.context = context;
        settings = store;
    }

    /**
     * The loading dialog must exist before the request is queued, because both callback outcomes
     * dismiss it.
     */
    public void checkNow() {
        loading = new LoadingDialog(context, "");
        loading.show();
        new Retrofit.Builder().baseUrl(AppConstants.rawContentBase).build().create(APIService.class)
                .initRequestWithPath(AppConstants.domainConfigPath).enqueue(new ServiceRequestCallback(this));
    }
}
