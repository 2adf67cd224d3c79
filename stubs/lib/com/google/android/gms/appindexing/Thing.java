// Stand-in for Play services App Indexing's Thing.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {
    /**
     * Values are ignored here; the real builder keeps them.
     */
    public static final class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
