/*
 * Stores the messaging token under "tok" in the "cefcmprefs" preferences, either through a direct
 * call to save or as the success listener of a token request.
 */
package com.mitevo.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;

public class CeTokSave implements OnSuccessListener<String> {
    private final Context ctx;

    public CeTokSave(Context c) {ctx = c;}

    public static void save(Context c, String tok) {
        // Null tokens are ignored, and apply writes to disk in the background.
        if (tok == null) return;
        SharedPreferences.Editor e = c.getSharedPreferences("cefcmprefs", Context.MODE_PRIVATE).edit();
        e.putString("tok", tok);
        e.apply();
    }

    @Override
    public void onSuccess(String token) {
        save(ctx, token);
    }
}
