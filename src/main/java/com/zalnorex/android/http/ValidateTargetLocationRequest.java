/*
 * Checks a target location with a GET to api/careertarget/locations, passing the location as the q
 * query parameter. The response body is ignored. On commit, the cached profile is written back
 * unchanged and then refreshJobseekerProfile is called.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.elririo.httpclient.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;

import org.json.JSONException;

public class ValidateTargetLocationRequest extends BaseGetRequest {

    private String location;

    public ValidateTargetLocationRequest(Context context, String location) {
        super(context);
        this.location = location;
    }

    @Override
    protected String getResourceURL() {
        try {
            // UTF-8 URL encoding makes spaces and commas safe in the query. For example, "Austin,
            // TX" becomes "Austin%2C+TX".
            location = URLEncoder.encode(location, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Location is sent unencoded.
        }
        return "api/careertarget/locations?q=" + location;
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        // The response body is not used.
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(context);
        // The profile is saved exactly as read from the cache, so a successful GET changes no
        // field; it only causes the write and the refresh.
        databaseHelper.getJobseekerProfileDao().update(profile);
        ZalnoRexApplication.refreshJobseekerProfile(context);
        return null;
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }
}
