/*
 * Sets up push messaging. ensure starts the default Firebase app from options built in code unless
 * an app already exists. init runs ensure on a background thread, then enables auto-init,
 * subscribes to the topic "all" and hands the fetched token to CeTokSave. subscribe repeats only
 * the topic subscription.
 */
package com.mitevo.app.fcm;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

public class CeFcmInit {
    /**
     * This is set as soon as the first build attempt starts, so a failed initialization is not
     * retried while the process lives.
     */
    private static boolean tried = false;

    /**
     * It is synchronized so that two callers cannot both pass the tried check and initialize
     * twice.
     */
    public static synchronized boolean ensure(Context ctx) {
        try {
            // An existing app counts as success even after a failed attempt.
            if (!FirebaseApp.getApps(ctx).isEmpty()) return true;
            if (tried) return false;
            tried = true;
            FirebaseOptions o = new FirebaseOptions.Builder()
                .setApplicationId("YOUR_FIREBASE_APP_ID")
                .setApiKey("YOUR_FIREBASE_API_KEY")
                .setGcmSenderId("YOUR_GCM_SENDER_ID")
                .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                .setStorageBucket("YOUR_FIREBASE_STORAGE_BUCKET")
                .build();
            FirebaseApp.initializeApp(ctx.getApplicationContext(), o);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void init(final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!ensure(ctx)) return;
                    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("all");
                    // The token is saved later, when the task succeeds; no failure listener is
                    // added, so a failed fetch saves nothing.
                    FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(new CeTokSave(ctx));
                } catch (Throwable ignore) {}
            }
        }, "ce-fcm-init").start();
    }

    public static void subscribe(Context ctx) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("all");
        } catch (Throwable ignore) {}
    }
}
