/*
 * Click handler for a row's call button; it starts a call through the shared Home_4 instance with
 * the entry's number, name and image, and both branches pass the same arguments, so a null image
 * is passed on as it is.
 */
package com.obrovan.frendyFragments;

import android.view.View;

import com.obrovan.Home_4;
import com.obrovan.frendySupportMods.CallLogEntry;

final class DialFallbackListener implements View.OnClickListener {

    final RecentCallLogFragment fragment;
    final CallLogEntry entry;

    DialFallbackListener(RecentCallLogFragment fragment, CallLogEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        if (entry.image != null) {
            Home_4.getInstance().startCall(entry.number, entry.name, entry.image);
        } else {
            Home_4.getInstance().startCall(entry.number, entry.name, entry.image);
        }
    }
}
