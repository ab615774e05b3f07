/*
 * Static access to one private SharedPreferences file holding the auth token, current location,
 * target job title and the time static data was last loaded. Location and job title are also
 * cached in static fields. A null cache means not yet read, so a key that was never stored is read
 * again on each get. Setters write with commit() and update the cache only when the commit
 * succeeds. clearUserInformation wipes the whole file and both caches.
 */
package com.zalnorex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import java.util.GregorianCalendar;

public class SharedPreferencesUtils {
    /**
     * Opened with the first context passed in and reused afterwards, so later context arguments
     * only matter until it exists.
     */
    private static SharedPreferences sharedPreferences = null;

    private static String currentLocation = null;

    public static String getCurrentLocation(Context context) {
        if (currentLocation == null) {
            currentLocation = getStringValue(context, "CURRENT_LOCATION", null);
        }

        return currentLocation;
    }

    public static boolean validateAndSetCurrentLocation(Context context, String incLocation) {
        boolean bRet = false;

        Crashlytics.log("validateAndSetCurrentLocation");

        // Only the length is checked, with no trimming or digit test: "1234a" is accepted and
        // "123456" is rejected.
        if (incLocation != null && incLocation.length() == 5) {
            if (setStringValue(context, "CURRENT_LOCATION", incLocation)) {
                currentLocation = incLocation;
                bRet = true;
            }
        }

        return bRet;
    }

    // get / set the target job title.
    private static String jobTitle;

    public static String getTargetJobTitle(Context context) {
        if (jobTitle == null) {
            jobTitle = getStringValue(context, "JOB_TITLE", null);
        }

        return jobTitle;
    }

    public static boolean validateAndSetTargetJobTitle(Context context, String incJobTitle) {
        boolean bRet = false;

        Crashlytics.log("validateAndSetTargetJobTitle");

        // Whitespace-only titles are rejected, but accepted titles are stored untrimmed, so "  dev
        // " is saved as is.
        if (incJobTitle != null && incJobTitle.trim().length() > 0) {
            if (setStringValue(context, "JOB_TITLE", incJobTitle)) {
                jobTitle = incJobTitle;
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Returns true if the ladders static dataset needs to be reloaded
     */
    public static boolean shouldLoadStaticData(Context context) {
        // 86,400,000 ms is 24 × 60 × 60 × 1000. If data was loaded at time T, the method returns
        // false at exactly T + 86,400,000 and true one millisecond later.
        final long SINGLE_DAY = 86400000L;

        long currTime = GregorianCalendar.getInstance().getTimeInMillis();
        long staticDataLoadTime = getLastStaticDataLoad(context);
        // assume a default of 0, so we should load it
        return (currTime - staticDataLoadTime) > SINGLE_DAY;
    }

    public static void updateStaticDataTime(Context context) {
        setLongValue(context, "LAST_STATIC_DATA_LOAD", GregorianCalendar.getInstance()
                .getTimeInMillis());
    }

    public static long getLastStaticDataLoad(Context context) {
        return getLongValue(context, "LAST_STATIC_DATA_LOAD", 0L);
    }

    public static void setAuthorizationToken(Context context, String authToken) {
        setStringValue(context, "AUTH_TOKEN", authToken);
    }

    public static String getAuthorizationToken(Context context) {
        return getStringValue(context, "AUTH_TOKEN", null);
    }

    public static boolean isUserLoggedIn(Context context) {
        String authToken = getAuthorizationToken(context);

        // A stored empty string counts the same as no token at all.
        return (authToken != null && authToken.length() > 0);
    }

    public static void clearUserInformation(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // clear() removes every key in the file, including LAST_STATIC_DATA_LOAD, so the next
        // shouldLoadStaticData call returns true.
        editor.clear();
        editor.commit();

        jobTitle = null;
        currentLocation = null;
    }

    private static SharedPreferences getPrefs(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("ZALNOREX_PREFERENCES",
                    Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    // helpers
    private static String getStringValue(Context context, String key, String defaultVal) {
        return getPrefs(context).getString(key, defaultVal);
    }

    private static boolean setStringValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);

        return editor.commit();
    }

    private static long getLongValue(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    private static boolean setLongValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);

        return editor.commit();
    }
}
