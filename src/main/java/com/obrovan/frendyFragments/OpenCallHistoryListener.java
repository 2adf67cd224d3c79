/*
 * Click handler for a row's history area; it opens the Call_History screen and passes the entry's
 * name, number, id and image as the extras "name", "phone", "id" and "imgcontact".
 */
package com.obrovan.frendyFragments;

import android.content.Intent;
import android.view.View;

import com.obrovan.Call_History;
import com.obrovan.frendySupportMods.CallLogEntry;

final class OpenCallHistoryListener implements View.OnClickListener {

    final RecentCallLogFragment fragment;
    final CallLogEntry entry;

    OpenCallHistoryListener(RecentCallLogFragment fragment, CallLogEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        Intent goIntent = new Intent(fragment.getActivity(), Call_History.class);
        goIntent.putExtra("name", entry.name);
        goIntent.putExtra("phone", entry.number);
        goIntent.putExtra("id", entry.id);
        goIntent.putExtra("imgcontact", entry.image);
        fragment.startActivity(goIntent);
    }
}
