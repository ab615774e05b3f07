/*
 * Marks the jobseeker as searchable. It PUTs an empty JSON body to the searchability-on path, then
 * sets searchable to true on the cached profile and saves it through the profile DAO.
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

/*
 * Updates the jobseeker to be searchable
 */
public class PutSearchabilityOnRequest extends BasePutRequest {

    public PutSearchabilityOnRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject makeBodyJson()
            throws JSONException {
        // An empty object is enough because the endpoint path on its own selects the on state.
        return new JSONObject();
    }

    @Override
    protected String getResourceURL() {
        return "api/me/profile/searchability/on";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper)
            throws SQLException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        // If the cached profile is missing, nothing is written and only a Crashlytics log line is
        // recorded. The commit still ends normally and returns null instead of throwing.
        if (jobseekerProfile != null) {
            jobseekerProfile.setSearchable(true);
            Dao<JobseekerProfile, Integer> dao = databaseHelper.getJobseekerProfileDao();
            dao.update(jobseekerProfile);
        } else {
            Crashlytics.log("Profile null when trying to commit PutSearchabilityOnRequest");
        }
        return null;
    }
}
