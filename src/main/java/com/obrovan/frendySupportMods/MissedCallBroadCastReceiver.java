/*
 * Detects a missed call from phone-state broadcasts and passes the caller's number inside the app
 * as a local broadcast. The state sits in static fields so it survives between onReceive calls,
 * even when each broadcast gets a new receiver instance. Each call runs through the sequence
 * RINGING, optionally OFFHOOK, then IDLE, and IDLE resets the state.
 */
package com.obrovan.frendySupportMods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class MissedCallBroadCastReceiver extends BroadcastReceiver {
    Context context;
    android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    static boolean isOffHook = false;
    static boolean isRinging = false;
    static String missedCallNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
        // Assumes the intent always has an action; a null action throws here.
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            String status = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (status != null) {
                if (status.equals(TelephonyManager.EXTRA_STATE_RINGING)) { // remember the incoming number
                    isRinging = true;
                    // A second ringing broadcast may come without the number.
                    Bundle bundle = intent.getExtras();
                    // Assumes ringing broadcasts carry extras; a null bundle throws.
                    if (bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER) != null)
                        missedCallNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                }
                if (status.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                    isOffHook = true;

                if (status.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // Tracing the cases: RINGING with a number then IDLE sends that number.
                    // RINGING, OFFHOOK, IDLE is an answered call and sends nothing. OFFHOOK then
                    // IDLE is an outgoing call and sends nothing.
                    if (isRinging && !isOffHook && missedCallNumber != null) {
                        // Uses the same action as SmsBroadCastReceiver; receivers tell the two
                        // apart by the "type" extra ("miscall" here, "sms" there).
                        Intent codeIntent = new Intent("com.obrovan.VerifyPhoneNumber_3");
                        codeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        codeIntent.putExtra("misscallotp", missedCallNumber);
                        codeIntent.putExtra("type", "miscall");
                        localBroadcastManager.sendBroadcast(codeIntent);
                    }
                    // Each call is tracked on its own.
                    isRinging = isOffHook = false;
                    missedCallNumber = null;
                }
            }
        }

    }

}
