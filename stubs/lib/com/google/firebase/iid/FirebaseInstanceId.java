// Stand-in for Firebase's FirebaseInstanceId: one token made per process, which a run or test may replace.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    public String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, unlike Firebase before a token exists.
     */
    public String getToken() {
        return token;
    }
}
