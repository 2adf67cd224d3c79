package com.obrovan.frendySupportMods;

import android.content.Context;

/**
 * The tag decides what its click listener does: a non-null tag also closes the activity.
 */
public final class DialogInfo {
    public Context context;
    public String message;
    String tag = null;

    public DialogInfo(Context context, String message, String tag) {
        this.context = context;
        this.message = message;
        this.tag = tag;
    }

}
