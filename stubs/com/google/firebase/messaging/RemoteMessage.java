/* Stand-in for Firebase's RemoteMessage: a data map and an optional notification part (title, body). */
package com.google.firebase.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.util.Map;

public class RemoteMessage implements Parcelable {
    private final ArrayMap<String, String> data = new ArrayMap<>();
    private final Notification notification;

    /** The stand-in's way to make a message (as the push service would deliver it); title and body both null means no notification part. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        if (data != null) this.data.putAll(data);
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Holds only title and body; the real Notification carries more, such as the icon and channel
     * id.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(data.size());
        for (int i = 0; i < data.size(); i++) {
            out.writeString(data.keyAt(i));
            out.writeString(data.valueAt(i));
        }
        out.writeInt(notification == null ? 0 : 1);
        if (notification != null) {
            out.writeString(notification.title);
            out.writeString(notification.body);
        }
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            Map<String, String> data = new ArrayMap<>();
            for (int n = in.readInt(); n > 0; n--) {
                data.put(in.readString(), in.readString());
            }
            boolean hasNotification = in.readInt() == 1;
            String title = hasNotification ? in.readString() : null;
            String body = hasNotification ? in.readString() : null;
            return new RemoteMessage(data, title, body);
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };
}
