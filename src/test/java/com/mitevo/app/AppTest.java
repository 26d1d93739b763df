/*
 * Robolectric tests of the app's start-up path. They check that notification targets on launch
 * intents reach CeLink, that the crash guard becomes the default uncaught-exception handler, and
 * that messaging setup saves a token under "tok" in "cefcmprefs". They also check that a crash
 * shows a cut trace and exits with status 10, and that CeIcon switches the launcher alias. The
 * default handler and CeLink's pending target are shared by the whole process, so tests must not
 * leave them set.
 */
package com.mitevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mitevo.app.fcm.CeCrashGuard;
import com.mitevo.app.fcm.CeFcmInit;
import com.mitevo.app.fcm.CeIcon;
import com.mitevo.app.fcm.CeLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void dropCrashGuard() {
        // The crash guard is process-wide, so clearing it after each test keeps one test's guard
        // from catching another test's failures.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Joins each thread named ce-fcm-init, waiting at most 5 s for each, before reading the token.
     * This makes a token written by that background setup visible. If no such thread is alive, the
     * read happens at once and may return null.
     */
    private String savedToken() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("ce-fcm-init".equals(t.getName())) t.join(5000);
        }
        return ctx.getSharedPreferences("cefcmprefs", Context.MODE_PRIVATE).getString("tok", null);
    }

    private Intent launcher() {
        // The component of this intent is whichever launcher alias is enabled, which the icon test
        // relies on.
        return ctx.getPackageManager().getLaunchIntentForPackage("com.mitevo.app");
    }

    @Test
    public void startHandsOnTheTappedTargetAndStartsMessaging() throws Exception {
        Intent tapped = launcher().putExtra("ce_tt", "match").putExtra("ce_tid", "42");
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        assertEquals("match|42", CeLink.consume());
        // The target is taken once: a second consume with nothing new pending gives "".
        assertEquals("", CeLink.consume());
        // Delivered through onNewIntent, so a later tap sets a new pending target.
        start.newIntent(new Intent().putExtra("ce_tt", "offer").putExtra("ce_tid", "7"));
        assertEquals("offer|7", CeLink.consume());
        // A prefix match also accepts a nested or anonymous class of CeCrashGuard, such as
        // CeCrashGuard$1.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith(CeCrashGuard.class.getName()));
        assertTrue(savedToken().length() > 0);
    }

    @Test
    public void messagingIsSetUpOnceAndItsTokenSaved() throws Exception {
        CeFcmInit.init(ctx);
        // The FirebaseApp stub appends an app on every initializeApp call, so the count of 1 below
        // shows that init itself skips the second setup.
        CeFcmInit.init(ctx);
        String token = savedToken();
        assertEquals(1, FirebaseApp.getApps(ctx).size());
        // The stub Task calls its listener at once, so this assertion runs before the test
        // returns. It compares the token the stub issued with the one init saved.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(issued -> assertEquals(issued, token));
    }

    @Test
    public void crashShowsTheCutTraceThenEndsTheProcess() {
        CeCrashGuard.install(ctx);
        final int[] exit = {0};
        // Turns System.exit into a SecurityException that records the status. checkPermission
        // allows everything else, so the reset in the finally block is permitted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {}

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // Reached only if the handler returns without calling System.exit.
            fail("the process did not end");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(10, exit[0]);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith("CE-CRASH:\njava.lang.IllegalStateException: boom"));
        // "CE-CRASH:\n" is 10 characters, so the toast is 610 long: the trace is cut to exactly
        // 600 characters.
        assertEquals("CE-CRASH:\n".length() + 600, toast.length());
    }

    @Test
    public void iconEnablesOneAliasAndDisablesTheOthers() {
        PackageManager pm = ctx.getPackageManager();
        CeIcon.set(ctx, "gold");
        for (String a : new String[] {"Classic", "Polished", "Original", "Crimson", "Violet", "Gold"}) {
            int state = pm.getComponentEnabledSetting(new ComponentName(ctx, "com.mitevo.app.Icon" + a));
            // Passing the alias name as the message shows which alias had the wrong state.
            assertEquals(a, a.equals("Gold") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state);
        }
        assertEquals("com.mitevo.app.IconGold", launcher().getComponent().getClassName());
        // An unknown name such as teal leaves IconClassic as the launcher.
        CeIcon.set(ctx, "teal");
        assertEquals("com.mitevo.app.IconClassic", launcher().getComponent().getClassName());
    }
}
