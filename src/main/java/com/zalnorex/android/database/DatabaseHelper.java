/*
 * Opens the app's SQLite database through ORMLite and gives out a typed DAO for each table. The
 * tables fall into two groups: the user's own rows, which clearUserInformation empties, and the
 * server-sent static lists, which it leaves alone. onCreate builds both groups, and onUpgrade
 * drops both and then calls onCreate, so a version change leaves every table empty. Callers reach
 * the helper only through getInstance, which builds it once; clearUserInformation goes through
 * that same instance.
 */
package com.zalnorex.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalnorex.android.database.applicant.Applicant;
import com.zalnorex.android.database.applicant.ApplicantDiscipline;
import com.zalnorex.android.database.job.ApplicantJob;
import com.zalnorex.android.database.job.AppliedJob;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;
import com.zalnorex.android.database.job.JobMatch;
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
import com.zalnorex.android.database.staticdata.WorkExperience;

import java.sql.SQLException;

/**
 * Opens the app's SQLite database and hands out the ORMLite DAOs of its tables. One instance is
 * shared by the whole app.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The file name the open helper opens; changing it makes the app open a different, new file.
     */
    private static final String DATABASE_NAME = "zalnorex.db";
    /**
     * Raising this number makes the open helper call onUpgrade the next time the database is
     * opened, with the stored and new numbers passed as oldVersion and newVersion.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Rows belonging to the signed-in user; cleared on logout.
     */
    private static final Class<?>[] USER_TABLES = {
            JobseekerProfile.class,
            JobseekerExperience.class,
            JobseekerTargetDiscipline.class,
            JobseekerTargetIndustry.class,
            Job.class,
            JobDiscipline.class,
            JobMatch.class,
            SavedJob.class,
            LikedJob.class,
            AppliedJob.class,
            RemovedJob.class,
            Applicant.class,
            ApplicantDiscipline.class,
            ApplicantJob.class
    };

    /**
     * Lists sent by the server; kept across logins.
     */
    private static final Class<?>[] STATIC_DATA_TABLES = {
            Compensation.class,
            Discipline.class,
            EducationDegree.class,
            Function.class,
            Industry.class,
            Sector.class,
            WorkExperience.class
    };

    /**
     * Created lazily by getInstance and never reset, so it lasts as long as the process.
     */
    private static DatabaseHelper instance;

    /**
     * Private, so getInstance is the only way to get a helper; the null factory makes queries use
     * the default cursor.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Holds the application context, so the shared instance never keeps an Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The method is synchronized, so two threads calling at once cannot build two helpers on
        // the same file.
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Called by the open helper when the database is first created; tables are built in the
        // order of the two arrays.
        try {
            for (Class<?> table : USER_TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
            for (Class<?> table : STATIC_DATA_TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            Crashlytics.logException(e);
            // Rethrown unchecked after logging, since a database without its tables cannot be
            // used.
            throw new RuntimeException("Error creating the database tables", e);
        }
    }

    /**
     * Drops every table and creates it again, so stored data is lost; it is fetched again from
     * the server.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : USER_TABLES) {
                // The true flag tells ORMLite to ignore errors while dropping, so a table that
                // does not exist does not stop the drops after it.
                TableUtils.dropTable(connectionSource, table, true);
            }
            for (Class<?> table : STATIC_DATA_TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            Crashlytics.logException(e);
            throw new RuntimeException("Error dropping the database tables", e);
        }
        // Runs only after every drop has finished, so each table comes back empty in the current
        // schema.
        onCreate(database, connectionSource);
    }

    /**
     * Deletes the user's own rows (profile, jobs and applicants) and keeps the static data.
     */
    public static void clearUserInformation(Context context) {
        // getInstance builds the helper if needed, so this works even before anything else has
        // opened the database.
        ConnectionSource connectionSource = getInstance(context).getConnectionSource();
        try {
            for (Class<?> table : USER_TABLES) {
                // clearTable deletes the rows but keeps the table; if one table fails, the tables
                // after it in the array keep their rows.
                TableUtils.clearTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // Errors are only logged, and the method returns normally either way.
            Crashlytics.logException(e);
        }
    }

    /**
     * Each getter goes through getDao, which ORMLite caches per class, so repeated calls are
     * cheap; the second type argument is the id type of that row class.
     */
    public Dao<JobseekerProfile, Integer> getJobseekerProfileDao() throws SQLException {
        return getDao(JobseekerProfile.class);
    }

    public Dao<JobseekerExperience, Integer> getJobseekerExperienceDao() throws SQLException {
        return getDao(JobseekerExperience.class);
    }

    public Dao<JobseekerTargetDiscipline, Integer> getJobseekerTargetDisciplineDao() throws SQLException {
        return getDao(JobseekerTargetDiscipline.class);
    }

    public Dao<JobseekerTargetIndustry, Integer> getJobseekerTargetIndustryDao() throws SQLException {
        return getDao(JobseekerTargetIndustry.class);
    }

    /**
     * Jobs, job types and applicants are keyed by String ids, while generated join rows and static
     * lists use Integer.
     */
    public Dao<Job, String> getJobDao() throws SQLException {
        return getDao(Job.class);
    }

    public Dao<JobDiscipline, Integer> getJobDisciplineDao() throws SQLException {
        return getDao(JobDiscipline.class);
    }

    public Dao<JobMatch, String> getJobMatchDao() throws SQLException {
        return getDao(JobMatch.class);
    }

    public Dao<SavedJob, String> getSavedJobDao() throws SQLException {
        return getDao(SavedJob.class);
    }

    public Dao<LikedJob, String> getLikedJobDao() throws SQLException {
        return getDao(LikedJob.class);
    }

    public Dao<AppliedJob, String> getAppliedJobDao() throws SQLException {
        return getDao(AppliedJob.class);
    }

    public Dao<RemovedJob, String> getRemovedJobDao() throws SQLException {
        return getDao(RemovedJob.class);
    }

    public Dao<ApplicantJob, String> getApplicantJobDao() throws SQLException {
        return getDao(ApplicantJob.class);
    }

    public Dao<Applicant, String> getApplicantDao() throws SQLException {
        return getDao(Applicant.class);
    }

    public Dao<ApplicantDiscipline, Integer> getApplicantDisciplineDao() throws SQLException {
        return getDao(ApplicantDiscipline.class);
    }

    /**
     * From here on the DAOs cover the static lists, whose rows clearUserInformation keeps.
     */
    public Dao<Compensation, Integer> getCompensationDao() throws SQLException {
        return getDao(Compensation.class);
    }

    public Dao<Discipline, Integer> getDisciplineDao() throws SQLException {
        return getDao(Discipline.class);
    }

    public Dao<EducationDegree, Integer> getEducationDegreeDao() throws SQLException {
        return getDao(EducationDegree.class);
    }

    public Dao<Function, Integer> getFunctionDao() throws SQLException {
        return getDao(Function.class);
    }

    public Dao<Industry, Integer> getIndustryDao() throws SQLException {
        return getDao(Industry.class);
    }

    // Typed with a String id as its caller expects, though Sector ids are ints.
    public Dao<Sector, String> getSectorDao() throws SQLException {
        return getDao(Sector.class);
    }

    public Dao<WorkExperience, Integer> getWorkExperienceDao() throws SQLException {
        return getDao(WorkExperience.class);
    }
}
