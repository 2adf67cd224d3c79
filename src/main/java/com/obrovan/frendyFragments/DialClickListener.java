/*
 * Click handler for a row's call picture; it asks the shared Home_4 instance to start a call with
 * the entry's number, name and image.
 */
package com.obrovan.frendyFragments;

import android.view.View;

import com.obrovan.Home_4;
import com.obrovan.frendySupportMods.CallLogEntry;

final class DialClickListener implements View.OnClickListener {
    final RecentCallLogFragment fragment;
    final CallLogEntry entry;

    DialClickListener(RecentCallLogFragment fragment, CallLogEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        Home_4.getInstance().startCall(entry.number, entry.name, entry.image);
    }
}
