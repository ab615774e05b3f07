/*
 * Downloads the user's saved jobs and replaces the local saved list with them. parseResponse
 * parses the jobs, their discipline rows and a saved date per job id, and then wraps each job in a
 * SavedJob whose id is the job id. commitResponse deletes the discipline rows of jobs currently in
 * saved_job, empties saved_job, upserts each job and clears its discipline rows, then writes the
 * saved entries and the parsed discipline rows. Because those deletes depend on each other, their
 * order matters.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.database.job.SavedJob;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSavedJobsRequest extends BaseGetRequest {

    //keep reference to job and related data so as to avoid
    // re-parsing in commitResponse
    private List<Job> jobsToCommit;
    private List<SavedJob> savedJobsToCommit;
    private List<JobDiscipline> jobDisciplinesToCommit;

    public GetSavedJobsRequest(Context context) {
        super(context);
    }

    @Override
    protected String getResourceURL() {
        return "api/me/jobs/saved";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected void parseResponse(final HttpResponse httpResponse) throws JSONException, SQLException {
        jobsToCommit = new ArrayList<Job>();
        savedJobsToCommit = new ArrayList<SavedJob>();
        // parseJobList maps each job id to the date it was saved.
        HashMap<String, Date> actionDateMap = new HashMap<String, Date>();
        jobDisciplinesToCommit = new ArrayList<JobDiscipline>();

        String responseString = httpResponse.getBodyAsString();
        JSONObject response = new JSONObject(responseString);
        JsonParser.parseJobList(response, jobsToCommit, jobDisciplinesToCommit, actionDateMap);

        for (Job job : jobsToCommit) {
            SavedJob savedJob = new SavedJob();
            savedJob.setJob(job);
            savedJob.setId(job.getId());
            // The date is null if the response had none for this job id.
            savedJob.setDateSaved(actionDateMap.get(job.getId()));
            savedJobsToCommit.add(savedJob);
        }
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        Dao<Job, String> jobDao = databaseHelper.getJobDao();
        Dao<SavedJob,String> savedJobDao = databaseHelper.getSavedJobDao();
        Dao<JobDiscipline,Integer> jobDisciplineDao = databaseHelper.getJobDisciplineDao();

        // delete associated job_discipline
        String jobDisciplineDeleteSql = "delete from job_discipline where job_id" +
                " in(select job_id from saved_job)";
        // This delete reads saved_job in its subquery, so it has to run before saved_job is
        // emptied below.
        jobDisciplineDao.executeRawNoArgs(jobDisciplineDeleteSql);

        // Clear out existing saved jobs
        Crashlytics.log("Delete rows from saved_job");
        // No where clause is set, so every saved row is deleted.
        savedJobDao.delete(savedJobDao.deleteBuilder().prepare());

        //commit jobs for this request
        for(Job job : jobsToCommit){
            // Upserting by id keeps one job row even when the same job is also in other lists.
            jobDao.createOrUpdate(job);
            // Rows this job got from another list are replaced too.
            jobDisciplineDao.executeRaw("delete from job_discipline where job_id = ?", job.getId());
        }

        //commit saved jobs for this request
        for(SavedJob savedJob : savedJobsToCommit){
            savedJobDao.createOrUpdate(savedJob);
        }

        for(JobDiscipline jobDiscipline : jobDisciplinesToCommit){
            // Plain create is used because every discipline row for these jobs was deleted above.
            jobDisciplineDao.create(jobDiscipline);
        }

        // result already committed above
        return null;
    }
}
