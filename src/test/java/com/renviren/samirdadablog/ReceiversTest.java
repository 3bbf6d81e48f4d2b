/*
 * Robolectric tests for the app's background entry points: the two post-checking broadcast
 * receivers, the boot broadcast that schedules the alarm, and the Firebase messaging and token
 * services. Each test starts from Support.reset and reads notifications through the shadow
 * NotificationManager, then checks the Latest_Post table and the stub server's request log. By
 * default the stub reports 1045 as the newest post; setting the "stub.newest" system property
 * makes it report that id instead. assertOpensPost holds the rule each notification checked must
 * meet: its PendingIntent starts Home with the post id and fromNotification set.
 */
package com.renviren.samirdadablog;

import static com.renviren.samirdadablog.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** What the host starts: the alarm receivers, AutoStart and the Firebase services. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    Context context;
    BlogDataBase db;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Support.reset();
        context = RuntimeEnvironment.getApplication();
        db = new BlogDataBase(context);
        // The shadow of the system notification manager, used to count and read posted
        // notifications.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The notification opens the post through Home. */
    private void assertOpensPost(Notification notification, String postId) {
        // getSavedIntent returns the Intent wrapped in the notification's content PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
        assertEquals(postId, intent.getStringExtra("postId"));
        // The flag is a string extra, so it is compared with "true", not read as a boolean.
        assertEquals("true", intent.getStringExtra("fromNotification"));
    }

    @Test
    public void R1_notificationReceiverNotifiesANewPost() {
        context.sendBroadcast(new Intent(context, MyNotificationReceiver.class));
        // The receiver fetches in the background; the wait idles the main looper until one
        // notification is posted.
        waitUntil(() -> notifications.size() == 1);
        assertOpensPost(notifications.getAllNotifications().get(0), "1045");
        // The notified post is also stored in Latest_Post.
        assertEquals("Blog post 45", db.getPostTitleLatest("Latest_Post", "1045"));
    }

    @Test
    public void R1_R2_aKnownPostGivesNoNotification() {
        // Store 1045 first, so the newest post the receivers find is already known.
        db.insertPost("1045", "Blog post 45", "", "", "http://www.blog-site.example/post-1045/", "d", "m");
        context.sendBroadcast(new Intent(context, MyNotificationReceiver.class));
        context.sendBroadcast(new Intent(context, MyAlarmReceiver.class));
        // Waiting for both hosts' count=1 requests ensures that both checks have been made.
        waitUntil(() -> Support.requested("www.blog-site.example/?json=get_recent_posts&count=1"));
        waitUntil(() -> Support.requested("www.blog.example/?json=get_recent_posts&count=1"));
        // Clearing the log lets the next wait see only the second alarm's request.
        Support.requests().clear();
        context.sendBroadcast(new Intent(context, MyAlarmReceiver.class));
        waitUntil(() -> Support.requested("www.blog.example/?json=get_recent_posts&count=1"));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling there is still no notification: a post already in the database is not
        // announced.
        assertEquals(0, notifications.size());
        assertTrue(Support.requested("www.blog.example/?json=get_recent_posts&count=1"));
    }

    @Test
    public void R2_alarmReceiverNotifiesANewPost() {
        context.sendBroadcast(new Intent(context, MyAlarmReceiver.class));
        waitUntil(() -> notifications.size() == 1);
        assertOpensPost(notifications.getAllNotifications().get(0), "1045");
        assertEquals("Blog post 45", db.getPostTitleLatest("Latest_Post", "1045"));
    }

    @Test
    public void R1_R2_eachNotificationOpensItsOwnPost() {
        // Same scenario for each receiver, deleting Latest_Post each round so the first post
        // counts as new.
        for (Class<?> receiver : new Class<?>[]{MyNotificationReceiver.class, MyAlarmReceiver.class}) {
            db.getWritableDatabase().execSQL("delete from Latest_Post");
            // The stub reports 1044 as the newest post for the first broadcast.
            System.setProperty("stub.newest", "1044");
            context.sendBroadcast(new Intent(context, receiver));
            waitUntil(() -> notifications.size() == 1);
            // Cleared, so the second broadcast sees 1045, newer than the stored 1044.
            System.clearProperty("stub.newest");
            context.sendBroadcast(new Intent(context, receiver));
            waitUntil(() -> "Blog post 45".equals(notifications.getAllNotifications().get(0)
                    .extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
            // the later post's notification takes the place of the first and opens the later post
            assertEquals(1, notifications.size());
            assertOpensPost(notifications.getAllNotifications().get(0), "1045");
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    @Test
    public void R3_bootSchedulesTheAlarmReceiver() {
        // The boot broadcast makes the app schedule a repeating alarm.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats every 8 hours, and its PendingIntent targets MyAlarmReceiver with that
        // class's REQUEST_CODE.
        assertEquals(AlarmManager.INTERVAL_HOUR * 8, alarm.interval);
        assertEquals(MyAlarmReceiver.REQUEST_CODE, shadowOf(alarm.operation).getRequestCode());
        assertEquals(MyAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void F1_pushFetchesStoresAndNotifiesThePost() {
        Bundle data = new Bundle();
        data.putString("id", "1044");
        // The payload holds only the post id; the asserts follow with no wait, so the fetch, the
        // store and the notification all finish inside onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        // The service creates the "news_notification" channel and posts on it.
        assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("news_notification"));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("news_notification", notification.getChannelId());
        assertOpensPost(notification, "1044");
        assertEquals("Blog post 44", db.getPostTitleLatest("Latest_Post", "1044"));
        // The post is fetched by id with get_post.
        assertTrue(Support.requested("json=get_post&post_id=1044"));
    }

    @Test
    public void F2_tokenRefreshReadsTheToken() {
        // Only checks that onTokenRefresh completes without throwing.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
    }
}
