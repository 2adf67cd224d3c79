/*
 * Saves each refreshed FCM registration token to the default shared preferences under "FCMToken"
 * and sets "FCMRefresh" to true so other code can tell a refresh happened.
 */
package com.obrovan.Firebase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("FCMToken",refreshedToken);
        editor.putBoolean("FCMRefresh",true);
        // apply() puts both keys in memory together right away and writes them to disk in the
        // background.
        editor.apply();
    }
}
