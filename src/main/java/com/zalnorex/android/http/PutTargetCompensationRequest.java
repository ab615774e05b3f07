/*
 * Sets the jobseeker's target compensation. The body is built on demand by wrapping the stored
 * Compensation in PutTargetCompensationRequestBody, which gives {"id": n]. After the PUT,
 * commitResponse places the same Compensation on the cached profile and writes it through the
 * profile DAO.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.staticdata.Compensation;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutTargetCompensationRequest extends BasePutRequest {

    private Compensation compensation;

    public PutTargetCompensationRequest(Context context, Compensation compensation) {
        super(context);
        this.compensation = compensation;
    }

    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        // A new body object is made on each call, so the JSON always reflects the compensation
        // field at that moment.
        return new PutTargetCompensationRequestBody(compensation).toJSON();
    }

    @Override
    protected String getResourceURL() {
        return "api/me/careertarget/compensation";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
        // The cached profile must be non-null.
        jobseekerProfile.setTargetCompensation(compensation);
        Dao<JobseekerProfile, Integer> dao = databaseHelper.getJobseekerProfileDao();
        dao.update(jobseekerProfile);
        return null;
    }
}
