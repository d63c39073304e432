/* Stand-in for Firebase's GetTokenResult; g() is the ID token getter under the name the app calls. */
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String g() {
        return token;
    }
}
