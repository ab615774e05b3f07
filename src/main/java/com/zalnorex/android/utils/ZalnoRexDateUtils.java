package com.zalnorex.android.utils;

import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Date formatting shared by the job views and date parsing for the job lists from the API.
 */
public class ZalnoRexDateUtils {

    /**
     * Display form used after "Posted " and " on ", for example "Mar 5, 2014". The date must be
     * non-null.
     */
    public static String formatDate(Date date) {
        // A new formatter each call, as SimpleDateFormat is not thread-safe; month names follow
        // the default locale.
        DateFormat displayDateFormat = new SimpleDateFormat("MMM d, yyyy");
        return displayDateFormat.format(date);
    }

    /**
     * Reads the "date" of a job's action (saved, liked or applied) in the API's timestamp form,
     * the same as the profile's subscribeDate, for example "2014-03-05T10:20:30-0500". A missing
     * "date" throws; a date that does not parse is logged and gives null, so the job is stored
     * with no action date.
     */
    public static Date parseActionDate(JSONObject action) throws JSONException {
        // Also created per call, since SimpleDateFormat keeps parse state and is not thread-safe.
        DateFormat actionDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            // Only ParseException is caught; a missing "date" throws JSONException to the caller.
            return actionDateFormat.parse(action.getString("date"));
        } catch (ParseException e) {
            Crashlytics.logException(e);
            return null;
        }
    }
}
