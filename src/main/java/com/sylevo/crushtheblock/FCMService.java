package com.sylevo.crushtheblock;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns data messages into system notifications that open MainActivity.
 */
public class FCMService extends FirebaseMessagingService {

    String channelId = "common";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads post a notification. A notification payload's title is just logged.
        if (remoteMessage.getData().size() > 0) {
            // the topic name is the last path segment of the sender
            String[] topics = remoteMessage.getFrom().split("/");
            // "/topics/ad" gives "ad", and a sender with no "/" yields the whole string.
            String topic = topics[topics.length-1];
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), topic);
        }

        if (remoteMessage.getNotification() != null) {
            U.getInstance().Log(remoteMessage.getNotification().getTitle());
        }
    }

    private void sendNotification(String title, String message, String topic) {

        Intent intent = new Intent(this, MainActivity.class);
        // Closes any activities above an existing MainActivity instead of stacking another on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        @SuppressLint("WrongConstant")
        PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String postMessage = message;

        if(topic.equals("ad")){
            // For the "ad" topic the collapsed text is only the first line. The full message still
            // shows in the expanded BigTextStyle.
            postMessage = postMessage.split("\n")[0];
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.common_google_signin_btn_icon_dark)
                .setContentTitle(title)
                .setContentText(postMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setContentIntent(pintent);

        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        //새 버전 이상이어야 작동 함.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Uses the same channel id as the builder. Creating an existing channel again does not
            // reset the user's settings for it.
            NotificationChannel channel = new NotificationChannel(channelId, this.getText(R.string.fcm_channel), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the previous one.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
