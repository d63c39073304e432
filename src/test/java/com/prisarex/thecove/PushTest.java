/*
 * Feeds Firebase messages to MyFirebaseMessagingService and checks what push_message stores, which
 * notification is shown, and whether an ack reaches a MockWebServer set as the Firebase URL.
 * Pushes are encrypted with OpenSslCodec using a conversation key inserted straight into the chat
 * database. The firebase channel tests cover token, topic and onMessage traffic to Dart, including
 * a click that is held until configure.
 */
package com.prisarex.thecove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.prisarex.thecove.fcm.MyFirebaseMessagingService;
import com.prisarex.thecove.start.DartSide;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.ChatDatabaseHelper;
import app.core.OpenSslCodec;
import io.flutter.plugin.common.MethodCall;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final CoveApplication app = (CoveApplication) RuntimeEnvironment.getApplication();
    private final ChatDatabaseHelper db = new ChatDatabaseHelper(app);
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void launchWithServer() throws Exception {
        // Binds to a free loopback port. The server URL is then passed in with SET_FIREBASE_URL,
        // with no result callback.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        DartSide.launch(null).dart().dispatch(DartSide.CHANNELS.get("main"),
                new MethodCall("SET_FIREBASE_URL", server.url("/").toString()), null);
    }

    private void conversation() {
        String keys = "{\"keys\":[{\"key\":\"k1\",\"from_sequence\":0}]}";
        // One conversation row for "+111" named "Ann", whose key list holds k1 from sequence 0,
        // stored in both key columns.
        db.getWritableDatabase().execSQL("INSERT INTO conversation VALUES (?, ?, ?, ?, 1)",
                new Object[]{"+111", "Ann", keys, keys});
    }

    private void push(String sender, int type, String key) throws Exception {
        // The push is handled as if the activity were not visible.
        MainActivity.isActivityVisible = false;
        String text = Base64.encodeToString("hello".getBytes(), Base64.NO_WRAP);
        // The payload is Base64 of "hello" encrypted with the given key. The outer JSON carries
        // the inner message as a string, along with the sender and sequence number.
        JSONObject inner = new JSONObject().put("data", OpenSslCodec.encryptBase64(key, text))
                .put("message_id", "m1").put("type", type);
        JSONObject outer = new JSONObject().put("sender", sender).put("destination", "me")
                .put("sequence_number", 7).put("message", inner.toString());
        receive(new RemoteMessage(Map.of("notification_type", "0", "data", outer.toString()), null, null));
    }

    private static void receive(RemoteMessage message) {
        // A fresh service instance is created for each message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    private String stored() {
        // Comma-joins the decrypted flags of all stored pushes: "1" means one decrypted row, "0"
        // one undecrypted row, and null no rows.
        return DatabaseUtils.stringForQuery(db.getReadableDatabase(),
                "SELECT group_concat(decrypted) FROM push_message", null);
    }

    private String shown() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Fails unless exactly one notification is posted, then returns its title and text joined
        // by "|".
        assertEquals(1, all.size());
        return all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
                + all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void pushIsStoredNotifiedAndAcked() throws Exception {
        launchWithServer();
        FirebaseAuth.getInstance().signIn("ann");
        conversation();
        push("+111", 2, "k1");
        // Gives the ack time to be sent. The signed-in user supplies app.fcmToken, which becomes
        // the Authorization header.
        DartSide.idleFor(1500);
        RecordedRequest ack = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/ack_message/", ack.getPath());
        assertEquals(app.fcmToken, ack.getHeader("Authorization"));
        assertFalse(app.fcmToken.isEmpty());
        // The body carries the sender as the title, and a request count of one shows the ack is
        // sent once.
        assertTrue(ack.getBody().readUtf8().contains("\"title\":\"+111\""));
        assertEquals(1, server.getRequestCount());
        assertEquals("1", stored());
        // The title comes from the conversation name, and the text is the decrypted message.
        assertEquals("Ann|hello", shown());
    }

    @Test
    public void firebaseChannel() {
        DartSide side = DartSide.launch(null);
        side.drain();
        assertEquals("reply null", side.call("firebase", "configure", null).toString());
        String token = (String) side.call("firebase", "getToken", null).value;
        // getToken both answers the token and sends onToken to Dart.
        assertEquals(List.of("dart firebase onToken " + token), side.drain());
        assertEquals("reply null", side.call("firebase", "subscribeToTopic", "news").toString());
        assertEquals("reply null", side.call("firebase", "unsubscribeFromTopic", "news").toString());
        side.call("firebase", "setAutoInitEnabled", false);
        // The auto-init flag, once set to false, reads back as false.
        assertEquals(false, side.call("firebase", "autoInitEnabled", null).value);
    }

    @Test
    public void visiblePushAndNewTokenGoToDart() {
        DartSide side = DartSide.launch(null);
        side.drain();
        // A message with notification title T and body B goes to Dart as onMessage. Nothing is
        // stored, so stored() is null.
        receive(new RemoteMessage(Map.of("k", "v"), "T", "B"));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("NEW");
        DartSide.idle();
        List<String> log = side.drain();
        assertTrue(log.get(0), log.get(0).startsWith("dart firebase onMessage ") && log.get(0).contains("\"title\":\"T\""));
        assertEquals("dart firebase onToken NEW", log.get(1));
        assertNull(stored());
    }

    @Test
    public void clickIsParkedUntilConfigure() {
        HashMap<String, String> message = new HashMap<>(Map.of("data", "x", "notification_type", "0"));
        Intent click = new Intent("from_user_click").putExtra("message", message);
        DartSide side = DartSide.launch(click);
        // Before configure, the click is held and not sent as onMessage.
        assertFalse(side.drain().toString().contains("onMessage"));
        side.call("firebase", "configure", null);
        // After configure, the held click is the second log entry and carries from_user_click
        // true.
        assertTrue(side.drain().get(1).contains("\"from_user_click\":true"));
        side.call("main", "SEND_REACHED_ON_DASHBOARD", null);
        // Once SEND_REACHED_ON_DASHBOARD has been called, a new click intent goes straight to
        // Dart.
        side.controller.newIntent(click);
        assertTrue(side.drain().toString().contains("dart firebase onMessage"));
    }

    @Test
    public void fileFromKnownSender() throws Exception {
        conversation();
        push("+111", 4, "k1");
        assertEquals("1", stored());
        // Type 4 shows "Shared a file" instead of the text, and the row is still stored decrypted.
        assertEquals("Ann|Shared a file", shown());
    }

    @Test
    public void unknownSenderIsStoredUndecrypted() throws Exception {
        push("+222", 2, "k1");
        assertEquals("0", stored());
        // The sender is not in the conversation table, so the push is stored undecrypted under a
        // generic title and text.
        assertEquals("Secure Messenger|You have received a new message", shown());
    }

    @Test
    public void wrongKeyIsStoredUndecryptedWithoutAck() throws Exception {
        launchWithServer();
        FirebaseAuth.getInstance().signIn("ann");
        conversation();
        // Key k2 is not in the conversation's key list, so the push is stored undecrypted, the
        // name is still shown, and no ack is sent within 5 s.
        push("+111", 2, "k2");
        DartSide.idleFor(5000);
        assertEquals(0, server.getRequestCount());
        assertEquals("0", stored());
        assertEquals("Ann|You have received a new message", shown());
    }

    @Test
    public void ackGivesUpAfterThreeEmptyTokenRetries() throws Exception {
        launchWithServer();
        conversation();
        push("+111", 2, "k1");
        // No user is signed in for the first 4 s. Signing in afterwards and waiting 20 s still
        // brings no request, so the ack retries have ended, while the message stays stored
        // decrypted.
        DartSide.idleFor(4000);
        FirebaseAuth.getInstance().signIn("ann");
        DartSide.idleFor(20000);
        assertEquals(0, server.getRequestCount());
        assertEquals("1", stored());
    }
}
