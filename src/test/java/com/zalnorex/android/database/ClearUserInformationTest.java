/*
 * A Robolectric test that puts rows into every table and then calls
 * DatabaseHelper.clearUserInformation. Seven static-data tables each get one row with id 1. The
 * user's tables get the profile with its experience and targets, a job, the job lists and the
 * applicant rows. Afterwards each user table must count zero and each static table still one. The
 * dao helper picks the ORMLite DAO from a row's runtime class, so one loop inserts and counts
 * every type.
 */
package com.zalnorex.android.database;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.AppTestCase;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.applicant.ApplicantDiscipline;
import com.zalnorex.android.database.job.ApplicantJob;
import com.zalnorex.android.database.job.AppliedJob;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.database.job.JobMatch;
import com.zalnorex.android.database.job.JobType;
import com.zalnorex.android.database.job.LikedJob;
import com.zalnorex.android.database.job.RemovedJob;
import com.zalnorex.android.database.job.SavedJob;
import com.zalnorex.android.database.jobseeker.JobseekerExperience;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.jobseeker.JobseekerTargetDiscipline;
import com.zalnorex.android.database.jobseeker.JobseekerTargetIndustry;
import com.zalnorex.android.database.staticdata.Compensation;
import com.zalnorex.android.database.staticdata.Discipline;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.database.staticdata.Function;
import com.zalnorex.android.database.staticdata.Industry;
import com.zalnorex.android.database.staticdata.Sector;
import com.zalnorex.android.database.staticdata.StaticData;
import com.zalnorex.android.database.staticdata.WorkExperience;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Logging out empties every table of the user's own rows and keeps the static lists.
 */
public class ClearUserInformationTest extends AppTestCase {

    /**
     * The unchecked cast gives one helper a DAO for any row's class, so create and countOf can
     * take rows typed only as Object.
     */
    @SuppressWarnings("unchecked")
    private static Dao<Object, ?> dao(Object row) throws SQLException {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDao((Class<Object>) row.getClass());
    }

    /**
     * The job list types share JobType's setId, so one helper gives each its id inline within the
     * list. Each type is inserted through its own DAO, so reusing 1001 across them is expected
     * here.
     */
    private static JobType withId(JobType row) {
        row.setId("1001");
        return row;
    }

    @Test
    public void emptiesTheUsersTablesAndKeepsTheStaticData() throws Exception {
        Discipline discipline = new Discipline();
        Industry industry = new Industry();
        // The discipline and industry rows are kept in variables because the target rows below
        // refer to them.
        List<StaticData> staticRows = Arrays.asList(new Compensation(), discipline, new EducationDegree(),
                new Function(), industry, new Sector(), new WorkExperience());
        for (StaticData row : staticRows) {
            row.setId(1);
            dao(row).create(row);
        }
        JobseekerProfile profile = new JobseekerProfile();
        JobseekerExperience experience = new JobseekerExperience();
        // The experience and targets point at the profile, and the targets at static rows.
        // Clearing must drop the user rows while the discipline and industry they referenced stay.
        experience.setJobseekerProfile(profile);
        JobseekerTargetDiscipline targetDiscipline = new JobseekerTargetDiscipline();
        targetDiscipline.setJobseekerProfile(profile);
        targetDiscipline.setDiscipline(discipline);
        JobseekerTargetIndustry targetIndustry = new JobseekerTargetIndustry();
        targetIndustry.setJobseekerProfile(profile);
        targetIndustry.setIndustry(industry);
        Job job = new Job();
        job.setId("1001");
        Applicant applicant = new Applicant();
        applicant.setId("p1");
        List<Object> userRows = Arrays.asList(profile, experience, targetDiscipline, targetIndustry, job,
                new JobDiscipline(), withId(new JobMatch()), withId(new SavedJob()), withId(new LikedJob()),
                withId(new AppliedJob()), withId(new RemovedJob()), applicant, new ApplicantDiscipline(),
                withId(new ApplicantJob()));
        // Rows are created in list order, so the profile is inserted before the experience and
        // targets that refer to it.
        for (Object row : userRows) {
            dao(row).create(row);
        }

        // Called with the same application context whose DatabaseHelper the rows were written
        // through.
        DatabaseHelper.clearUserInformation(RuntimeEnvironment.getApplication());

        for (Object row : userRows) {
            // Each failure message names the class whose table was not emptied.
            assertEquals(row.getClass().getSimpleName(), 0, dao(row).countOf());
        }
        for (Object row : staticRows) {
            // Each static table must still hold exactly the one row inserted above.
            assertEquals(row.getClass().getSimpleName(), 1, dao(row).countOf());
        }
    }
}
