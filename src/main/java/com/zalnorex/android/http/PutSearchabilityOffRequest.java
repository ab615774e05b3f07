/*
 * Marks the jobseeker as not searchable. It PUTs an empty JSON body to the searchability-off path,
 * so the path alone carries the choice. It then sets searchable to false on the cached profile and
 * saves it.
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

/*
 * Updates the jobseeker to be NOT searchable
 */
public class PutSearchabilityOffRequest extends BasePutRequest {

    public PutSearchabilityOffRequest(Context context) {
        super(context);
    }

    @Override
    protected JSONObject makeBodyJson()
            throws JSONException {
        return new JSONObject();
    }

    @Override
    protected String getResourceURL() {
        return "api/me/profile/searchability/off";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper)
            throws SQLException {
        // No null check is made, so the cached profile must exist when this commits. A missing
        // profile would stop the commit with a NullPointerException before any write.
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        jobseekerProfile.setSearchable(false);
        Dao<JobseekerProfile, Integer> dao = databaseHelper.getJobseekerProfileDao();
        dao.update(jobseekerProfile);
        return null;
    }
}
