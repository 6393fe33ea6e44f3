// A stand-in for Firebase Authentication's AuthCredential, not the real SDK: there is no server to check its
// token against, so it holds nothing.
package com.google.firebase.auth;

public class AuthCredential {

    AuthCredential() {
    }
}
