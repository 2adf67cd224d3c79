package com.obrovan.frendyDID;

import android.app.Activity;

import com.obrovan.frendySupportMods.LoadingDialog;

/**
 * Holds the activity and loading dialog shared with DidResponseCallback; loadingDialog must be set
 * before the callback runs.
 */
public final class DidSessionHolder {
    Activity activity;
    LoadingDialog loadingDialog;

    public DidSessionHolder(final Activity activity) {
        this.activity = activity;
    }

}
