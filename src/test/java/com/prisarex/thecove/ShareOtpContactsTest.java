/*
 * These tests check the main-channel features under Robolectric through DartSide: one-time codes
 * from SMS, the prefilled contact editor, contact-change notifications, held-back shares and deep
 * links, and media listing. Each test plays Dart with DartSide.call and plays the system by
 * delivering SMS, notifying the content resolver or sending new intents. It then drains the log of
 * calls the app made to Dart and compares that log with the expected lines. setUp registers
 * MediaStoreProvider before launching, so image URIs published later in a test can be resolved.
 */
package com.prisarex.thecove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.prisarex.thecove.start.DartSide;
import com.prisarex.thecove.start.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;


@RunWith(RobolectricTestRunner.class)
public class ShareOtpContactsTest {
    private DartSide d;

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        // A null intent launches MainActivity with a launcher intent.
        d = DartSide.launch(null);
    }

    /**
     * Returns Reply.toString, so a success carrying an empty string reads as reply "", with the
     * value written as JSON.
     */
    private String send(String method, Object args) {
        return d.call("main", method, args).toString();
    }

    /**
     * Draining clears the log, so each call sees only what the app sent since the previous drain.
     * Lifecycle lines such as resume are dropped, and JSON-escaped slashes are turned back into
     * plain ones so that paths compare as written.
     */
    private List<String> calls() {
        return d.drain().stream().filter(s -> !s.contains("ACTIVITY_LIFECYCLE")).map(s -> s.trim().replace("\\/", "/"))
                .collect(Collectors.toList());
    }

    /**
     * The date is what orders the media listing; mediaSyncListsNewestFirst uses 100 and 200 with a
     * cutoff of 150.
     */
    private static Uri image(String path, long date) {
        return MediaStoreProvider.publish(new File(path), "image/jpeg", date);
    }

    private static Intent share(String action, Object stream) {
        Intent i = new Intent(action).setType("image/jpeg");
        // A single Uri goes into EXTRA_STREAM as one parcelable. Anything else is treated as a
        // List of Uri and stored as a parcelable ArrayList, the form ACTION_SEND_MULTIPLE uses.
        if (stream instanceof Uri) i.putExtra(Intent.EXTRA_STREAM, (Uri) stream);
        else i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>((List<Uri>) stream));
        return i;
    }

    @Test
    public void otpReachesDartOnlyWithDigits() {
        assertEquals("", d.call("main", "LISTEN_OTP", null).value);
        // The drain throws away whatever the app sent while listening started, so the next check
        // sees only the SMS result.
        d.drain();
        // Only the digits reach Dart: "Your code is 482913" becomes OTP_RECEIVED 482913.
        SmsRetriever.deliver(d.activity, "Your code is 482913");
        DartSide.idle();
        assertEquals(List.of("dart main OTP_RECEIVED 482913"), calls());
        SmsRetriever.deliver(d.activity, "no code here");
        DartSide.idle();
        assertEquals(List.of(), calls());
    }

    @Test
    public void addContactOpensPrefilledEditor() {
        assertEquals("reply \"\"", send("ADD_CONTACT", Map.of("name", "Ann", "phoneNumber", "+15550100")));
        Intent i = shadowOf(d.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, i.getAction());
        assertEquals("Ann", i.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+15550100", i.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // A call without phoneNumber fails with the error code "Invalid Data".
        assertEquals("Invalid Data", d.call("main", "ADD_CONTACT", Map.of("name", "Ann")).code);
    }

    @Test
    public void contactChangesSyncOnlyWhileListening() {
        assertEquals("reply \"\"", send("ADD_CONTACT_CHANGE_LISTENER", null));
        d.drain();
        d.activity.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        // Idling lets the content observer run on the main looper before the log is read.
        DartSide.idle();
        assertEquals(List.of("dart main SYNC_CONTACTS"), calls());
        assertEquals("reply \"\"", send("REMOVE_CONTACT_CHANGE_LISTENER", null));
        // After the listener is removed, the same notification must produce no call.
        d.activity.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        DartSide.idle();
        assertEquals(List.of(), calls());
    }

    @Test
    public void sharesAndLinksWaitForDashboard() {
        d.controller.newIntent(share(Intent.ACTION_SEND, image("/m/a.jpg", 1)));
        d.controller.newIntent(share(Intent.ACTION_SEND, image("/m/b.jpg", 2)));
        // A plain-text share adds nothing to the expected output below.
        d.controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi"));
        d.controller.newIntent(share(Intent.ACTION_SEND_MULTIPLE,
                Arrays.asList(image("/m/c.jpg", 3), image("/m/e.jpg", 4))));
        d.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cove://one")));
        // Nothing reaches Dart before SEND_REACHED_ON_DASHBOARD; every intent above is held until
        // then.
        assertEquals(List.of(), calls());
        d.call("main", "SEND_REACHED_ON_DASHBOARD", null);
        // The three image intents are merged into one SHARE_IMAGE list in arrival order (a, b,
        // then c and e), and the deep link follows it.
        assertEquals(List.of("dart main SHARE_IMAGE [\"/m/a.jpg\",\"/m/b.jpg\",\"/m/c.jpg\",\"/m/e.jpg\"]",
                "dart main deeplink cove://one"), calls());
        d.call("main", "USER_LOGGED_OUT", null);
        d.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cove://two")));
        assertEquals(List.of(), calls());
        // After logout a link is kept rather than sent, and GET_PENDING_INTENT hands it over once;
        // the second call returns null.
        assertEquals("cove://two", d.call("main", "GET_PENDING_INTENT", null).value);
        assertNull(d.call("main", "GET_PENDING_INTENT", null).value);
    }

    @Test
    public void launchFromHistorySharesNothing() {
        Intent i = share(Intent.ACTION_SEND, image("/m/a.jpg", 1))
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // Replaces the activity launched in setUp, so the calls below go to this launch.
        d = DartSide.launch(i);
        d.call("main", "SEND_REACHED_ON_DASHBOARD", null);
        assertEquals(List.of(), calls());
        assertNull(d.activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void mediaSyncListsNewestFirst() {
        image("/m/old.jpg", 100);
        image("/m/new.jpg", 200);
        assertEquals(List.of("/m/new.jpg", "/m/old.jpg"), paths(null));
        // With a cutoff of 150, only the file dated 200 is left.
        assertEquals(List.of("/m/new.jpg"), paths(Map.of("after", 150)));
    }

    private List<Object> paths(Object args) {
        // The GET_MEDIA_FILES reply is a list of maps; only the "path" field of each map is
        // compared.
        List<Map<String, Object>> files = (List<Map<String, Object>>) d.call("media_sync", "GET_MEDIA_FILES", args).value;
        return files.stream().map(m -> m.get("path")).collect(Collectors.toList());
    }
}
