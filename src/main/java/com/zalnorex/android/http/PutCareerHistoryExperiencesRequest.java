/*
 * Replaces the jobseeker's career experiences. Only non-empty entries are sent with a PUT. On
 * commit the local table is wiped and refilled from the same list. makeBodyJson removes empty
 * entries from the list passed to the constructor, so the caller's list changes and commitResponse
 * sees the pruned list.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerExperience;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutCareerHistoryExperiencesRequest extends BasePutRequest {

    private List<JobseekerExperience> jobseekerExperienceList;

    public PutCareerHistoryExperiencesRequest(Context context,
                                              List<JobseekerExperience> jobseekerExperienceList) {
        super(context);
        this.jobseekerExperienceList = jobseekerExperienceList;
    }

    /**
     * Example: three experiences where the second is empty send an array of two and leave two in
     * the list. An empty list sends {"experiences": []}.
     */
    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray experienceArray = new JSONArray();

        List<JobseekerExperience> experiencesToRemove = new ArrayList<>();

        for (JobseekerExperience jobseekerExperience : jobseekerExperienceList) {
            if (jobseekerExperience.isNotEmpty()) {
                experienceArray.put(jobseekerExperience.toJSON());
            } else {
                experiencesToRemove.add(jobseekerExperience);
            }
        }

        // Removal waits until after the loop, because removing inside a for-each over the list can
        // throw ConcurrentModificationException.
        jobseekerExperienceList.removeAll(experiencesToRemove);

        jsonObject.put("experiences", experienceArray);

        return jsonObject;
    }

    @Override
    protected String getResourceURL() {
        return "api/me/careerhistory/experiences";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    /**
     * Deletes every jobseeker_experience row before inserting, so the table ends up matching the
     * list. The isNotEmpty check keeps empty entries out even if makeBodyJson has not pruned the
     * list.
     */
    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {

        Dao<JobseekerExperience, Integer> jobseekerExperienceDao
                = databaseHelper.getJobseekerExperienceDao();

        jobseekerExperienceDao.executeRawNoArgs("delete from jobseeker_experience");

        for (JobseekerExperience experience : jobseekerExperienceList) {
            if (experience.isNotEmpty()) {
                jobseekerExperienceDao.create(experience);
            }
        }

        return null;
    }
}
