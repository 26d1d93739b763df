// Stand-in for Firebase's FirebaseApp: the apps set up in this process, with their options.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> apps = new ArrayList<>();
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions o) { options = o; }

    public static synchronized List<FirebaseApp> getApps(Context ctx) {
        return new ArrayList<>(apps);
    }

    public static synchronized FirebaseApp initializeApp(Context ctx, FirebaseOptions o) {
        FirebaseApp app = new FirebaseApp(o);
        apps.add(app);
        return app;
    }
}
