/*
 * Fetches the user's applied jobs, stores each job, and rebuilds the applied_job table from the
 * list. parseResponse asks JsonParser for the jobs, their disciplines and a map from job id to
 * action date, then wraps each job in an AppliedJob with the same id. commitResponse clears the
 * old applied set and writes the new one in one transaction.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.AppliedJob;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppliedJobsRequest extends BaseGetRequest {

    private List<Job> jobsToCommit;
    private ArrayList<JobDiscipline> jobDisciplinesToCommit;
    private List<AppliedJob> appliedJobsToCommit;

    public GetAppliedJobsRequest(Context context) {
        super(context);
    }

    @Override
    protected String getResourceURL() {
        return "api/me/jobs/applied";
    }

    @Override
    protected void parseResponse(HttpResponse response) throws JSONException, SQLException {
        jobsToCommit = new ArrayList<>();
        appliedJobsToCommit = new ArrayList<>();
        // Filled by the parser with a date per job id; it is needed only during this parse, since
        // each date is copied into its AppliedJob.
        HashMap<String, Date> actionDateMap = new HashMap<>();
        jobDisciplinesToCommit = new ArrayList<>();

        String responseString = response.getBodyAsString();

        JSONObject json = new JSONObject(responseString);
        JsonParser.parseJobList(json, jobsToCommit, jobDisciplinesToCommit, actionDateMap);
        for (Job job : jobsToCommit) {
            AppliedJob appliedJob = new AppliedJob();
            appliedJob.setJob(job);
            appliedJob.setId(job.getId());
            // A job with no entry in the map gets a null date applied.
            appliedJob.setDateApplied(actionDateMap.get(job.getId()));
            appliedJobsToCommit.add(appliedJob);
        }
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected Object commitResponse(DatabaseHelper helper) throws SQLException {
        Dao<Job, String> jobDao = helper.getJobDao();
        // TODO make sure this one is okay to use
        Dao<AppliedJob, String> appliedJobDao = helper.getAppliedJobDao();
        Dao<JobDiscipline, Integer> jobDisciplineDao = helper.getJobDisciplineDao();

        // Remove all existing job_discpline rows for the applied jobs
        String deleteJobDisciplineQuery = "delete from job_discipline where job_id in(select job_id from applied_job)";
        // Runs before applied_job is emptied, because its subquery reads the old applied set;
        // discipline rows for jobs outside that set are left alone.
        jobDisciplineDao.executeRawNoArgs(deleteJobDisciplineQuery);

        Crashlytics.log("Delete rows from applied_job");
        // Remove all applied_job rows
        DeleteBuilder<AppliedJob, String> appliedDeleteBuilder = appliedJobDao.deleteBuilder();
        // Deletes every applied_job row; the job rows themselves stay, and createOrUpdate below
        // updates or adds them.
        appliedJobDao.delete(appliedDeleteBuilder.prepare());

        for (Job job : jobsToCommit) {
            jobDao.createOrUpdate(job);
        }

        for (AppliedJob appliedJob : appliedJobsToCommit) {
            appliedJobDao.createOrUpdate(appliedJob);
        }

        for (JobDiscipline jobDiscipline : jobDisciplinesToCommit) {
            // Links lacking a job or a discipline are skipped, and a pair of job_id and
            // discipline_id already in the table is not created again, so repeats in the list, or
            // rows kept for jobs that were not in the old applied set, give one row per pair.
            if (jobDiscipline.getJob() != null && jobDiscipline.getDiscipline() != null) {
                QueryBuilder<JobDiscipline, Integer> queryBuilder = jobDisciplineDao.queryBuilder();
                Where<JobDiscipline, Integer> where = queryBuilder.where();
                where.eq("job_id", jobDiscipline.getJob().getId());
                where.and();
                where.eq("discipline_id", jobDiscipline.getDiscipline().getId());
                List<JobDiscipline> jobDisciplines = queryBuilder.query();
                if (jobDisciplines.isEmpty()) {
                    jobDisciplineDao.create(jobDiscipline);
                }
            }
        }
        return null;

    }
}
