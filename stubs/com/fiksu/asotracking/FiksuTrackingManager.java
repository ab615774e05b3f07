// Stand-in for the Fiksu app install tracking SDK: tracks nothing.
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

/**
 * Install and registration tracking that does nothing.
 */
public class FiksuTrackingManager {

    public static void initialize(Application application) {
    }

    /**
     * Uploads nothing, unlike Fiksu.
     */
    public static void uploadRegistrationEvent(Context context, String username) {
    }
}
