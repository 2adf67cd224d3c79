// Stand-in for Play services App Indexing's Action.
package com.google.android.gms.appindexing;

public final class Action {
    /**
     * Arguments are ignored here; the real builder keeps them.
     */
    public static final class Builder {
        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String status) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
