/*
 * Checks how the messaging service reacts to incoming messages and to new tokens. setUp
 * initializes Firebase through its init provider before the service is created, then keeps a
 * shadow of the notification manager to count what is posted. message builds a RemoteMessage from
 * a bundle laid out the way FCM delivers it. logged looks for an exact line under the plugin tag,
 * which the tests use to see paths that post nothing.
 */
package com.veltano.planety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private FirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A message as FCM hands it over: the notification under gcm.notification.*, data as is. */
    private static RemoteMessage message(String body, String... data) {
        Bundle bundle = new Bundle();
        // A sender is set, as on a delivered message.
        bundle.putString("from", "100000000001");
        if (body != null) {
            // gcm.n.e set to 1 marks the bundle as a notification message. When the body is null,
            // neither key is set and the message carries data only.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.notification.body", body);
        }
        // Data comes as key and value pairs, so the varargs must have an even length.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("plugin")) {
            if (item.msg.equals(text)) return true;
        }
        return false;
    }

    @Test
    public void notificationMessagePostsPlanetyNotificationOpeningTheGame() {
        service.onMessageReceived(message("Your planet grew", "message", "data text"));
        // A notification message with data posts exactly one notification.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("default_channel_id", notification.getChannelId());
        // The channel is read back from the manager to check its user-visible name.
        assertEquals("PlanetyChannel", ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default_channel_id").getName());
        assertEquals("Planety", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your planet grew", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notify_icon_small, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification opens the Unity activity with CLEAR_TOP set, reusing an open
        // instance instead of stacking another.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // No token has been fetched in the test, so the logged token is null.
        assertTrue(logged("---fcm-token = null"));
    }

    @Test
    public void notificationWithoutDataShowsItsBodyAndTheNextReplacesIt() {
        service.onMessageReceived(message("first"));
        service.onMessageReceived(message("second"));
        // The second post replaces the first, so only one notification remains and it shows the
        // latest body.
        assertEquals(1, notifications.size());
        assertEquals("second", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        service.onMessageReceived(message(null, "message", "data text"));
        assertEquals(0, notifications.size());
        // A message without a notification is handed to job scheduling instead, and only the log
        // shows it.
        assertTrue(logged("----scheduleJob"));
    }

    @Test
    public void newTokenGoesToTheServer() {
        service.onNewToken("token");
        // The new token is visible here only through the log line of the send to the server.
        assertTrue(logged("-----sendRegistrationToServer"));
    }
}
