/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived logs a data payload and calls
 * scheduleJob, and turns a notification payload's body into a local notification through
 * sendNotification. onNewToken passes a refreshed token to sendRegistrationToServer. Tapping the
 * posted notification opens UnityPlayerActivity.
 */
package com.veltano.planety;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerActivity;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
    private static final String DEBUG_TAG = "plugin";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d(DEBUG_TAG, "-----onMessageReceived");

        // 앱실행에 따른 데이터메시지 처리
        if (remoteMessage.getData().size() > 0) {
            Log.d(DEBUG_TAG, "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }

        // 알림 처리
        if (remoteMessage.getNotification() != null) {
            Log.d(DEBUG_TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }

        // 토큰 존재 여부만 로그로 남긴다
        String token = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token exists, never the token's value.
        Log.d(DEBUG_TAG, "---fcm-token = " + (token != null ? "(present)" : "null"));
    }

    @Override
    public void onNewToken(String token)
    {
        Log.d(DEBUG_TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token)
    {
        Log.d(DEBUG_TAG, "-----sendRegistrationToServer");
        // 토큰 관련 서버 처리 부분
    }

    private void scheduleJob()
    {
        Log.d(DEBUG_TAG, "----scheduleJob");

        // 앱 실행중에 푸시요청 처리 부분

    }

    private void handleNow()
    {
        Log.d(DEBUG_TAG, "Short lived task is done.");
    }

    private void sendNotification(String messageBody)
    {
        Log.d(DEBUG_TAG, "sendNotification: " + messageBody);

        Intent intent = new Intent(this, UnityPlayerActivity.class);
        // CLEAR_TOP brings back an existing UnityPlayerActivity in the task by removing any
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        // The channel ID must match the channel created below on Android 8 and later, or the
        // notification is not shown there.
        String channelId = "default_channel_id";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notify_icon_small)
                        .setContentTitle("Planety")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "PlanetyChannel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists does not change its importance, so repeating
            // this call on each notification has no further effect.
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
