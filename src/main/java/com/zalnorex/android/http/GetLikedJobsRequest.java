/*
 * Downloads the user's liked jobs and replaces the local liked list with them. parseResponse
 * parses the jobs, their discipline rows and each job's liked date, and builds one LikedJob per
 * job. commitResponse first removes the discipline rows of previously liked jobs, then empties
 * liked_job, upserts each job and clears its discipline rows, writes the liked entries, and
 * inserts the parsed discipline rows. The lists filled by parseResponse are the only input to
 * commitResponse.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.database.job.LikedJob;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLikedJobsRequest extends BaseGetRequest {

    //keep reference to job and related data so as to avoid
    // re-parsing in commitResponse
    private List<Job> jobsToCommit;
    private List<LikedJob> likedJobsToCommit;
    private List<JobDiscipline> jobDisciplinesToCommit;

    public GetLikedJobsRequest(Context context) {
        super(context);
    }

    @Override
    protected String getResourceURL() {
        return "api/me/jobs/liked";
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected void parseResponse(final HttpResponse httpResponse) throws JSONException, SQLException {
        jobsToCommit = new ArrayList<Job>();
        likedJobsToCommit = new ArrayList<LikedJob>();
        // Filled by parseJobList with job id → liked date, then read when each LikedJob is built.
        HashMap<String, Date> actionDateMap = new HashMap<String, Date>();
        jobDisciplinesToCommit = new ArrayList<JobDiscipline>();

        String responseString = httpResponse.getBodyAsString();
        JSONObject response = new JSONObject(responseString);
        JsonParser.parseJobList(response, jobsToCommit, jobDisciplinesToCommit, actionDateMap);

        for (Job job : jobsToCommit) {
            LikedJob likedJob = new LikedJob();
            likedJob.setJob(job);
            // Keyed by job id, so a job has at most one liked row.
            likedJob.setId(job.getId());
            // Gives a null date when the response has no date for this job id.
            likedJob.setDateLiked(actionDateMap.get(job.getId()));
            likedJobsToCommit.add(likedJob);
        }
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        Dao<Job, String> jobDao = databaseHelper.getJobDao();
        Dao<LikedJob,String> likedJobDao = databaseHelper.getLikedJobDao();
        Dao<JobDiscipline,Integer> jobDisciplineDao = databaseHelper.getJobDisciplineDao();

        // delete associated job_discipline
        String jobDisciplineDeleteSql = "delete from job_discipline where job_id" +
                " in(select job_id from liked_job)";
        // Must run before liked_job is cleared, because the subquery reads job ids from that
        // table; in the reverse order it would match nothing.
        jobDisciplineDao.executeRawNoArgs(jobDisciplineDeleteSql);

        // Clear out existing liked jobs
        Crashlytics.log("Delete rows from liked_job");
        DeleteBuilder<LikedJob,String> likedJobDeleteBuilder = likedJobDao.deleteBuilder();
        // A prepared delete with no where clause removes every liked row.
        likedJobDao.delete(likedJobDeleteBuilder.prepare());

        //commit jobs for this request
        for(Job job : jobsToCommit){
            // The job id is passed as a bound argument to the discipline delete below, so it needs
            // no quoting.
            jobDao.createOrUpdate(job);
            // Rows this job got from another list are replaced too.
            jobDisciplineDao.executeRaw("delete from job_discipline where job_id = ?", job.getId());
        }

        //commit liked jobs for this request
        for(LikedJob likedJob : likedJobsToCommit){
            likedJobDao.createOrUpdate(likedJob);
        }

        for(JobDiscipline jobDiscipline : jobDisciplinesToCommit){
            // Plain create is used because this job's discipline rows were removed by the deletes
            // above.
            jobDisciplineDao.create(jobDiscipline);
        }

        // result already committed above
        return null;
    }
}
