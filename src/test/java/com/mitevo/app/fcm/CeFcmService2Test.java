/*
 * Robolectric tests of the push service, driven with intents as the FirebaseMessagingService stub
 * routes them: NEW_TOKEN to token saving, MESSAGING_EVENT to message handling. They check the
 * posted notification's channel, title, text, icon and tap intent. They also cover the title
 * fallback order, one post per match announcement target, and replacement of notifications that
 * share a tag.
 */
package com.mitevo.app.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CeFcmService2Test {
    /**
     * Action of incoming messages; it is also used to find the service in the manifest.
     */
    private static final String EVENT = "com.google.firebase.MESSAGING_EVENT";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = ctx.getSystemService(NotificationManager.class);

    /** Delivers as the host does, to the service that the package manager finds for pushes. */
    private void deliver(String action, String... extras) throws Exception {
        Intent find = new Intent(EVENT).setPackage(ctx.getPackageName());
        // Looks up the service declared for push events in this package rather than naming a
        // class. If none is declared, resolveService gives null and this throws.
        String name = ctx.getPackageManager().resolveService(find, 0).serviceInfo.name;
        Intent in = new Intent(action);
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
        // create then startCommand, whose onStartCommand dispatches on the intent's action.
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), in).create().startCommand(0, 1);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenIsSaved() throws Exception {
        deliver("com.google.firebase.messaging.NEW_TOKEN", "token", "t-1");
        assertEquals("t-1", ctx.getSharedPreferences("cefcmprefs", Context.MODE_PRIVATE).getString("tok", null));
    }

    @Test
    public void pushPostsANotificationThatOpensTheAppOnItsTarget() throws Exception {
        // Both a notification title ("Final") and a data title are sent, to show that the
        // notification payload wins.
        deliver(EVENT, "gcm.notification.title", "Final", "gcm.notification.body", "Tonight",
                "title", "Data title", "targetType", "match", "targetId", "42");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("ce_alerts", n.getChannelId());
        assertEquals("Final", title(n));
        assertEquals("Tonight", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The small icon is the app's own launcher icon.
        assertEquals(ctx.getApplicationInfo().icon, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // A tap opens the launcher component with the data's targetType and targetId as ce_tt and
        // ce_tid, the extras MainActivity passes to CeLink.
        assertEquals(ctx.getPackageManager().getLaunchIntentForPackage("com.mitevo.app").getComponent(),
                tap.getComponent());
        assertEquals("match", tap.getStringExtra("ce_tt"));
        assertEquals("42", tap.getStringExtra("ce_tid"));
    }

    @Test
    public void titleFallsBackToDataThenTheFixedOneAndEachTapKeepsItsTarget() throws Exception {
        deliver(EVENT, "title", "Data title", "body", "Data body", "targetType", "match", "targetId", "1");
        Thread.sleep(2); // the notification id and request code come from the clock
        // No title in either payload, so the fixed "CRAZY ESPORTS" title is expected.
        deliver(EVENT, "body", "Only a body", "targetType", "match", "targetId", "2");
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            String tid = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ce_tid");
            // Each notification's own ce_tid tells which message it came from.
            assertEquals(tid.equals("1") ? "Data title" : "CRAZY ESPORTS", title(n));
        }
    }

    @Test
    public void matchAlertPostsOncePerTargetAndATagReplacesItsNotification() throws Exception {
        // A notification title starting with "New Tournament Added" on a match target is an
        // announcement claimed once per target.
        String[] alert = {"gcm.notification.title", "New Tournament Added", "targetType", "match", "targetId", "9"};
        deliver(EVENT, alert);
        assertEquals(1, shadowOf(nm).size());
        nm.cancelAll();
        // The claim outlives the notification: after cancelAll, the same alert posts nothing.
        deliver(EVENT, alert);
        assertEquals(0, shadowOf(nm).size());

        // Both messages share tag m9 and are posted with id 0, so the second replaces the first.
        deliver(EVENT, "title", "Score 1-0", "tag", "m9");
        deliver(EVENT, "title", "Score 2-0", "tag", "m9");
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification("m9", 0);
        assertEquals("Score 2-0", title(n));
        // Set so that updating a tagged notification does not alert again.
        assertTrue((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
    }
}
