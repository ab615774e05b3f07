// Stand-in for the Crashlytics crash reporting SDK: writes to android.util.Log and reports nothing.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Crash reporting that only logs locally.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    /**
     * Installs no crash handler, unlike Crashlytics.
     */
    public static void start(Context context) {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void setUserEmail(String email) {
    }
}
