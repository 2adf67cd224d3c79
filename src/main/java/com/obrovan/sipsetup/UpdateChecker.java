package com.obrovan.sipsetup;

import android.content.Context;

import com.obrovan.frendySupportMods.LoadingDialog;
import com.obrovan.frendySupportMods.PreferenceStore;

public final class UpdateChecker {
    public LoadingDialog loading;
    public Context context;
    String networkType;
    PreferenceStore settings;

    public UpdateChecker(Context context, PreferenceStore store) {
        this.context = context;
        settings = store;
    }
}
