/*
 * Sends the most recent compensation as a PUT to the career-history compensation path.
 * commitResponse then puts the same Compensation on the cached jobseeker profile and saves it
 * through the profile DAO. The JSON body and the saved value both come from the wrapped
 * PutMostRecentCompensationRequestBody, so the server and the local store get the same choice.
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

public class PutMostRecentCompensationRequest extends BasePutRequest {

    private PutMostRecentCompensationRequestBody requestBody;

    public PutMostRecentCompensationRequest(Context context, PutMostRecentCompensationRequestBody requestBody) {
        super(context);
        this.requestBody = requestBody;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        return requestBody.toJSON();
    }

    @Override
    protected String getResourceURL() {
        return "api/me/careerhistory/compensation";
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        // The profile from the application cache must be non-null here. The compensation set on it
        // is the one held by the request body; nothing is read from the server reply.
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        jobseekerProfile.setMostRecentCompensation(requestBody.getCompensation());
        Dao<JobseekerProfile, Integer> dao = databaseHelper.getJobseekerProfileDao();
        dao.update(jobseekerProfile);
        return null;
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }
}
