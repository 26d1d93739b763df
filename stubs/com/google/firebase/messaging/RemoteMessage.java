// Stand-in for Firebase's RemoteMessage, read from a delivered intent's extras: the
// "gcm.notification.title" and "gcm.notification.body" extras are the notification payload, the
// other string extras are the data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String PAYLOAD = "gcm.notification.";
    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        Bundle b = extras == null ? new Bundle() : extras;
        String title = b.getString(PAYLOAD + "title"), body = b.getString(PAYLOAD + "body");
        notification = (title != null || body != null) ? new Notification(title, body) : null;
        for (String k : b.keySet()) {
            Object v = b.get(k);
            if (!k.startsWith(PAYLOAD) && v instanceof String) data.put(k, (String) v);
        }
    }

    public Notification getNotification() { return notification; }

    public Map<String, String> getData() { return data; }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) { this.title = title; this.body = body; }

        public String getTitle() { return title; }

        public String getBody() { return body; }
    }
}
