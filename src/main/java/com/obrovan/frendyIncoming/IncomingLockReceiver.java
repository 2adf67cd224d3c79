package com.obrovan.frendyIncoming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.obrovan.IncomingCallScreen;

/**
 * Registered by IncomingCallScreen while it rings: turning the screen off silences the ringtone.
 */
public class IncomingLockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MediaPlayer player = IncomingCallScreen.ringtonePlayer;
        // Only screen-off acts. Other actions, or no player while nothing is ringing, are ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && player != null) {
            // isPlaying and stop throw IllegalStateException on a player in an invalid state. The
            // exception is caught so the receiver still returns normally.
            try {
                if (player.isPlaying()) player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
