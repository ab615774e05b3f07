/*
 * Asks the server which discipline fits a job title, reports to EventTracker whether one was
 * found, and makes that discipline the jobseeker's only target discipline. parseResponse stores
 * the suggested id; commitResponse runs after every successful call but writes only when the id,
 * the cached Discipline and the jobseeker profile are all present.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.JobseekerTargetDiscipline;
import com.zalnorex.android.database.staticdata.Discipline;
import com.zalnorex.android.tracking.EventTracker;
import com.elririo.httpclient.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDisciplineSuggestionsRequest extends BaseGetRequest {
    private String jobTitle;

    /**
     * Null until a body with an "id" key is parsed; commitResponse treats null as no suggestion.
     */
    private Integer disciplineId;

    public GetDisciplineSuggestionsRequest(Context context, String jobTitle) {
        super(context);
        this.jobTitle = jobTitle;
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        // A null response and a body without "id" both count as not suggested and leave
        // disciplineId null.
        if (response != null) {
            JSONObject responseJson = new JSONObject(response.getBodyAsString());
            if (responseJson.has("id")) {
                // If "id" cannot be read as an int, getInt throws JSONException, which execute
                // reports as PermanentException.
                this.disciplineId = responseJson.getInt("id");
                trackDisciplineSuggested();
            } else {
                trackDisciplineNotSuggested();
            }
        } else {
            trackDisciplineNotSuggested();
        }
    }

    private void trackDisciplineSuggested() throws JSONException {
        JSONObject analyticsProperties = new JSONObject();
        analyticsProperties.put("jobTitle", jobTitle);
        analyticsProperties.put("disciplineId", disciplineId);

        EventTracker.track("DisciplineSuggested", analyticsProperties, context);
    }

    private void trackDisciplineNotSuggested() throws JSONException {
        JSONObject analyticsProperties = new JSONObject();
        analyticsProperties.put("jobTitle", jobTitle);

        EventTracker.track("DisciplineNotSuggested", analyticsProperties, context);
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper helper) throws SQLException {
        if (disciplineId != null) {
            // Looked up in StaticDataMemoryCache, which GetDisciplinesByFunctionRequest fills; a
            // null result means nothing is written.
            Discipline discipline = StaticDataMemoryCache.getDiscipline(disciplineId);

            JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(context);

            if (discipline != null && profile != null) {

                Dao<JobseekerTargetDiscipline, Integer> targetDisciplineDao = helper.getJobseekerTargetDisciplineDao();

                // Remove all existing jobseeker_target_discipline rows
                String deleteJobDisciplineQuery = "delete from jobseeker_target_discipline";
                // Empties the whole table, not only this profile's rows, before inserting the
                // single new link, so after the commit exactly one target discipline row exists.
                targetDisciplineDao.executeRawNoArgs(deleteJobDisciplineQuery);

                JobseekerTargetDiscipline jobseekerTargetDiscipline = new JobseekerTargetDiscipline();
                jobseekerTargetDiscipline.setDiscipline(discipline);
                jobseekerTargetDiscipline.setJobseekerProfile(profile);
                targetDisciplineDao.create(jobseekerTargetDiscipline);
            }
        }

        return null;
    }

    @Override
    protected String getResourceURL() {
        String encodedTitle = jobTitle;
        try {
            // The field keeps the title as given, for tracking and for a later call.
            encodedTitle = URLEncoder.encode(jobTitle, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Shouldn't ever happen
        }
        return "api/disciplines/suggest?jobTitle=" + encodedTitle;
    }

}
