/*
 * Requests the zip code resource but does not read the response. The commit step writes the
 * application's current in-memory jobseeker profile back to its database row and then refreshes
 * it.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;

import org.json.JSONException;

public class GetZipCodeRequest extends BaseGetRequest{

    private String zipCode;

    public GetZipCodeRequest(Context context, String zipCode) {
        super(context);
        this.zipCode = zipCode;
    }

    @Override
    protected String getResourceURL() {
        // The zip code becomes the last path segment; 90210 gives api/zipcodes/90210.
        return "api/zipcodes/" + zipCode;
    }

    @Override
    protected void parseResponse(HttpResponse httpResponse) throws JSONException, SQLException {

    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        // update jobseeker profile
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        // save jobseeker profile to db
        Dao<JobseekerProfile,Integer> jobseekerProfileDao = databaseHelper.getJobseekerProfileDao();
        // No field is set here, so any change has to be made on the in-memory profile before this
        // runs; update only rewrites the row that has the profile's id.
        jobseekerProfileDao.update(jobseekerProfile);
        // Runs after the update, so the refresh reads the saved row.
        ZalnoRexApplication.refreshJobseekerProfile(context);
        return null;
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }
}
