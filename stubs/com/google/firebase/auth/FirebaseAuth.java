/* Stand-in for Firebase's FirebaseAuth: nobody is signed in until signIn(uid) is called. */
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The stand-in's sign-in (no real provider): makes uid the current user. */
    public FirebaseUser signIn(String uid) {
        currentUser = new FirebaseUser(uid);
        return currentUser;
    }
}
