/*
 * Turns an incoming Firebase message that carries a notification payload into a local system
 * notification. It reads the title and body, builds a notification with the launcher icon, the
 * primary colour and the default sound, and attaches a one-shot intent that opens MainActivity.
 */
package com.syvofen.symphony.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.syvofen.symphony.MainActivity;
import com.syvofen.symphony.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the notification part is read, so a message that carries data alone produces no
        // notification.
        if (remoteMessage.getNotification() != null) {
            Log.e("push_notification", remoteMessage.getNotification().getBody() + "&&" + remoteMessage.getNotification().getTitle());
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String title, String messageBody) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // The launcher icon is decoded into a Bitmap because setLargeIcon takes an image, whereas
        // setSmallIcon takes a resource id.
        Bitmap largeImage = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setLargeIcon(largeImage);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        notificationBuilder.setContentTitle((CharSequence) title);
        notificationBuilder.setContentText(messageBody);
        // Auto-cancel removes the notification from the shade once the user taps it.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Log.e("push_notification1" , ""+ messageBody);

        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP means that if MainActivity is already in the task, the activities above it are
        // closed and it is reused instead of being stacked again.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and FLAG_ONE_SHOT make the pending intent usable only once, so a second
        // launch from the same intent does nothing.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                i, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentIntent(pi);
        // The fixed id 0 makes each new message replace the previous notification, so at most one
        // from this service shows at a time.
        notificationManager.notify(0 , notificationBuilder.build());
    }
}
