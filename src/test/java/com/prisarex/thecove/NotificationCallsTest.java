/*
 * Checks the notification calls against Robolectric's notification manager: setting up a channel
 * and icon, showing notifications via both the "main" and "notification" channels, cancelling one
 * and then all, and routing a tap back to Dart with its payload.
 */
package com.prisarex.thecove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.prisarex.thecove.start.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationCallsTest {
    /**
     * Joins the title and text extras with "|" so that one assert checks both.
     */
    private static String text(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void showCancelAndTap() {
        DartSide d = DartSide.launch(null);
        ShadowNotificationManager nm = shadowOf(d.activity.getSystemService(NotificationManager.class));
        assertEquals("reply", d.call("main", "INITIALIZE_NOTIFICATION",
                Map.of("channelId", "chat", "defaultIcon", "icons8_play_96")).kind);
        d.call("main", "SHOW_NOTIFICATION", Map.of("id", 5, "title", "T5", "body", "B5", "payload", "p5"));
        d.call("notification", "SHOW_NOTIFICATION", Map.of("id", 6, "title", "T6", "body", "B6", "payload", "p6"));
        Notification n6 = nm.getNotification(6);
        assertEquals("T5|B5", text(nm.getNotification(5)));
        assertEquals("T6|B6", text(n6));
        assertEquals("chat", n6.getChannelId());
        assertEquals(R.drawable.icons8_play_96, n6.getSmallIcon().getResId());
        // Cancelling id 5 leaves only id 6 posted.
        assertEquals("reply", d.call("main", "CANCEl_NOTIFICATION", Map.of("id", 5)).kind);
        assertNull(nm.getNotification(5));
        assertEquals(1, nm.size());
        assertEquals("reply", d.call("main", "CANCEL_ALL_NOTIFICATION", null).kind);
        assertEquals(0, nm.size());
        d.drain();
        // Delivers the intent saved in n6's content PendingIntent as a new intent, the way a tap
        // would. Its payload still reaches Dart after all notifications are cancelled.
        d.activity.onNewIntent(shadowOf(n6.contentIntent).getSavedIntent());
        DartSide.idle();
        assertEquals(List.of("dart notification selectNotification p6"), d.drain());
    }

    @Test
    public void badArgumentsReplyErrors() {
        DartSide d = DartSide.launch(null);
        // A missing title, or a missing channel id with an unknown icon name, is an error, and
        // nothing gets posted.
        assertEquals("error", d.call("main", "SHOW_NOTIFICATION", Map.of("id", 7, "body", "B")).kind);
        assertEquals("error", d.call("main", "INITIALIZE_NOTIFICATION", Map.of("defaultIcon", "nope")).kind);
        assertEquals(0, shadowOf(d.activity.getSystemService(NotificationManager.class)).size());
    }
}
