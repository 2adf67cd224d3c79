/*
 * Opens the private "FrendyTalkStore" preferences, reads the "api" host with a fixed default, and
 * can wipe the whole file. This file is separate from PreferenceStore's, so clearing one leaves
 * the other untouched, even though both have an "api" key with the same default.
 */
package com.obrovan.frendySupportMods;

import android.content.Context;
import android.content.SharedPreferences;

public final class TalkPreferenceStore {
    Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;

    public TalkPreferenceStore(Context context) {
        this.context = context;
        String PREF_NAME = "FrendyTalkStore";
        this.preferences = this.context.getSharedPreferences(PREF_NAME, mode);
    }

    public final String getApi(){
        String api = preferences.getString("api", "secure.voiceapp.example");
        return api;
    }

    public final void clearPref() {
        editor = preferences.edit();
        editor.clear();
        // Writes synchronously, so the file is already empty when this returns.
        editor.commit();
    }
}
