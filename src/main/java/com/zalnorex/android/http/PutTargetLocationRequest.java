/*
 * Sets the jobseeker's target location and search radius. The body object supplies the zipCode and
 * radius JSON for the PUT. On commit, the same zip code and radius are copied onto the cached
 * profile, logged to Crashlytics, and saved through the DatabaseHelper passed in.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutTargetLocationRequest extends BasePutRequest {

    private PutTargetLocationRequestBody requestBody;

    public PutTargetLocationRequest(Context context, PutTargetLocationRequestBody requestBody) {
        super(context);
        this.requestBody = requestBody;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        return requestBody.toJSON();
    }

    @Override
    protected String getResourceURL() {
        return "api/me/careertarget/location";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        jobseekerProfile.setTargetLocation(requestBody.getTargetLocation());
        jobseekerProfile.setTargetRadius(requestBody.getTargetRadius());
        // The log line records the values being saved. For example, zip code 10001 with radius 25
        // gives the class name followed by " Saving target location of 10001 and radius 25".
        Crashlytics.log(getClass().getName() + " Saving target location of "
                + requestBody.getTargetLocation() + " and radius " + requestBody.getTargetRadius());
        databaseHelper.getJobseekerProfileDao().update(jobseekerProfile);
        return null;
    }
}
