/*
 * Receives push messages and posts each one as a high-importance notification that opens the app's
 * launch activity. The title and body come from the notification payload first, then from the
 * "title" and "body" data keys, with a fixed title and an empty body as the last resort. A new
 * token only renews the topic subscription through CeFcmInit.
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

public class CeFcmService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "ce_alerts";

    @Override
    public void onCreate() {
        // An exception from the base onCreate is swallowed so that creating the service goes on.
        try { super.onCreate(); } catch (Throwable ignore) {}
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        CeFcmInit.subscribe(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            String t = null, b = null;
            if (message.getNotification() != null) {
                t = message.getNotification().getTitle();
                b = message.getNotification().getBody();
            }
            Map<String, String> data = message.getData();
            if (data != null) {
                // Data values are used only when the payload text is null or empty; a payload
                // title "Hi" with a data title "Yo" keeps "Hi".
                if (t == null || t.length() == 0) t = data.get("title");
                if (b == null || b.length() == 0) b = data.get("body");
            }
            if (t == null || t.length() == 0) t = "CRAZY ESPORTS";
            // An empty body is allowed, so only null is replaced, while the title must be
            // non-empty.
            if (b == null) b = "";
            post(t, b);
        } catch (Throwable ignore) {}
    }

    private void post(String t, String b) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) return;

        // From API 26 a notification needs a channel, and creating one with an existing id does
        // not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel(CHANNEL_ID,
                    "Match & Offer Alerts", NotificationManager.IMPORTANCE_HIGH);
            ch.setDescription("Crazy Esports admin alerts");
            ch.enableVibration(true);
            nm.createNotificationChannel(ch);
        }

        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // If the app has no launch activity, an empty intent is used so the PendingIntent can
        // still be built.
        if (launch == null) launch = new Intent();
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, every notification here shares one
        // PendingIntent; FLAG_IMMUTABLE is required on newer API levels.
        PendingIntent pi = PendingIntent.getActivity(this, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) nb = new Notification.Builder(this, CHANNEL_ID);
        else nb = new Notification.Builder(this);

        int small = getApplicationInfo().icon;
        // The app's own icon is used as the small icon, and the call is skipped when that icon id
        // is 0.
        if (small != 0) nb.setSmallIcon(small);
        nb.setContentTitle(t)
          .setContentText(b)
          .setStyle(new Notification.BigTextStyle().bigText(b))
          .setAutoCancel(true)
          .setContentIntent(pi);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) nb.setPriority(Notification.PRIORITY_HIGH);

        // Masking the millisecond clock clears the sign bit, which gives a non-negative id that
        // changes per message, so notifications replace each other only when posted in the same
        // millisecond.
        nm.notify((int) (System.currentTimeMillis() & Integer.MAX_VALUE), nb.build());
    }
}
