/*
 * Wraps a single Context in a public mutable field so it can be passed around as one object.
 */
package com.obrovan.frendySupportMods;

import android.content.Context;

public final class ContextHolder {
        public Context context;

        public ContextHolder(Context context) {
            this.context = context;
        }
}
