// Stand-in for the Google Analytics EasyTracker SDK: tracks nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Activity tracking that does nothing.
 */
public class EasyTracker {

    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return instance;
    }

    /**
     * Sends no screen view, unlike EasyTracker.
     */
    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
