/*
 * Changes the account email with a PUT and stores the new authorization token that the reply
 * carries. It then writes the new email into the cached jobseeker profile and its database row.
 * parseResponse and commitResponse both use the email and context kept in fields.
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

public class PutAccountEmailRequest extends BasePutRequest {
    private String email;
    /**
     * Holds its own copy of the context, and within this class it hides the context field
     * inherited from the base request.
     */
    private Context context;

    public PutAccountEmailRequest(Context context, String email) {
        super(context);
        this.context = context;
        this.email = email;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        JSONObject bodyJson = new JSONObject();

        bodyJson.put("email", email);

        return bodyJson;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/account/email";
    }

    /**
     * Needs a JSON reply with a string "token", which replaces the stored authorization token.
     * Otherwise JSONException propagates.
     */
    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        String token = new JSONObject(response.getBodyAsString()).getString("token");
        SharedPreferencesUtils.setAuthorizationToken(context, token);
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    /**
     * Sets the email on the cached profile object, then updates its row. A SQL error is logged and
     * rethrown as a RuntimeException, so callers never see a SQLException from here. The in-memory
     * email is already changed at that point.
     */
    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);

        jobseekerProfile.setEmail(email);
        try {
            Dao<JobseekerProfile, Integer> jobseekerProfileDao = databaseHelper.getJobseekerProfileDao();
            jobseekerProfileDao.update(jobseekerProfile);
        } catch (SQLException e) {
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }
        return null;
    }
}
