/*
 * Seeds ApplicantJob rows for applicants p1 and p5 through the ORMLite DAO and runs
 * GetJobsForApplicantRequest for p1. It then reads each applicant's job ids back to check that
 * only p1's rows changed.
 */
package com.zalnorex.android.http;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.AppTestCase;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.job.ApplicantJob;
import com.zalnorex.android.database.job.Job;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Refreshing an applicant's jobs replaces that applicant's rows and keeps the other applicants'.
 */
public class GetJobsForApplicantRequestTest extends AppTestCase {

    @Test
    public void replacesOnlyTheApplicantsOwnJobs() throws Exception {
        Dao<ApplicantJob, String> dao = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getApplicantJobDao();
        // A row for p1 that the refresh must drop, since 1009 is not in the expected result.
        dao.create(applicantJob("1009", "p1"));
        dao.create(applicantJob("1010", "p5"));

        new GetJobsForApplicantRequest(RuntimeEnvironment.getApplication(), "p1", "1001").execute();

        assertEquals("[1002, 1004]", jobsOf(dao, "p1").toString());
        assertEquals("[1010]", jobsOf(dao, "p5").toString());
    }

    /**
     * The row id and the job id are the same value, so the ids that jobsOf reads back are job ids.
     */
    private static ApplicantJob applicantJob(String jobId, String applicantId) {
        Applicant applicant = new Applicant();
        applicant.setId(applicantId);
        ApplicantJob applicantJob = new ApplicantJob();
        applicantJob.setId(jobId);
        applicantJob.setJob(new Job(jobId));
        applicantJob.setApplicant(applicant);
        return applicantJob;
    }

    private static Set<String> jobsOf(Dao<ApplicantJob, String> dao, String applicantId) throws Exception {
        // A TreeSet sorts the ids, so the string comparison holds whatever order the query returns
        // the rows in.
        Set<String> ids = new TreeSet<>();
        for (ApplicantJob applicantJob : dao.queryBuilder().where().eq("applicant_id", applicantId).query()) {
            ids.add(applicantJob.getId());
        }
        return ids;
    }
}
