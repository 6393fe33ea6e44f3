// A stand-in for Firebase Authentication's GoogleAuthProvider, not the real SDK.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
