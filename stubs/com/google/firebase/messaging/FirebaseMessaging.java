/* Stand-in for Firebase's FirebaseMessaging: a registration token made once and kept, topics and the auto-init flag kept. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private String token;
    private final Set<String> topics = new HashSet<>();
    private boolean autoInitEnabled = true;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // Unlike the real token, this one is not stored, so after a restart the new
            // FirebaseApp gets a new token.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Task.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    /** A name Firebase refuses fails the task; otherwise the topic is kept or dropped. */
    private Task<Void> changeTopic(String topic, boolean subscribe) {
        // The real client strips a leading /topics/ before checking the name; here such a name
        // fails.
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            return Task.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            if (subscribe) topics.add(topic);
            else topics.remove(topic);
        }
        return Task.forResult(null);
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
