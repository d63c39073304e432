package com.prisarex.thecove.start;

import android.content.Intent;
import android.util.Base64;

import com.prisarex.thecove.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart half of the app under Robolectric: launches MainActivity, sends calls on its
 * channels and records every call that the app makes to Dart.
 */
public final class DartSide {
    public static final Map<String, String> CHANNELS = new LinkedHashMap<>();

    static {
        CHANNELS.put("main", "thecove.prisarex.com/channel");
        CHANNELS.put("firebase", "plugins.flutter.io/firebase_messaging");
        CHANNELS.put("notification", "thecove.prisarex.com/channel_notification_click");
        CHANNELS.put("media_sync", "thecove.prisarex.com/channel_media_sync");
        CHANNELS.put("qr_camera", "thecove.prisarex.com/qr_camera");
        CHANNELS.put("vibrate", "vibrate");
    }

    /** One answer of the app to a Dart call. */
    public static final class Reply implements MethodChannel.Result {
        private final Runnable onAnswer;
        public String kind;
        public Object value;
        public String code;
        public String message;

        public Reply() {
            this(() -> { });
        }

        Reply(Runnable onAnswer) {
            this.onAnswer = onAnswer;
        }

        @Override
        public void success(Object result) {
            kind = "reply";
            value = result;
            onAnswer.run();
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            code = errorCode;
            message = errorMessage;
            value = errorDetails;
            onAnswer.run();
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
            onAnswer.run();
        }

        String text() {
            return kind.equals("error") ? code + (message != null ? " " + message : "") : toJson(value);
        }

        @Override
        public String toString() {
            return kind == null ? "noReply" : kind + " " + text();
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** The app's calls to Dart, as "dart CHANNEL METHOD ARGS". */
    public final List<String> log = new ArrayList<>();
    /** The same calls and the app's replies, in the order they happened. */
    final List<String> events = new ArrayList<>();

    private DartSide(Intent intent) {
        controller = (intent == null ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, intent)).create();
        activity = controller.get();
        dart().setDartListener((channel, call, reply) -> {
            String line = "dart " + shortName(channel) + " " + call.method + " " + format(call.arguments);
            log.add(line);
            events.add(line);
        });
        controller.start().postCreate(null).resume().visible();
        idle();
    }

    /** Launches MainActivity (with the given intent, or a launcher intent when null). */
    public static DartSide launch(Intent intent) {
        return new DartSide(intent);
    }

    public DartExecutor dart() {
        return activity.getFlutterEngine().getDartExecutor();
    }

    /** A Dart call on a channel (short or full name); waits up to 3 s for background work to reply. */
    public Reply call(String channel, String method, Object args) {
        Reply[] answer = new Reply[1];
        Reply reply = new Reply(() -> events.add(answer[0].kind + " " + shortName(CHANNELS.getOrDefault(channel, channel))
                + " " + method + (answer[0].kind.equals("notImplemented") ? "" : " " + answer[0].text())));
        answer[0] = reply;
        dart().dispatch(CHANNELS.getOrDefault(channel, channel), new MethodCall(method, args), reply);
        for (int i = 0; i < 300 && reply.kind == null; i++) {
            idle();
            if (reply.kind == null) sleep(10);
        }
        idle();
        return reply;
    }

    /** Hands the app's queued main-looper work its turn. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main looper. */
    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The app's calls to Dart since the last drain. */
    public List<String> drain() {
        List<String> out = new ArrayList<>(log);
        log.clear();
        return out;
    }

    static String shortName(String channel) {
        for (Map.Entry<String, String> e : CHANNELS.entrySet()) {
            if (e.getValue().equals(channel)) return e.getKey();
        }
        return channel;
    }

    /** Dart's view of a value: a string bare, anything else as JSON. */
    static String format(Object value) {
        return value instanceof String ? (String) value : toJson(value);
    }

    public static String toJson(Object value) {
        if (value == null) return "null";
        if (value instanceof byte[]) return "{\"$bytes\":\"" + Base64.encodeToString((byte[]) value, Base64.NO_WRAP) + "\"}";
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(quote(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof Iterable) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (Iterable<?>) value) sb.append(sb.length() > 1 ? "," : "").append(toJson(o));
            return sb.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean) return String.valueOf(value);
        return quote(String.valueOf(value));
    }

    /** A JSON string, slashes left as they are. */
    static String quote(String text) {
        return JSONObject.quote(text).replace("\\/", "/");
    }

    /**
     * Parses a step's argument text: JSON (object, list, quoted string, number, true/false/null),
     * {"$bytes":"BASE64"} as a byte array, any other text as a bare string, empty as null.
     */
    public static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        String t = text.trim();
        char c = t.charAt(0);
        if ("{[\"-0123456789".indexOf(c) < 0 && !t.equals("true") && !t.equals("false") && !t.equals("null")) {
            return t;
        }
        try {
            return fromJson(new JSONTokener(t).nextValue());
        } catch (Exception e) {
            return t;
        }
    }

    static Object fromJson(Object json) throws Exception {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            if (o.length() == 1 && o.has("$bytes")) return Base64.decode(o.getString("$bytes"), Base64.DEFAULT);
            Map<String, Object> map = new java.util.HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, fromJson(o.get(k)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(fromJson(a.get(i)));
            return list;
        }
        if (json instanceof Long && (Long) json == ((Long) json).intValue()) return ((Long) json).intValue();
        return json;
    }
}
