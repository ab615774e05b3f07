/*
 * Downloads the signed-in user's profile, with its experiences, target disciplines and target
 * industries, and replaces everything stored locally with it. parseResponse builds the profile
 * first and then parses each child list against that profile object, so children reference it.
 * commitResponse empties all four tables, inserts the new rows, and then refreshes the
 * application's copy of the profile. The fields set by parsing are required by the commit, so the
 * two calls must run in that order.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerExperience;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.JobseekerTargetDiscipline;
import com.zalnorex.android.database.jobseeker.JobseekerTargetIndustry;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJobseekerProfileRequest extends BaseGetRequest {

    /**
     * Set by parseResponse; commitResponse inserts it and all three child lists.
     */
    private JobseekerProfile jobseekerProfileToCommit;
    private List<JobseekerExperience> jobseekerExperiencesToCommit;
    private List<JobseekerTargetDiscipline> targetDisciplinesToCommit;
    private List<JobseekerTargetIndustry> targetIndustriesToCommit;

    public GetJobseekerProfileRequest(Context context) {
        super(context);
    }

    @Override
    protected String getResourceURL() {
        return "api/me/profile";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        JSONObject bodyAsJSON = new JSONObject(response.getBodyAsString());
        // The profile is parsed before the child lists because each child parser is given this
        // object to link to.
        jobseekerProfileToCommit = JsonParser.parseJobseekerProfile(bodyAsJSON);
        jobseekerExperiencesToCommit = JsonParser.parseJobseekerExperiences(bodyAsJSON, jobseekerProfileToCommit);
        targetDisciplinesToCommit = JsonParser.parseJobseekerTargetDisciplines(bodyAsJSON, jobseekerProfileToCommit);
        targetIndustriesToCommit = JsonParser.parseJobseekerTargetIndustries(bodyAsJSON, jobseekerProfileToCommit);
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        Dao<JobseekerProfile, Integer> jobseekerProfileDao = databaseHelper.getJobseekerProfileDao();
        Dao<JobseekerExperience, Integer> jobseekerExperienceDao = databaseHelper.getJobseekerExperienceDao();
        Dao<JobseekerTargetIndustry, Integer> jobseekerTargetIndustryDao = databaseHelper.getJobseekerTargetIndustryDao();
        Dao<JobseekerTargetDiscipline, Integer> jobseekerTargetDisciplineDao = databaseHelper.getJobseekerTargetDisciplineDao();

        // First clear out any existing profile data.
        Crashlytics.log("Clear out existing jobseeker profile info");
        // These deletes have no condition, so every stored profile and child row is removed, not
        // just this user's; child tables are cleared before the profile table.
        jobseekerExperienceDao.executeRawNoArgs("delete from jobseeker_experience");
        jobseekerTargetIndustryDao.executeRawNoArgs("delete from jobseeker_target_industry");
        jobseekerTargetDisciplineDao.executeRawNoArgs("delete from jobseeker_target_discipline");
        jobseekerProfileDao.executeRawNoArgs("delete from jobseeker_profile");

        Crashlytics.log("Committing jobseeker profile");

        // Commit profile data.
        jobseekerProfileDao.create(jobseekerProfileToCommit);

        for (JobseekerExperience jobseekerExperience : jobseekerExperiencesToCommit) {
            jobseekerExperienceDao.create(jobseekerExperience);
        }

        for (JobseekerTargetIndustry targetIndustry : targetIndustriesToCommit) {
            jobseekerTargetIndustryDao.create(targetIndustry);
        }

        for (JobseekerTargetDiscipline targetDiscipline : targetDisciplinesToCommit) {
            jobseekerTargetDisciplineDao.create(targetDiscipline);
        }

        // Runs only after all inserts, so the refresh reads the newly committed rows.
        ZalnoRexApplication.refreshJobseekerProfile(context);

        return null;
    }
}
