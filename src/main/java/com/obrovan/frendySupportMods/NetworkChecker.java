package com.obrovan.frendySupportMods;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether there is an active network; connecting also counts as online.
 */
public final class NetworkChecker {
    Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        NetworkInfo activeNetwork = manager == null ? null : manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public boolean isNetworkAvailable() {
        // Same answer as isConnected.
        return isConnected();
    }
}
