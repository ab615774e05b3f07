/*
 * Sets the jobseeker's work experience. The wrapped body sends the WorkExperience id as {"id": n}
 * to the career-history work-experience path. On commit, the same WorkExperience is set on the
 * cached profile and saved.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutYearsExperienceRequest extends BasePutRequest {

    private PutYearsExperienceRequestBody requestBody;

    public PutYearsExperienceRequest(Context context, PutYearsExperienceRequestBody requestBody) {
        super(context);
        this.requestBody = requestBody;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        return requestBody.toJSON();
    }

    @Override
    protected String getResourceURL() {
        return "api/me/careerhistory/workexperience";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        // The cached profile must be non-null. The value stored is the body's WorkExperience
        // object, not anything read from the reply.
        jobseekerProfile.setWorkExperience(requestBody.getWorkExperience());
        try {
            // The DAO is taken from DatabaseHelper.getInstance(context), not from the
            // databaseHelper parameter. An SQLException from the update is logged to Crashlytics
            // and thrown again as a RuntimeException, so it reaches the caller unchecked.
            Dao<JobseekerProfile, Integer> dao = DatabaseHelper.getInstance(context)
                    .getJobseekerProfileDao();
            dao.update(jobseekerProfile);

        } catch (SQLException e) {
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }
        return null;
    }
}
