/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics).
 * The real client needs a Firebase project's identity and Google's servers, which can't be had here;
 * this one only writes the messages and exceptions to android.util.Log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /**
     * Real Crashlytics buffers this for crash reports, not logcat.
     */
    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "Recorded exception", throwable);
    }
}
