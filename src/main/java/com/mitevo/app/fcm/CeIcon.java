/*
 * Switches the enabled launcher component. The key picks one of six names, and an unknown or null
 * key falls back to IconClassic. That component is enabled and the other five are disabled, all
 * without killing the app; any failure is swallowed.
 */
package com.mitevo.app.fcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class CeIcon {

    public static void set(Context ctx, String key) {
        String pkg = ctx.getPackageName();
        String name;
        if ("polished".equals(key)) name = "IconPolished";
        else if ("original".equals(key)) name = "IconOriginal";
        else if ("crimson".equals(key)) name = "IconCrimson";
        else if ("violet".equals(key)) name = "IconViolet";
        else if ("gold".equals(key)) name = "IconGold";
        else name = "IconClassic";
        String[] all = {"IconClassic", "IconPolished", "IconOriginal", "IconCrimson", "IconViolet", "IconGold"};
        try {
            PackageManager pm = ctx.getPackageManager();
            // The chosen component is enabled before the others are disabled, so there is never a
            // moment when none of the six is enabled.
            pm.setComponentEnabledSetting(
                new ComponentName(pkg, pkg + "." + name),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
            for (String a : all) {
                if (!a.equals(name)) {
                    pm.setComponentEnabledSetting(
                        new ComponentName(pkg, pkg + "." + a),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                }
            }
        } catch (Throwable ignore) {}
    }
}
