/*
 * Installs a process-wide handler that, for an uncaught exception on any thread, shows the start
 * of the stack trace as a long toast, waits four seconds and then ends the process; failures
 * inside the handler are swallowed so that the process still ends.
 */
package com.mitevo.app.fcm;

import android.content.Context;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CeCrashGuard {

    public static void install(final Context ctx) {
        try {
            // This replaces whatever default handler was set before; the previous one is neither
            // kept nor called.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    try {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        String s = sw.toString();
                        // The text is capped at 600 characters, so a 2,000-character trace shows
                        // only its first 600.
                        if (s.length() > 600) s = s.substring(0, 600);
                        // A crashing background thread has no Looper, and a toast needs one.
                        if (android.os.Looper.myLooper() == null) android.os.Looper.prepare();
                        Toast.makeText(ctx.getApplicationContext(), "CE-CRASH:\n" + s, Toast.LENGTH_LONG).show();
                        Thread.sleep(4000);
                    } catch (Throwable ignore) {}
                    try {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Throwable ignore) {}
                    // This exit is reached only if killProcess returns or throws.
                    System.exit(10);
                }
            });
        } catch (Throwable ignore) {}
    }
}
