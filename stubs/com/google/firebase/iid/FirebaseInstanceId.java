// Stand-in for Firebase's FirebaseInstanceId: the push token of this process. No push service runs
// here, so the token is an id made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static volatile FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        if (instance == null) {
            synchronized (FirebaseInstanceId.class) {
                if (instance == null) {
                    instance = new FirebaseInstanceId();
                }
            }
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
