/*
 * Works like CeFcmService but carries a target. onMessageReceived also reads targetType, targetId
 * and tag from the data and drops a repeated "New Tournament Added" announcement for a match
 * through CeLink.claim. post places the target in the launch intent as ce_tt and ce_tid. A tag,
 * passed between the two methods in the shared static CeLink.tag, makes later messages with the
 * same tag replace a single notification. New tokens are saved through CeTokSave before the topic
 * subscription is renewed.
 */
package com.mitevo.app.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CeFcmService2 extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "ce_alerts";

    @Override
    public void onCreate() {
        try { super.onCreate(); } catch (Throwable ignore) {}
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        CeTokSave.save(this, token);
        CeFcmInit.subscribe(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The tag is cleared first so that a tag left by an earlier message cannot carry into this
        // one when the data has none or parsing throws.
        CeLink.tag = null;
        try {
            String t = null, b = null;
            if (message.getNotification() != null) {
                t = message.getNotification().getTitle();
                b = message.getNotification().getBody();
            }
            String tt = null, tid = null;
            Map<String, String> data = message.getData();
            if (data != null) {
                if (t == null || t.length() == 0) t = data.get("title");
                if (b == null || b.length() == 0) b = data.get("body");
                tt = data.get("targetType");
                CeLink.tag = data.get("tag");
                tid = data.get("targetId");
            }
            if (t == null || t.length() == 0) t = "CRAZY ESPORTS";
            if (b == null) b = "";
            // Deduplication applies only to match announcements whose title has this prefix; for
            // example, a second message for targetId "42" makes claim return false and is dropped.
            if ("match".equals(tt) && tid != null && t.startsWith("New Tournament Added")
                    && !CeLink.claim(this, tid)) return; // this match was already announced
            post(t, b, tt, tid);
        } catch (Throwable ignore) {}
    }

    private void post(String t, String b, String tt, String tid) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(CHANNEL_ID,
                    "Match & Offer Alerts", NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("Crazy Esports admin alerts");
            ch.enableVibration(true);
            nm.createNotificationChannel(ch);
        }

        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null) launch = new Intent();
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are added only for a non-empty target type, and a missing id becomes "".
        if (tt != null && tt.length() > 0) {
            launch.putExtra("ce_tt", tt);
            launch.putExtra("ce_tid", tid == null ? "" : tid);
        }

        // The same value is used as the request code, so each notification gets its own
        // PendingIntent and FLAG_UPDATE_CURRENT does not overwrite the extras of earlier ones.
        int id = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
        PendingIntent pi = PendingIntent.getActivity(this, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) nb = new Notification.Builder(this, CHANNEL_ID);
        else nb = new Notification.Builder(this);

        int small = getApplicationInfo().icon;
        if (small != 0) nb.setSmallIcon(small);
        nb.setContentTitle(t)
          .setContentText(b)
          .setStyle(new Notification.BigTextStyle().bigText(b))
          .setAutoCancel(true)
          .setContentIntent(pi);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) nb.setPriority(Notification.PRIORITY_HIGH);
        if (CeLink.tag != null) nb.setOnlyAlertOnce(true); // updates under the same tag alert only once

        Notification n = nb.build();
        // The tag is read and cleared before notifying; with a tag the id is fixed at 0, so a
        // later notification with the same tag replaces this one.
        String tag = CeLink.tag;
        if (tag != null) {
            CeLink.tag = null;
            nm.notify(tag, 0, n);
        } else {
            nm.notify(id, n);
        }
    }
}
