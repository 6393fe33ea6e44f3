// A stand-in for Firebase Authentication's FirebaseUser, not the real SDK: the signed-in user (the app reads
// nothing from it).
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
