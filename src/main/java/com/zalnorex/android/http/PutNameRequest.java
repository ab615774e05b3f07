/*
 * Updates the jobseeker's first and last name at api/me/profile/name and then copies both names
 * onto the cached profile, which it saves through the profile DAO. The outgoing JSON and the
 * stored names both come from one PutNameRequestBody, which keeps them in step.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutNameRequest extends BasePutRequest {

    private PutNameRequestBody requestBody;

    public PutNameRequest(Context context, PutNameRequestBody requestBody) {
        super(context);
        this.requestBody = requestBody;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        return requestBody.toJSON();
    }

    @Override
    protected String getResourceURL() {
        return "api/me/profile/name";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        // The cached profile must be non-null. Both name fields are set before the single DAO
        // update, so one write stores both.
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        jobseekerProfile.setFirstName(requestBody.getFirstName());
        jobseekerProfile.setLastName(requestBody.getLastName());
        Dao<JobseekerProfile, Integer> dao = databaseHelper.getJobseekerProfileDao();
        dao.update(jobseekerProfile);
        return null;
    }
}
