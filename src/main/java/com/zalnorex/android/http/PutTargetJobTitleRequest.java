/*
 * Sets the jobseeker's target job title. The title goes out as {"targetTitle": value}.
 * commitResponse then stores the title on the cached profile, saves it and calls
 * refreshJobseekerProfile. Instead of throwing on a database error, the commit returns a
 * SuccessfulResponse or an ErrorResponse, which tells the caller whether the local save worked.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.fragments.ErrorResponse;
import com.zalnorex.android.fragments.SuccessfulResponse;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutTargetJobTitleRequest extends BasePutRequest {

    private String targetJobTitle;

    public PutTargetJobTitleRequest(Context context, String targetJobTitle) {
        super(context);
        this.targetJobTitle = targetJobTitle;
    }

    @Override
    protected JSONObject makeBodyJson()
            throws JSONException {
        JSONObject body = new JSONObject();
        body.put("targetTitle", targetJobTitle);
        return body;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/careertarget/title";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper)
            throws SQLException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        jobseekerProfile.setTargetJobTitle(targetJobTitle);
        Object response = null;
        try {
            // The DAO comes from DatabaseHelper.getInstance(context); the databaseHelper argument
            // is not used in this method.
            Dao<JobseekerProfile, Integer> dao = DatabaseHelper.getInstance(context)
                    .getJobseekerProfileDao();
            dao.update(jobseekerProfile);
            // The refresh runs only after the update succeeds, so the reloaded profile holds the
            // new title. An SQLException skips the refresh, is logged, and gives an ErrorResponse.
            ZalnoRexApplication.refreshJobseekerProfile(context);
            response = new SuccessfulResponse();
        } catch (SQLException e) {
            Crashlytics.logException(e);
            response = new ErrorResponse();
        }
        return response;
    }
}
