/*
 * Replaces the jobseeker's set of target industries. It sends the ids as {"ids": [...]} to the
 * career-target industries path. On commit it empties the local jobseeker_target_industry table
 * and inserts one JobseekerTargetIndustry per id, each tied to the cached profile, so the stored
 * links mirror the ids that were sent.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.JobseekerTargetIndustry;
import com.zalnorex.android.database.staticdata.Industry;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutTargetIndustriesRequest extends BasePutRequest {

    private Set<Integer> industryIds;

    public PutTargetIndustriesRequest(Context context, Set<Integer> industryIds) {
        super(context);
        this.industryIds = industryIds;
    }

    @Override
    protected JSONObject makeBodyJson()
            throws JSONException {
        JSONObject body = new JSONObject();
        // The HashSet copy decides the array order. For ids {2, 5} the body may be {"ids":[2,5]}
        // or {"ids":[5,2]}, and an empty set sends {"ids":[]}.
        JSONArray idArray = new JSONArray(new HashSet<Integer>(industryIds));
        body.put("ids", idArray);
        return body;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/careertarget/industries";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper)
            throws SQLException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);

        // delete existing
        Dao<JobseekerTargetIndustry, Integer> jobseekerTargetDao = databaseHelper
                .getJobseekerTargetIndustryDao();
        // Every row in the table is deleted, not only this profile's, before the new rows are
        // created. With no ids, nothing is recreated.
        jobseekerTargetDao.executeRawNoArgs("delete from jobseeker_target_industry");
        // create
        for (Integer id : industryIds) {
            JobseekerTargetIndustry jobseekerTargetIndustry = new JobseekerTargetIndustry();
            jobseekerTargetIndustry.setJobseekerProfile(jobseekerProfile);
            // An Industry with only its id set is enough for the link row's reference.
            Industry industry = new Industry();
            industry.setId(id);
            jobseekerTargetIndustry.setIndustry(industry);
            jobseekerTargetDao.create(jobseekerTargetIndustry);
        }
        return null;
    }
}
