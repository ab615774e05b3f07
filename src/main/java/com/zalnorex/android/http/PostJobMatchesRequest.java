/*
 * Fetches job matches for the jobseeker's target profile and replaces the local match list with
 * the result. makeBodyJson builds the search from the cached profile and adds saved and removed
 * job ids as exclusions when no user is logged in. parseResponse turns the reply into lists of
 * Job, JobMatch and JobDiscipline held in fields. commitResponse then prunes old rows and writes
 * those lists, so parseResponse must run first or the lists are null. The constructor flag decides
 * whether week-old matched jobs are deleted on commit.
 */
package com.zalnorex.android.http;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.database.job.JobMatch;
import com.zalnorex.android.database.job.RemovedJob;
import com.zalnorex.android.database.job.SavedJob;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.utils.JsonParser;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.elririo.httpclient.HttpResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostJobMatchesRequest extends BasePostRequest {

    /**
     * parseResponse fills these three lists and commitResponse reads them. Each parse starts with
     * new empty lists, so a blank reply leads to a commit that only deletes and writes nothing.
     */
    private List<Job> jobsToCommit;
    private List<JobMatch> jobMatchesToCommit;
    private List<JobDiscipline> jobDisciplinesToCommit;

    private boolean shouldCommit = true;

    /**
     * Defaults to true; when false, commitResponse deletes no jobs, however old.
     */
    private boolean deleteOldJobsAfterFetch = true;

    public PostJobMatchesRequest(Context context) {
        super(context);
    }

    /**
     * The boxed Boolean is unboxed into the field, so passing null throws NullPointerException.
     */
    public PostJobMatchesRequest(Context context, Boolean deleteOldJobsAfterFetch) {
        super(context);
        this.deleteOldJobsAfterFetch = deleteOldJobsAfterFetch;
    }

    @Override
    protected String getResourceURL() {
        return "api/jobmatches";
    }

    /**
     * A blank body leaves all three lists empty instead of failing; otherwise JsonParser fills the
     * jobs and disciplines from the reply object.
     */
    @Override
    protected void parseResponse(HttpResponse response) throws JSONException {
        jobsToCommit = new ArrayList<Job>();
        jobMatchesToCommit = new ArrayList<JobMatch>();
        jobDisciplinesToCommit = new ArrayList<JobDiscipline>();

        String responseString = response.getBodyAsString();
        if (StringUtils.isNotBlank(responseString)) {
            JSONObject responseJson = new JSONObject(responseString);
            JsonParser.parseJobList(responseJson, jobsToCommit, jobDisciplinesToCommit, null);

            // Each parsed job also gets a JobMatch entry with the same id
            for (Job job : jobsToCommit) {
                JobMatch jobMatch = new JobMatch();
                jobMatch.setJob(job);
                jobMatch.setId(job.getId());
                jobMatchesToCommit.add(jobMatch);
            }
        }
    }

    @Override
    protected boolean hasDbOperation() {
        return true;
    }

    /**
     * The order is needed: old matched jobs go first, then disciplines whose job no longer exists,
     * then all match rows, and only then are the new rows written. Returns null.
     */
    @Override
    protected Object commitResponse(DatabaseHelper databaseHelper) throws SQLException {
        Dao<Job, String> jobDao = databaseHelper.getJobDao();
        Dao<JobMatch, String> jobMatchDao = databaseHelper.getJobMatchDao();
        Dao<JobDiscipline, Integer> jobDisciplineDao = databaseHelper.getJobDisciplineDao();

        Crashlytics.log("Delete rows from job_match");

        List<Job> jobs = jobDao.queryForAll();
        System.out.println(jobs.size());

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The cutoff is now minus 604,800,000 ms (7 × 24 × 60 × 60 × 1000, one week), and that
        // product fits in an int. Example: now = 1,000,000,000,000 gives a cutoff of
        // 999,395,200,000.
        long milisecondsSinceEpochAWeekAgo = now.getTimeInMillis() - (7 * 24 * 60 * 60 * 1000);
        if(deleteOldJobsAfterFetch) {
            // Only jobs that a match row points at and that were last modified before the cutoff
            // are deleted. Jobs not in job_match stay whatever their age.
            jobDao.executeRawNoArgs("delete from job where id in(select job_id from job_match) and last_modified < " + milisecondsSinceEpochAWeekAgo);
        }
        // Runs after the job delete so that disciplines of jobs just deleted go too. It also runs
        // when deleteOldJobsAfterFetch is false.
        jobDisciplineDao.executeRawNoArgs("delete from job_discipline where job_id not in(select id from job)");
        // Clears every match row; must follow the job delete above, whose subquery relies on
        // job_match still being filled.
        jobMatchDao.delete(jobMatchDao.deleteBuilder().prepare());

        // createOrUpdate inserts new jobs and overwrites a stored job that has the same id.
        for (Job job : jobsToCommit) {
            jobDao.createOrUpdate(job);
        }

        // All match rows were cleared above, so this writes one match per fetched job.
        for (JobMatch jobMatch : jobMatchesToCommit) {
            jobMatchDao.createOrUpdate(jobMatch);
        }

        // Entries without a job or discipline are skipped. Others are created only when no row has
        // the same job_id and discipline_id. Rows of jobs that survived the delete are still
        // present, so this check keeps a refetched job from getting duplicate pairs.
        for (JobDiscipline jobDiscipline : jobDisciplinesToCommit) {
            if(jobDiscipline.getJob() != null && jobDiscipline.getDiscipline() != null){
                QueryBuilder<JobDiscipline, Integer> jobDisciplineQueryBuilder = jobDisciplineDao.queryBuilder();
                Where<JobDiscipline, Integer> jobDisciplineUsingWhere = jobDisciplineQueryBuilder.where();
                jobDisciplineUsingWhere.eq("job_id", jobDiscipline.getJob().getId());
                jobDisciplineUsingWhere.and();
                jobDisciplineUsingWhere.eq("discipline_id", jobDiscipline.getDiscipline().getId());
                List<JobDiscipline> existingDisciplines = jobDisciplineQueryBuilder.query();

                if (existingDisciplines.isEmpty()) {
                    jobDisciplineDao.create(jobDiscipline);
                }
            }
        }

        return null;
    }


    /**
     * Reads the cached profile. Salary is the lower limit of the most recent compensation, and
     * industries and disciplines are sent as JSON arrays.
     */
    @Override
    protected JSONObject makeBodyJson() throws JSONException {
        JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("title", jobseekerProfile.getTargetJobTitle());
        jsonBody.put("zipCode", jobseekerProfile.getTargetLocation());
        jsonBody.put("salary", jobseekerProfile.getMostRecentCompensation().getLowerLimit());
        jsonBody.put("industries", new JSONArray(jobseekerProfile.packageTargetIndustries()));
        jsonBody.put("disciplines", new JSONArray(jobseekerProfile.packageTargetDisciplines()));
        jsonBody.put("radius", jobseekerProfile.getTargetRadius());

        // Logged-out users send their locally saved and removed job ids as exclusions
        if (!SharedPreferencesUtils.isUserLoggedIn(context)) {
            jsonBody.put("exclusions", getExclusionIds());
        }

        return jsonBody;
    }

    /**
     * Puts saved ids first, then removed ids, into one array, selecting only the id column. Each
     * query has its own try, so a failure in one is logged to Crashlytics and the other still
     * runs. The array then holds whatever was read, possibly nothing. An id found in both tables
     * appears twice.
     */
    private JSONArray getExclusionIds() {
        List<String> exclusionList = new ArrayList<String>();

        try {
            Dao<SavedJob, String> savedJobDao = DatabaseHelper.getInstance(context).getSavedJobDao();
            QueryBuilder<SavedJob, String> savedJobQueryBuilder = savedJobDao.queryBuilder();
            PreparedQuery<SavedJob> preparedQuery = savedJobQueryBuilder.selectColumns("id").prepare();
            List<SavedJob> savedJobs = savedJobDao.query(preparedQuery);
            for (SavedJob savedJob : savedJobs) {
                exclusionList.add(savedJob.getId());
            }
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }

        try {
            Dao<RemovedJob, String> removedJobDao = DatabaseHelper.getInstance(context).getRemovedJobDao();
            QueryBuilder<RemovedJob, String> removedJobQueryBuilder = removedJobDao.queryBuilder();
            PreparedQuery<RemovedJob> preparedQuery = removedJobQueryBuilder.selectColumns("id").prepare();
            List<RemovedJob> removedJobs = removedJobDao.query(preparedQuery);
            for (RemovedJob removedJob : removedJobs) {
                exclusionList.add(removedJob.getId());
            }
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }

        return new JSONArray(exclusionList);
    }
}
