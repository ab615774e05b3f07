/*
 * Replaces the jobseeker's set of target disciplines. The ids go out as {"ids": [...]} to the
 * career-target disciplines path. commitResponse then clears the local link table and creates one
 * JobseekerTargetDiscipline row per id, each tied to the cached profile, so afterwards the table
 * matches the ids given to the constructor.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.JobseekerTargetDiscipline;
import com.zalnorex.android.database.staticdata.Discipline;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutTargetDisciplinesRequest extends BasePutRequest {

    private Set<Integer> disciplineIds;

    public PutTargetDisciplinesRequest(Context context, Set<Integer> disciplineIds) {
        super(context);
        this.disciplineIds = disciplineIds;
    }

    @Override
    protected JSONObject makeBodyJson()
            throws JSONException {
        JSONObject body = new JSONObject();
        // Copying into a HashSet gives the array the set's own order, not the caller's order. For
        // ids {4, 9} the body is {"ids":[4,9]} or {"ids":[9,4]}, and an empty set gives
        // {"ids":[]}.
        JSONArray idArray = new JSONArray(new HashSet<Integer>(disciplineIds));
        body.put("ids", idArray);
        return body;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/careertarget/disciplines";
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
        Dao<JobseekerTargetDiscipline, Integer> jobseekerTargetDao = databaseHelper
                .getJobseekerTargetDisciplineDao();
        // The raw delete has no WHERE clause, so it removes every row in
        // jobseeker_target_discipline before the new links are made. With an empty id set, the
        // table is left empty.
        jobseekerTargetDao.executeRawNoArgs("delete from jobseeker_target_discipline");
        // create
        for (Integer id : disciplineIds) {
            JobseekerTargetDiscipline jobseekerTargetDiscipline = new JobseekerTargetDiscipline();
            jobseekerTargetDiscipline.setJobseekerProfile(jobseekerProfile);
            // Only the id is set on this Discipline. That is all the link row needs to refer to
            // it.
            Discipline discipline = new Discipline();
            discipline.setId(id);
            jobseekerTargetDiscipline.setDiscipline(discipline);
            jobseekerTargetDao.create(jobseekerTargetDiscipline);
        }
        return null;
    }
}
