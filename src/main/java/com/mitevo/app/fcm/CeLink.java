/*
 * Holds shared static state for notification targets and duplicate checks. set and consume keep a
 * one-shot pending pair that is returned as "type|id". tt, tid and tag hold the current target and
 * notification tag, which addTarget and reqCode read. claim records announced match ids in shared
 * preferences.
 */
package com.mitevo.app.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class CeLink {

    public static volatile String tt = null;
    public static volatile String tid = null;
    public static volatile String tag = null;
    private static String pendingT = null, pendingId = null;

    /**
     * A null or empty type is ignored, which leaves any earlier pending pair in place.
     */
    public static synchronized void set(String t, String i) {
        if (t == null || t.length() == 0) return;
        pendingT = t;
        pendingId = (i == null ? "" : i);
    }

    /**
     * Returns "" when nothing is pending; after set("match","42") it returns "match|42" once, and
     * the next call returns "".
     */
    public static synchronized String consume() {
        if (pendingT == null) return "";
        String r = pendingT + "|" + (pendingId == null ? "" : pendingId);
        pendingT = null;
        pendingId = null;
        return r;
    }

    public static void setTarget(String t, String i) {
        tt = t;
        tid = i;
    }

    /**
     * Each field is read as an object holding "stringValue"; a missing targetType gives a null
     * type, which addTarget then skips, and a missing targetId gives "".
     */
    public static void setTargetFrom(JSONObject data) {
        try {
            JSONObject jt = data.optJSONObject("targetType");
            String t = (jt != null) ? jt.optString("stringValue", "") : null;
            JSONObject ji = data.optJSONObject("targetId");
            String i = (ji != null) ? ji.optString("stringValue", "") : "";
            setTarget(t, i);
        } catch (Throwable ignore) {}
    }

    /**
     * It acts only while a tag is set, and it clears tt and tid even when it then stops on an
     * empty type, so a target is used at most once.
     */
    public static void addTarget(Intent in) {
        try {
            if (tag == null) return;
            String t = tt, i = tid;
            tt = null; tid = null;
            if (t == null || t.length() == 0) return;
            in.putExtra("ce_tt", t);
            in.putExtra("ce_tid", i == null ? "" : i);
        } catch (Throwable ignore) {}
    }

    /**
     * Ids are kept in one "|"-delimited string, so checking for "|id|" matches whole ids only; in
     * "|7|12|", id "2" is not found. An empty id or any failure counts as new.
     */
    public static boolean claim(Context ctx, String id) {
        if (id == null || id.isEmpty()) return true;
        try {
            SharedPreferences p =
                ctx.getSharedPreferences("ce_poll", Context.MODE_PRIVATE);
            String s = p.getString("am", "|");
            if (s.contains("|" + id + "|")) return false;
            // At 1,700 characters, the search starts at index 700 and the kept text begins at the
            // next "|", so no id is split.
            if (s.length() > 1600) { // once over 1600 chars, keep only the newest ~1000
                int k = s.indexOf('|', s.length() - 1000);
                s = (k >= 0 ? s.substring(k) : "|");
            }
            s += id + "|";
            p.edit().putString("am", s).commit();
            return true;
        } catch (Throwable t) { return true; }
    }

    /**
     * It calls claim only for a match target whose title has this prefix and returns true for
     * everything else.
     */
    public static boolean claimBc(Context ctx, String title) {
        if ("match".equals(tt)) {
            String i = tid;
            if (i != null && title.startsWith("New Tournament Added"))
                return claim(ctx, i);
        }
        return true;
    }

    public static void clearTag() { tag = null; tt = null; tid = null; }

    /**
     * With a tag, the request code is the tag's hash with the sign bit cleared, so notifications
     * with the same tag share one PendingIntent.
     */
    public static int reqCode(int unique) {
        String t = tag;
        if (t == null) return unique;
        return (t.hashCode() & Integer.MAX_VALUE);
    }

    /**
     * "a/b/xyz" gives "broadcast:xyz"; with no slash, lastIndexOf returns -1 and the whole name is
     * used.
     */
    public static void tagFromName(String name) {
        if (name == null) return;
        int s = name.lastIndexOf('/');
        tag = "broadcast:" + name.substring(s + 1);
    }
}
