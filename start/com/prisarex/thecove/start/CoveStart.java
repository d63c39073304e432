/*
 * Runs the app under Robolectric as a scripted session. play reads a steps file line by line,
 * replaces placeholders, performs each step and then prints what the app did. step branches on the
 * first word: a channel short name sends a Dart call and keeps the answer under the method name
 * for later ${METHOD} placeholders. Other words deliver intents, activity results, pushes, tokens,
 * SMS, content changes, SQL, sign-ins, platform views, barcode frames or waits, or start a local
 * HTTP listener. report drains DartSide's events, runs the app's own started activities and
 * returns their results, and prints notification changes. State between steps lives in the fields:
 * last replies, current platform view, next view id, listener and notifications already printed.
 */
package com.prisarex.thecove.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prisarex.thecove.MainActivity;
import com.prisarex.thecove.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.ChatDatabaseHelper;
import io.flutter.plugin.platform.PlatformView;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's start: runs CoveApplication and MainActivity under Robolectric and plays the Dart side
 * and the system from the steps file named by the "steps" property, printing what comes back.
 * Run it with the README's start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class CoveStart {
    /**
     * Set to WARNING in listen, which keeps MockWebServer's info lines out of the printed session.
     */
    private static final java.util.logging.Logger SERVER_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private DartSide dart;
    private MyFirebaseMessagingService service;
    private PlatformView view;
    /**
     * Ids passed to createView start at 1 and go up by one for each view step.
     */
    private int nextViewId = 1;
    private MockWebServer listener;
    /**
     * Maps a notification id to the Notification last printed for it. report uses it to print only
     * new or replaced notifications and to spot cancelled ones.
     */
    private final Map<Integer, Notification> shownNotifications = new HashMap<>();
    /**
     * Keyed by method name alone, whatever the channel, so a later answer to the same method
     * overwrites an earlier one.
     */
    private final Map<String, Object> replies = new HashMap<>();
    private File samples;

    @Test
    public void play() throws Exception {
        String steps = System.getProperty("steps");
        if (steps == null || steps.isEmpty()) throw new IllegalArgumentException("give -Dsteps=FILE");
        samples = Files.createTempDirectory("samples").toFile();
        // Each run works on a fresh temporary copy of start/samples, so a run that changes those
        // files leaves the originals as they were.
        for (File f : new File("start/samples").listFiles()) Files.copy(f.toPath(), new File(samples, f.getName()).toPath());
        // Only a default: a model directory given on the command line wins.
        if (System.getProperty("thecove.model.dir") == null) System.setProperty("thecove.model.dir", samples.getPath());
        dart = DartSide.launch(null);
        // Prints what the launch itself produced before the first step runs.
        report();
        for (String raw : Files.readAllLines(Paths.get(steps))) {
            String line = raw.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) continue;
            line = substitute(line);
            System.out.println("> " + line);
            // A failing step is printed and the session goes on; report still runs after it.
            try {
                step(line);
            } catch (Exception e) {
                System.out.println("failed " + e);
            }
            report();
        }
        if (listener != null) listener.shutdown();
    }

    private void step(String line) throws Exception {
        // The split limit of 2 keeps the rest whole, spaces in its JSON included. For example,
        // "main ADD_CONTACT {...}" gives the word main and the rest "ADD_CONTACT {...}", which is
        // split again into method and arguments.
        String[] parts = line.split("\\s+", 2);
        String word = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        Context app = RuntimeEnvironment.getApplication();
        if (DartSide.CHANNELS.containsKey(word)) {
            String[] call = rest.split("\\s+", 2);
            DartSide.Reply reply = dart.call(word, call[0], DartSide.parse(call.length > 1 ? call[1] : null));
            // Only answered calls are stored; a call with no reply leaves the previous value in
            // place.
            if (reply.kind != null) replies.put(call[0], reply.value);
        } else if (word.equals("intent")) {
            dart.controller.newIntent(intent(map(rest)));
        } else if (word.equals("result")) {
            // Format is "result REQUEST RESULT [JSON]"; the limit of 3 keeps the intent JSON in
            // one piece.
            String[] r = rest.split("\\s+", 3);
            deliverResult(Integer.parseInt(r[0]), Integer.parseInt(r[1]), r.length > 2 ? intent(map(r[2])) : null);
        } else if (word.equals("push")) {
            Map<String, Object> push = map(rest);
            // The "visible" key sets MainActivity.isActivityVisible and is removed so it is not
            // sent as message data.
            if (push.containsKey("visible")) MainActivity.isActivityVisible = (Boolean) push.remove("visible");
            Map<String, Object> notification = (Map<String, Object>) push.remove("notification");
            Map<String, String> data = new HashMap<>();
            for (Map.Entry<String, Object> e : push.entrySet()) {
                Object v = e.getValue();
                // Message data is string-only, so non-string values are sent as their JSON text.
                data.put(e.getKey(), v instanceof String ? (String) v : DartSide.toJson(v));
            }
            service().onMessageReceived(new RemoteMessage(data,
                    notification == null ? null : (String) notification.get("title"),
                    notification == null ? null : (String) notification.get("body")));
        } else if (word.equals("token")) {
            service().onNewToken(rest);
        } else if (word.equals("sms")) {
            SmsRetriever.deliver(app, rest);
        } else if (word.equals("change")) {
            app.getContentResolver().notifyChange(Uri.parse(rest), null);
        } else if (word.equals("sql")) {
            sql(rest);
        } else if (word.equals("signin")) {
            FirebaseAuth.getInstance().signIn(rest);
        } else if (word.equals("view")) {
            // The rest of the line names the view type; each view step replaces the current view.
            view = dart.activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                    .createView(rest, nextViewId++, null);
        } else if (word.equals("frame")) {
            // Needs an earlier view step. It finds the DecoratedBarcodeView inside that view and
            // decodes the image file at the given path as a frame.
            barcodeView(view.getView()).getBarcodeView().decodeFrame(BitmapFactory.decodeFile(rest));
        } else if (word.equals("wait")) {
            // Waits in 100 ms slices, advancing the main-looper clock and sleeping 20 ms of real
            // time so background threads can progress; "wait 250" runs 100, 100, then 50.
            for (long t = Long.parseLong(rest); t > 0; t -= 100) {
                DartSide.idleFor(Math.min(t, 100));
                DartSide.sleep(20);
            }
        } else if (word.equals("listen")) {
            listen();
        } else {
            // Thrown to play, which prints it and moves on.
            throw new IllegalArgumentException("unknown step " + word);
        }
        // Idle, sleep, idle: work posted from background threads during the 50 ms sleep still runs
        // before report.
        DartSide.idle();
        DartSide.sleep(50);
        DartSide.idle();
    }

    /**
     * $SAMPLES is a fresh copy of start/samples, $LISTENER the local listener's URL, ${METHOD} the
     * last reply to METHOD (a string as it is, anything else as JSON) and ${METHOD.key} a field of
     * that reply (a map, or a string holding a JSON object).
     */
    private String substitute(String line) throws Exception {
        line = line.replace("$SAMPLES", samples.getPath());
        // $LISTENER stays literal until a listen step has run.
        if (listener != null) line = line.replace("$LISTENER", "http://127.0.0.1:" + listener.getPort() + "/");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{(\\w+)(?:\\.(\\w+))?}").matcher(line);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // A method with no stored reply yields null, which is written as "null".
            Object value = replies.get(m.group(1));
            if (m.group(2) != null) {
                Object map = value instanceof String ? DartSide.parse((String) value) : value;
                value = ((Map<?, ?>) map).get(m.group(2));
            }
            String text = value instanceof String ? (String) value : DartSide.toJson(value);
            // quoteReplacement stops $ and backslashes in values from being read as group
            // references.
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(text));
        }
        m.appendTail(out);
        return out.toString();
    }

    private MyFirebaseMessagingService service() {
        // Built on first use; the same service instance serves every push and token step.
        if (service == null) service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        return service;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(String json) {
        Object parsed = DartSide.parse(json);
        // Empty or missing JSON gives an empty map, so steps with no fields still work.
        return parsed == null ? new HashMap<>() : (Map<String, Object>) parsed;
    }

    /** Builds an intent from JSON: action, type, data, flags, extras, and stream (files published to the media store). */
    @SuppressWarnings("unchecked")
    private Intent intent(Map<String, Object> spec) {
        Intent intent = new Intent();
        if (spec.get("action") != null) intent.setAction((String) spec.get("action"));
        Object data = spec.get("data");
        // A data value starting with "/" is published to the media store first.
        if (data != null) intent.setData(uri((String) data));
        // setDataAndType keeps the data set above, since setType alone would clear it.
        if (spec.get("type") != null) intent.setDataAndType(intent.getData(), (String) spec.get("type"));
        // Flags replace any existing flags rather than adding to them.
        if (spec.get("flags") != null) intent.setFlags((Integer) spec.get("flags"));
        Map<String, Object> extras = (Map<String, Object>) spec.get("extras");
        if (extras != null) {
            for (Map.Entry<String, Object> e : extras.entrySet()) putExtra(intent, e.getKey(), e.getValue());
        }
        List<String> stream = (List<String>) spec.get("stream");
        if (stream != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : stream) uris.add(uri(path));
            // ACTION_SEND_MULTIPLE gets the whole list; any other action gets only the first URI.
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            else intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        return intent;
    }

    private static void putExtra(Intent intent, String key, Object value) {
        // Each value is matched to a putExtra overload. Maps are copied into a HashMap and lists
        // into an ArrayList; values of other types, null included, are not added.
        if (value instanceof String) intent.putExtra(key, (String) value);
        else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
        else if (value instanceof Long) intent.putExtra(key, (Long) value);
        else if (value instanceof Double) intent.putExtra(key, (Double) value);
        else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        else if (value instanceof byte[]) intent.putExtra(key, (byte[]) value);
        else if (value instanceof Map) intent.putExtra(key, new HashMap<>((Map<?, ?>) value));
        else if (value instanceof List) intent.putExtra(key, (Serializable) new ArrayList<>((List<?>) value));
    }

    /** A URI as given, or a local file published through the media store. */
    private static Uri uri(String text) {
        // Anything not starting with "/" is parsed as a URI as it stands.
        if (!text.startsWith("/")) return Uri.parse(text);
        File file = new File(text);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return MediaStoreProvider.publish(file, mime == null ? "image/*" : mime, file.lastModified() / 1000);
    }

    private void deliverResult(int requestCode, int resultCode, Intent data) throws Exception {
        // onActivityResult is protected, so it is reached by reflection. Invoking it on the
        // activity still runs MainActivity's override.
        Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(dart.activity, requestCode, resultCode, data);
    }

    private void sql(String statement) {
        // Opens the app's chat database through its helper. Statements that do not start with
        // select are executed; select statements print one JSON line per row.
        SQLiteDatabase db = new ChatDatabaseHelper((Application) RuntimeEnvironment.getApplication()).getWritableDatabase();
        if (!statement.trim().toLowerCase().startsWith("select")) {
            db.execSQL(statement);
            return;
        }
        try (Cursor c = db.rawQuery(statement, null)) {
            while (c.moveToNext()) {
                Map<String, Object> row = new java.util.LinkedHashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Integer columns print as numbers; every other column goes through getString.
                    row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i));
                }
                System.out.println("row " + DartSide.toJson(row));
            }
        }
    }

    /**
     * Searches depth-first and returns the first match, or null when there is none.
     */
    private static DecoratedBarcodeView barcodeView(View v) {
        if (v instanceof DecoratedBarcodeView) return (DecoratedBarcodeView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DecoratedBarcodeView found = barcodeView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A local HTTP listener on 127.0.0.1 that answers 200 and prints each request; later lines name it $LISTENER. */
    private void listen() throws Exception {
        SERVER_LOG.setLevel(java.util.logging.Level.WARNING);
        listener = new MockWebServer();
        listener.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                StringBuilder sb = new StringBuilder("http " + request.getMethod() + " " + request.getPath());
                for (String name : request.getHeaders().names()) {
                    // Routine headers are left out; the remaining headers print as name=value,
                    // followed by the body.
                    if (!name.matches("(?i)host|content-length|content-type|connection|accept-encoding|user-agent")) {
                        sb.append(' ').append(name).append('=').append(request.getHeader(name));
                    }
                }
                System.out.println(sb.append(' ').append(request.getBody().readUtf8()));
                // Every request gets an empty 200 answer.
                return new MockResponse().setResponseCode(200);
            }
        });
        // Port 0 lets the system pick a free port, which is printed and used for $LISTENER.
        listener.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.out.println("listening http://127.0.0.1:" + listener.getPort() + "/");
    }

    /** Prints what the app did since the last step: calls to Dart, replies, started activities, notifications. */
    private void report() throws Exception {
        // The list is copied before printing and then cleared; the log is cleared too, so each
        // report starts fresh.
        for (String event : new ArrayList<>(dart.events)) System.out.println(event);
        dart.events.clear();
        dart.log.clear();
        ShadowActivity shadow = shadowOf(dart.activity);
        ShadowActivity.IntentForResult forResult;
        Set<Intent> seen = new HashSet<>();
        // Activities started for a result are printed first and added to seen, so the plain loop
        // below does not print them a second time.
        while ((forResult = shadow.getNextStartedActivityForResult()) != null) {
            seen.add(forResult.intent);
            // A negative request code means a plain start, so no "for result" suffix is printed.
            System.out.println("started " + forResult.intent.toUri(0) + (forResult.requestCode < 0 ? "" : " for result " + forResult.requestCode));
            runOwnActivity(forResult);
        }
        Intent started;
        while ((started = shadow.getNextStartedActivity()) != null) {
            if (!seen.contains(started)) System.out.println("started " + started.toUri(0));
        }
        NotificationManager nm = (NotificationManager) dart.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<Integer> now = new HashSet<>();
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            now.add(sbn.getId());
            // put returns the previous entry, and comparing by reference prints the notification
            // when its id is new or its Notification object has changed.
            if (shownNotifications.put(sbn.getId(), sbn.getNotification()) != sbn.getNotification()) {
                Bundle extras = sbn.getNotification().extras;
                System.out.println("notification " + sbn.getId() + " " + extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // Ids printed earlier that are no longer active are reported as cancelled and forgotten.
        for (Integer id : new ArrayList<>(shownNotifications.keySet())) {
            if (!now.contains(id)) {
                shownNotifications.remove(id);
                System.out.println("cancelled notification " + id);
            }
        }
        // Running the app's own activities and returning their results can cause new events, so
        // report runs again until nothing new arrives.
        if (!dart.events.isEmpty()) report();
    }

    /** An activity of the app's own (such as the cropper's screen) runs, and its result goes back. */
    @SuppressWarnings("unchecked")
    private void runOwnActivity(ShadowActivity.IntentForResult forResult) throws Exception {
        // Intents with no component are only printed, never run.
        if (forResult.intent.getComponent() == null) return;
        Class<? extends Activity> cls;
        try {
            // Component classes that cannot be loaded are skipped.
            cls = (Class<? extends Activity>) Class.forName(forResult.intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return;
        }
        // Launches that activity with the same intent through resume, then hands its result code
        // and result intent back to MainActivity under the original request code.
        Activity screen = Robolectric.buildActivity(cls, forResult.intent).setup().get();
        deliverResult(forResult.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        DartSide.idle();
    }
}
