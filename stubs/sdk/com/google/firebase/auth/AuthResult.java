// A stand-in for Firebase Authentication's AuthResult, not the real SDK (the app reads nothing from it).
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
