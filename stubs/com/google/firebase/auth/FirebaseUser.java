/* Stand-in for Firebase's FirebaseUser: hands out ID tokens made locally for its uid. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private String idToken;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /** The same token until forceRefresh asks for a new one. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null || forceRefresh) {
            idToken = uid + "." + UUID.randomUUID();
        }
        return Task.forResult(new GetTokenResult(idToken));
    }
}
