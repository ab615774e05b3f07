/*
 * Creates an account by posting the body's JSON to the accounts endpoint. parseResponse reads the
 * returned token and id, stores the token in shared preferences, and keeps the id. commitResponse
 * copies the name, email, phone and that id onto the application's jobseeker profile and updates
 * its row, so the parse must come first.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAccountRequest extends BasePostRequest {
    /**
     * Remains 0 until parseResponse reads "id" from the response.
     */
    private int jobseekerId;
    private PostAccountRequestBody requestBody;

    public PostAccountRequest(Context context, PostAccountRequestBody requestBody) {
        super(context);
        this.requestBody = requestBody;
    }

    @Override
    protected String getResourceURL() {
        return "api/accounts";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        JSONObject bodyAsJson = new JSONObject(response.getBodyAsString());
        String authToken = bodyAsJson.getString("token");
        // Both values are read before any side effect, so a missing or non-numeric id throws
        // before the token is stored.
        Integer parsedJobseekerId = bodyAsJson.getInt("id");

        Crashlytics.setUserEmail(requestBody.getEmail());
        SharedPreferencesUtils.setAuthorizationToken(context, authToken);

        // Kept in a field so that commitResponse can write it to the profile.
        jobseekerId = parsedJobseekerId;
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        jobseekerProfile.setFirstName(requestBody.getFirstName());
        jobseekerProfile.setLastName(requestBody.getLastName());
        jobseekerProfile.setEmail(requestBody.getEmail());
        jobseekerProfile.setMobilePhone(requestBody.getMobilePhone());
        jobseekerProfile.setJobseekerId(jobseekerId);

        Dao<JobseekerProfile,Integer> jobseekerProfileDao = databaseHelper.getJobseekerProfileDao();
        // ORMLite's update rewrites the existing row with the profile's id; it doesn't insert a
        // row.
        jobseekerProfileDao.update(jobseekerProfile);

        return null;

    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException, SQLException {
        // The request body is built from the same object whose fields are copied into the profile
        // during commit.
        return requestBody.toJSON();
    }
}
