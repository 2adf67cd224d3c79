/*
 * Maps the telephony state extra onto CoreManager. Off-hook marks the phone busy and pauses the
 * core's calls if the core exists; idle marks it free.
 */
package com.obrovan.frendyLibs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Broadcast receiver that reacts to phone call state changes (off-hook, idle).
 */
public class PhoneStateChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// The constant-first equals means a missing state, or ringing, changes nothing and never
		// throws.
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			CoreManager.setPhoneIdle(false);
			if(CoreManager.isInstantiated())
				CoreManager.getCore().pauseAllCalls();

		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			CoreManager.setPhoneIdle(true);
		}
	}
}
