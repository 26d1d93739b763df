/*
 * Installs the crash guard, sets up messaging, then hands the ce_tt and ce_tid extras of the
 * launch intent and of each later intent to CeLink.
 */
package com.mitevo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitevo.app.fcm.CeCrashGuard;
import com.mitevo.app.fcm.CeFcmInit;
import com.mitevo.app.fcm.CeLink;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CeCrashGuard.install(this);
        CeFcmInit.init(this);
        link(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when the activity already exists and a new launch intent arrives, such as from
        // another tapped notification.
        link(intent);
    }

    // A tapped notification's target is handed on for the app to take with CeLink.consume().
    private static void link(Intent in) {
        CeLink.set(in.getStringExtra("ce_tt"), in.getStringExtra("ce_tid"));
    }
}
