package com.zalnorex.android;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.CommandPurgePolicy;
import co.touchlab.android.superbus.ForegroundNotificationManager;
import co.touchlab.android.superbus.StorageException;
import co.touchlab.android.superbus.SuperbusEventListener;
import co.touchlab.android.superbus.log.BusLog;
import co.touchlab.android.superbus.network.ConnectionChangeBusEventListener;
import co.touchlab.android.superbus.provider.PersistedApplication;
import co.touchlab.android.superbus.provider.PersistenceProvider;
import co.touchlab.android.superbus.provider.gson.GsonSqlitePersistenceProvider;
import co.touchlab.android.superbus.provider.sqlite.SQLiteDatabaseFactory;

import com.crashlytics.android.Crashlytics;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.j256.ormlite.dao.Dao;
import com.kochava.android.tracker.Feature;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalnorex.android.activities.LaunchActivity;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.superbus.ClearApplicantsCommand;
import com.zalnorex.android.superbus.GetCompensationsCommand;
import com.zalnorex.android.superbus.GetDisciplinesByFunctionCommand;
import com.zalnorex.android.superbus.GetEducationDegreesCommand;
import com.zalnorex.android.superbus.GetIndustriesBySectorCommand;
import com.zalnorex.android.superbus.GetJobseekerProfileCommand;
import com.zalnorex.android.superbus.GetWorkExperiencesCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Custom Android Application instance
 * 
 *
 */
public class ZalnoRexApplication extends Application implements PersistedApplication {

    // Stores the one and only JobseekerProfile
    private static JobseekerProfile cachedJobseekerProfile = null;

    private GsonSqlitePersistenceProvider persistenceProvider;
    private Feature kochavaTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Call all aspects of TL and TL included SDK setup
        Crashlytics.start(this);

        //allow for app install tracking
        FiksuTrackingManager.initialize(this);
        // This runs before the persistence provider exists, so tracking must not depend on the
        // command bus.
        EventTracker.track("AppLaunched", this);
        kochavaTracker = createKochavaTracker();

        registerActivityLifecycleCallbacks(new ApplicationLifecycleHandler());

        try {
            // The command bus stores its commands in the same database DatabaseHelper opens.
            // Startup aborts if that storage cannot be created.
            persistenceProvider = new GsonSqlitePersistenceProvider(new MyDatabaseFactory());
        } catch (StorageException e) {
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }

        //get current position on create
        LocationService.requestLocationUpdate(this);

        // The API fetch runs on a worker thread. The database read below runs right away, so it
        // may still see the profile stored from an earlier session.
        if (SharedPreferencesUtils.isUserLoggedIn(this)) {
            // If the user is logged in, grab the jobseeker profile from the API
            DataProcessor.runProcess(new Runnable() {
                @Override
                public void run() {
                    BusHelper.submitCommandSync(ZalnoRexApplication.this, new GetJobseekerProfileCommand());
                }
            });
        }
        // This runs even when logged out. A missing row just leaves the cache null. The
        // logout-and-relaunch path runs only on an SQL error.
        ZalnoRexApplication.refreshJobseekerProfile(this);

        // A value of 0 means static data has never been loaded
        if (SharedPreferencesUtils.getLastStaticDataLoad(this) != 0L) {

            // The caches are filled from the data stored earlier, then a due reload refreshes it.
            StaticDataMemoryCache.initCaches(this);
            if (SharedPreferencesUtils.shouldLoadStaticData(this)) {
                refreshAppDataAsync();
            }
        }

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
        ImageLoader.getInstance().init(config);
    }

    /**
     * Asynchronously loads static data and clears the applicant job table
     */
    public void refreshAppDataAsync() {
        DataProcessor.runProcess(new Runnable() {

            @Override
            public void run() {
                // Static data is loaded before the applicant table is cleared. Each command runs
                // synchronously on this worker thread.
                initStaticData();
                clearApplicantJobTable();
            }
        });
    }

    private void initStaticData() {
        // 1 - get all disciplines / functions

        BusHelper.submitCommandSync(this, new GetDisciplinesByFunctionCommand());

        BusHelper.submitCommandSync(this, new GetCompensationsCommand());

        // 2 - get all industries / sectors
        BusHelper.submitCommandSync(this, new GetIndustriesBySectorCommand());

        // 3 - get all education degrees
        BusHelper.submitCommandSync(this, new GetEducationDegreesCommand());

        // 4 - get all work experience
        BusHelper.submitCommandSync(this, new GetWorkExperiencesCommand());

        // The timestamp is written only after all commands have returned, so a crash midway leaves
        // the next launch retrying.
        SharedPreferencesUtils.updateStaticDataTime(this);
    }

    /**
    * Sets up Kochava tracking
    */
    private Feature createKochavaTracker() {
        HashMap<String, Object> datamap = new HashMap<String, Object>();
        datamap.put("kochava_app_id", "YOUR_KOCHAVA_APP_ID");
        return new Feature(this, datamap);        
    }

    /**
     * Clears the applicant jobs table
     */
    private void clearApplicantJobTable() {
        BusHelper.submitCommandSync(this, new ClearApplicantsCommand());
    }

    /**
     * Provides access to the profile via memory. If it's null, retrieve
     * the model object from the database via refreshJobseekerProfile.
     * 
     * @param appContext the android app context
     * @return the cached jobseeker profile
     */
    public static JobseekerProfile getJobseekerProfile(Context appContext) {
        // Only a null cache triggers a database read. A stale profile is returned until
        // refreshJobseekerProfile runs again.
        if (ZalnoRexApplication.cachedJobseekerProfile == null) {
            refreshJobseekerProfile(appContext);
        }
        Crashlytics.log(ZalnoRexApplication.cachedJobseekerProfile == null
                ? "ZalnoRexApplication getJobseekerProfile returns a NULL profile"
                : "ZalnoRexApplication getJobseekerProfile returns a profile");

        return ZalnoRexApplication.cachedJobseekerProfile;
    }

    /**
     * Reads the first stored JobseekerProfile from the database into the cache
     * 
     * @param appContext the android app context
     */
    public static void refreshJobseekerProfile(Context appContext) {

        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(appContext);
            Dao<JobseekerProfile, Integer> profileDao = dbHelper.getJobseekerProfileDao();
            // Takes the first row with no ordering. This assumes the table holds at most one
            // profile.
            ZalnoRexApplication.cachedJobseekerProfile = profileDao.queryForFirst(profileDao.queryBuilder().prepare());
        } catch (SQLException e) {

            // If the item is null
            if (cachedJobseekerProfile == null) {

                Crashlytics.log("No profile - user in bad state! Clear everything out!");

                // First, clear out the prefs
                SharedPreferencesUtils.clearUserInformation(appContext.getApplicationContext());

                // Next, clear out the DataBase
                DatabaseHelper.clearUserInformation(appContext.getApplicationContext());

                // Finally, kick them back to the login screen
                LaunchActivity.startMe(appContext.getApplicationContext());
            }
        }
    }

    /**
     * Determines if the user is new, based on if the shared preferences
     * are set for user being logged in and the existence of a profile
     * 
     * @param appContext the android app context
     * @return true if the user is new, false otherwise
     */
    public static boolean isUserNew(Context appContext) {
        // True only when the user is logged out and no profile row exists. This call can hit the
        // database through getJobseekerProfile.
        return (!SharedPreferencesUtils.isUserLoggedIn(appContext)
                && (getJobseekerProfile(appContext) == null));
    }

    @Override
    public PersistenceProvider getProvider() {
        return persistenceProvider;
    }

    @Override
    public BusLog getLog() {
        return null;
    }

    @Override
    public SuperbusEventListener getEventListener() {
        return new ConnectionChangeBusEventListener();
    }

    @Override
    public CommandPurgePolicy getCommandPurgePolicy() {
        return null;
    }

    @Override
    public ForegroundNotificationManager getForegroundNotificationManager() {
        return null;
    }

    private final class MyDatabaseFactory implements SQLiteDatabaseFactory {

        @Override
        public SQLiteDatabase getDatabase() {
            // Shares the DatabaseHelper singleton's writable database rather than opening a second
            // connection.
            return DatabaseHelper.getInstance(ZalnoRexApplication.this).getWritableDatabase();
        }
    }
}
