// Stand-in for Play services' OnSuccessListener (the real one is served only as an Android AAR).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
