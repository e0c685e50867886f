/*
 * Checks how PushService turns Firebase data messages into notifications: the channel, the intent
 * a tap opens, the big text or big picture style, the stored update flag and the notification id
 * counter. receive builds a RemoteMessage from alternating key and value strings, calls
 * onMessageReceived directly and returns the newest posted notification, and opened reads back the
 * intent saved in its content PendingIntent. The service is created fresh for each test after
 * Host.start, so image URLs can point at the local server.
 */
package com.welnero.appinventer.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;
import com.welnero.appinventer.Activities.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private PushService service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        Host.start();
        // create() runs onCreate only; messages are then delivered by calling onMessageReceived
        // directly.
        service = Robolectric.buildService(PushService.class).create().get();
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification receive(String... pairs) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm");
        // pairs must have even length, with keys at even positions and values after them.
        for (int i = 0; i < pairs.length; i += 2) message.addData(pairs[i], pairs[i + 1]);
        service.onMessageReceived(message.build());
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Notifications accumulate in the shadow manager, so the last one is the one this message
        // posted.
        return all.get(all.size() - 1);
    }

    private Intent opened(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void playerMessageOpensSplashWithTheWatchLink() {
        Notification n = receive("title", "Live", "body", "Match now", "activity", "Player", "slug", "goal-tv");
        assertEquals("1", n.getChannelId());
        assertEquals(Splash.class.getName(), opened(n).getComponent().getClassName());
        // A Player message becomes a watch link opened through Splash, built from the slug, not a
        // direct Player intent.
        assertEquals("https://streams.example/watch/goal-tv", opened(n).getDataString());
        assertEquals("Match now", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void updateMessageStoresThePreferenceAndOpensSplash() {
        Notification n = receive("title", "Update", "body", "New version", "activity", "update");
        SharedPreferences prefs = service.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isUpdateAvailable", false));
        assertEquals(Splash.class.getName(), opened(n).getComponent().getClassName());
    }

    @Test
    public void imageUrlIsDownloadedIntoTheBigPicture() {
        Notification n = receive("title", "Pic", "body", "b", "activity", "openUrl", "url", "https://service.example/",
                "imgUrl", Host.base + "img/news.png");
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        // A width of 32 shows the picture was decoded from the served image.
        assertEquals(32, picture.getWidth());
        assertEquals(Intent.ACTION_VIEW, opened(n).getAction());
    }

    @Test
    public void notificationIdWrapsAndIsStored() {
        SharedPreferences prefs = service.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        // From a stored id of 1073741825 the next message is expected to store 1 and the one after
        // it 2.
        prefs.edit().putInt("notId", 1073741825).apply();
        receive("title", "t", "body", "b");
        assertEquals(1, prefs.getInt("notId", 0));
        receive("title", "t", "body", "b");
        assertEquals(2, prefs.getInt("notId", 0));
        // Two posted notifications remain, so the two messages got different ids.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }
}
