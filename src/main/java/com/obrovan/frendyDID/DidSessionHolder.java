/*
 * Queues a renewal request for one DID number and keeps the activity and loading dialog that
 * DidResponseCallback reads when the reply arrives.
 */
package com.obrovan.frendyDID;

import android.app.Activity;

import com.obrovan.frendyInterface.APIService;
import com.obrovan.frendySupportMods.ApiConfig;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.PreferenceStore;

import retrofit2.Retrofit;

public final class DidSessionHolder {
    Activity activity;
    LoadingDialog loadingDialog;

    public DidSessionHolder(final Activity activity) {
        this.activity = activity;
    }

    /**
     * The URL carries the account number, numberId, username and country code, and ApiConfig
     * Base64-encodes it. loadingDialog must be assigned before enqueue because the callback
     * dismisses it. No connectivity check is made, so an offline device reaches onFailure, which
     * only dismisses the dialog.
     */
    public void renewDidNumber(String numberId) {
        PreferenceStore prefs = new PreferenceStore(activity);
        loadingDialog = new LoadingDialog(activity, "");
        loadingDialog.show();
        new Retrofit.Builder().baseUrl(AppConstants.httpsPrefix + prefs.getGae()).build().create(APIService.class)
                .initRequestWithParam(ApiConfig.encodeBase64(AppConstants.httpsPrefix + prefs.getApi() + AppConstants.didRenewalPath + "account_id=" + prefs.getAccountNo()
                        + "&number_id=" + numberId + "&mobileNumber=" + prefs.getUsername() + "&userCountryCode=" + prefs.getCountryCode()))
                .enqueue(new DidResponseCallback(this));
    }
}
