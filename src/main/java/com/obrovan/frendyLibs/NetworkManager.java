/*
 * Receives connectivity broadcasts and forwards each one to CoreManager as onConnectivityChanged,
 * with no arguments.
 */
package com.obrovan.frendyLibs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkManager extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Boolean noConnectivity = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		// Broadcasts that arrive before CoreManager is instantiated are dropped rather than acted
		// on.
		if (CoreManager.isInstantiated())
			CoreManager.getInstance().onConnectivityChanged();

	}
}
