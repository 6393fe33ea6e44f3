/*
 * Drives the Firebase messaging and instance-id services directly and inspects what they leave:
 * the shadow notification manager, the application's started-activity record and shared
 * preferences. receive builds a RemoteMessage from a Bundle with the gcm.notification keys, so a
 * null title and body give a message with no notification part. The token test expects the session
 * value to be unset before the service runs and to equal the instance-id token afterwards.
 */
package com.syvofen.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.syvofen.symphony.notifications.MyFirebaseInstanceIdService;
import com.syvofen.symphony.notifications.MyFirebaseMessagingService;
import com.syvofen.symphony.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message becomes a notification that opens the app; a new instance-id token is kept. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private void receive(String title, String body) {
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", title);
        message.putString("gcm.notification.body", body);
        // setupService builds a new service for each message, so the replace rule below holds
        // across separate service instances.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void pushIsShownAndTappingItOpensTheApp() throws Exception {
        receive("New album", "Listen to Morning Light now");
        Notification shown = notifications.getNotification(0);
        assertEquals("New album", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Listen to Morning Light now", shown.extras.getString(Notification.EXTRA_TEXT));

        // Sending the PendingIntent records the activity it starts on the application's shadow,
        // read on the next line.
        shown.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageIsNotShownAndANewPushReplacesTheLast() {
        receive(null, null);
        // A message without title and body posts nothing.
        assertEquals(0, notifications.size());
        receive("First", "one");
        receive("Second", "two");
        // Two pushes leave one notification, so each push is posted under the same id and replaces
        // the last.
        assertEquals(1, notifications.size());
        assertEquals("Second", notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void refreshedTokenIsKeptAsTheDeviceId() {
        assertNull(((AppController) app).getSessionValue());
        // Starting the service runs its token handling; the stored and session values are then
        // compared with the current token.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is kept under regId in the symphony_firebase preferences.
        assertEquals(token, app.getSharedPreferences("symphony_firebase", Context.MODE_PRIVATE).getString("regId", null));
        assertEquals(token, ((AppController) app).getSessionValue());
    }
}
