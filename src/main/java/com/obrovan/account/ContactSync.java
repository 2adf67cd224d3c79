package com.obrovan.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrovan.PhoneNumber_2;

/**
 * The launcher's first step for an unregistered user: the init request goes through its
 * ContactSyncCallback, and startSync opens the number entry screen.
 */
public final class ContactSync {
    public static ContactSync instance;
    public Context context;

    public ContactSync(Context context) {
        this.context = context;
        // The static field always points at the most recently built object, and through it at that
        // object's context.
        instance = this;
    }

    public void startSync() {
        Intent intent = new Intent(context, PhoneNumber_2.class);
        intent.putExtra("PhoneNumber", "");
        context.startActivity(intent);
        // Finishing the caller drops it from the back stack. A context that is not an activity
        // only starts the number screen.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
