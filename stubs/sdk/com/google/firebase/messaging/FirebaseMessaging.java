// A stand-in for Firebase Cloud Messaging's FirebaseMessaging, not the real SDK: there is no FCM server here to
// subscribe with, so subscribing does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
