/*
 * Downloads the job list for one applicant, leaving out the excluded id, and keeps that
 * applicant's local job links in step with it. parseResponse parses the jobs and their discipline
 * rows and builds one ApplicantJob link per job in memory; commitResponse reads only those lists.
 * The commit step deletes stale job rows and orphaned discipline rows, replaces all of this
 * applicant's links, upserts the jobs, and inserts only discipline pairs that don't exist yet. The
 * three lists are shared state between the two calls, so parseResponse has to come first.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.job.ApplicantJob;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.utils.JsonParser;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetJobsForApplicantRequest extends BaseGetRequest {

    /**
     * Both ids are joined into the URL as given, with applicantId as a path segment and excludedId
     * as the exclusion query value.
     */
    private String applicantId;
    private String excludedId;

    //keep reference to job and related data so as to avoid
    // re-parsing in commitResponse
    private ArrayList<Job> jobsToCommit;
    /**
     * Holds one link per parsed job; each link's id equals the job id.
     */
    private ArrayList<ApplicantJob> applicantJobsToCommit;
    private ArrayList<JobDiscipline> jobDisciplinesToCommit;

    public GetJobsForApplicantRequest(Context context, String applicantId, String excludedId) {
        super(context);
        this.applicantId = applicantId;
        this.excludedId = excludedId;
    }

    @Override
    protected String getResourceURL() {
        return "api/applicant/jobs/" + applicantId + "?exclusion=" + excludedId;
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    @Override
    protected void parseResponse(final HttpResponse httpResponse) throws JSONException, SQLException {
        // Recreated on each parse so that links from an earlier response don't carry over.
        jobsToCommit = new ArrayList<Job>();
        applicantJobsToCommit = new ArrayList<ApplicantJob>();
        jobDisciplinesToCommit = new ArrayList<JobDiscipline>();

        String responseString = httpResponse.getBodyAsString();
        JSONObject response = new JSONObject(responseString);
        // Null is passed for the date map because this list needs no action dates, unlike the
        // liked and saved job requests.
        JsonParser.parseJobList(response, jobsToCommit, jobDisciplinesToCommit, null);

        //create in-memory applicant object and append to join list
        Applicant applicant = new Applicant();
        // This Applicant only carries the id so that each link row gets its applicant_id; the
        // object itself isn't stored here.
        applicant.setId(applicantId);

        for (Job job : jobsToCommit) {
            //create join between applicant and job
            ApplicantJob applicantJob = new ApplicantJob();
            applicantJob.setJob(job);
            // The link is keyed by job id, so createOrUpdate below finds at most one link row per
            // job.
            applicantJob.setId(job.getId());
            applicantJob.setApplicant(applicant);
            applicantJobsToCommit.add(applicantJob);
        }
    }

    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        Dao<Job, String> jobDao = databaseHelper.getJobDao();
        Dao<ApplicantJob, String> applicantJobDao = databaseHelper.getApplicantJobDao();
        Dao<JobDiscipline, Integer> jobDisciplineDao = databaseHelper.getJobDisciplineDao();

        // delete jobs that are no longer needed
        StringBuilder stringBuilder = new StringBuilder();

        // Builds a quoted, comma-separated id list; for ids 12 and O'x the result is '12','O''x',
        // with a trailing comma.
        for(Job job : jobsToCommit){
            // escape quotes so the id stays a single SQL literal
            stringBuilder.append("'").append(String.valueOf(job.getId()).replace("'", "''")).append("'").append(",");
        }

        // Drops the trailing comma; when there are no jobs the builder stays empty.
        if (stringBuilder.length() > 0){
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Subtracts 7 × 86,400,000 = 604,800,000 ms from now; the GMT zone doesn't change the
        // epoch value returned by getTimeInMillis.
        long milisecondsSinceEpochAWeekAgo = calendar.getTimeInMillis() - (TimeUnit.DAYS.toMillis(1) * 7);
        // Skipped when there are no jobs, which avoids running an empty "in()" list. Only jobs
        // that are in this response and were last modified over a week ago are deleted, and
        // createOrUpdate re-adds them below.
        if(StringUtils.isNotBlank(stringBuilder.toString())){
            String jobsToDeleteSql = "delete from job where id in("
                    + stringBuilder.toString()
                    + ") and last_modified < " + milisecondsSinceEpochAWeekAgo;
            jobDao.executeRawNoArgs(jobsToDeleteSql);
        }

        // delete associated job_discipline
        String jobDisciplineDeleteSql = "delete from job_discipline where job_id not in(select id from job)";
        // Runs after the job delete so it also removes discipline rows for jobs that the delete
        // just removed.
        jobDisciplineDao.executeRawNoArgs(jobDisciplineDeleteSql);

        // delete associated applicant_job relationship for current applicant
        DeleteBuilder<ApplicantJob, String> applicantJobDeleteBuilder = applicantJobDao.deleteBuilder();
        Where<ApplicantJob, String> applicantJobDeleteWhere = applicantJobDeleteBuilder.where();
        // Removes every link for this applicant, so a job that has dropped out of the server list
        // loses its link before the current links are written.
        applicantJobDeleteWhere.eq("applicant_id", applicantId);
        applicantJobDao.delete(applicantJobDeleteBuilder.prepare());

        // Jobs are written before links and discipline rows so that those rows refer to stored
        // jobs.
        for (Job job : jobsToCommit) {
            jobDao.createOrUpdate(job);
        }

        for (ApplicantJob applicantJob : applicantJobsToCommit) {
            applicantJobDao.createOrUpdate(applicantJob);
        }

        for (JobDiscipline jobDiscipline : jobDisciplinesToCommit){
            // Rows without both a job and a discipline are skipped.
            if(jobDiscipline.getJob() != null && jobDiscipline.getDiscipline() != null){
                // Do not commit existing joins
                QueryBuilder<JobDiscipline, Integer> jobDisciplineQueryBuilder = jobDisciplineDao.queryBuilder();
                Where<JobDiscipline, Integer> jobDisciplineWhere = jobDisciplineQueryBuilder.where();
                jobDisciplineWhere.eq("job_id", jobDiscipline.getJob().getId());
                jobDisciplineWhere.and();
                jobDisciplineWhere.eq("discipline_id", jobDiscipline.getDiscipline().getId());
                List<JobDiscipline> joins = jobDisciplineQueryBuilder.query();

                // Earlier deletes removed only orphaned discipline rows, so existing pairs are
                // still present; creating only when no matching pair exists avoids duplicates.
                if(joins.isEmpty()){
                    jobDisciplineDao.create(jobDiscipline);
                }
            }
        }
        return null;
    }
}
