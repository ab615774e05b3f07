/*
 * Sends a new current zip code with a PUT to the profile location resource. On commit it sets the
 * same zip code on the cached jobseeker profile and updates that profile's row.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutCurrentLocationRequest extends BasePutRequest {
    private String zipCode;

    public PutCurrentLocationRequest(Context context,
                                     String zipCode) {
        super(context);
        this.zipCode = zipCode;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        JSONObject bodyJson = new JSONObject();

        bodyJson.put("zipCode", zipCode);

        return bodyJson;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/profile/location";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    /**
     * Changes the cached profile object before the update. If the update throws SQLException,
     * which propagates, the in-memory profile still shows the new zip code. Returns null.
     */
    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        JobseekerProfile jobseekerProfile
                = ZalnoRexApplication.getJobseekerProfile(context);

        jobseekerProfile.setZipCode(zipCode);
        databaseHelper
                .getJobseekerProfileDao()
                .update(jobseekerProfile);

        return null;
    }
}
