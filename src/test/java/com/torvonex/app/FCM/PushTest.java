/*
 * Checks the messaging service and the token service. A message without data shows nothing. A data
 * message's title becomes the notification text with hyphens turned into spaces, and tapping the
 * notification opens the dashboard. A refreshed token is saved in the token store and then sent
 * with the next login. Because the store is a static singleton, its instance is cleared before and
 * after each test.
 */
package com.torvonex.app.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.StubBackend;
import com.torvonex.app.pinlock.PinLockTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StubServer server;

    /**
     * FcmTokenStore keeps the context of its first call in a static for good; each Robolectric test
     * has a new application, so the store is emptied around these tests to use this test's one.
     */
    @Before
    @After
    public void forgetTheStoresContext() throws Exception {
        // The private static field is reached by reflection; setting it to null makes the next
        // getInstance create a store for the current application.
        Field instance = FcmTokenStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The token FirebaseInstanceId hands out is cleared too, so one test's token cannot reach
        // the next.
        FirebaseInstanceId.getInstance().setToken(null);
    }

    @Before
    public void startServer() throws Exception {
        server = StubBackend.server();
    }

    @Test
    public void dataMessageShowsANotificationWhoseTapOpensDashboard() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage.Builder("app").build());
        // A message with no data posts nothing at all.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "100-ALC-received").build());
        // getNotification(0) reads the notification posted under id 0. For example,
        // "100-ALC-received" becomes the text "100 ALC received", under a fixed title.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("SampleApp", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("100 ALC received", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent, and its shadow returns the intent it wraps.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), tap.getComponent().getClassName());

        // A title without hyphens is shown as is, and it replaces the earlier notification because
        // it is posted under the same id 0.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", "Paid 100 ALC, thanks").build());
        assertEquals("Paid 100 ALC, thanks",
                shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenIsStoredAndSentWithTheNextLogin() throws Exception {
        FirebaseInstanceId.getInstance().setToken("fcm-token-7");
        // setupService creates the service; onTokenRefresh then reads the token set above and
        // saves it to the store.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals("fcm-token-7", FcmTokenStore.getInstance(RuntimeEnvironment.getApplication()).getToken());

        PinLockTest.logIn("9876543210", "demo123");
        // The server records the token it received at login on the user, under fcm_id.
        assertEquals("fcm-token-7", server.user("9876543210").opt("fcm_id"));
    }
}
