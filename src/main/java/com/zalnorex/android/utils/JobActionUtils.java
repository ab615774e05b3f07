/*
 * Builds Runnables for four local job actions: save, remove, like and unsave. Each runnable
 * changes the local ORMLite tables inside one transaction, then sends broadcasts so screens
 * reload. Only for a logged-in user does it then submit the superbus command that syncs the change
 * with the server. The factory methods resolve the database helper when called, and the save and
 * remove factories also track an analytics event then. The blocking database work and the
 * synchronous command submission happen only when the returned runnable is run.
 */
package com.zalnorex.android.utils;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.misc.TransactionManager;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.LikedJob;
import com.zalnorex.android.database.job.RemovedJob;
import com.zalnorex.android.database.job.SavedJob;
import com.zalnorex.android.loaders.BroadcastSender;
import com.zalnorex.android.superbus.DeleteSavedJobCommand;
import com.zalnorex.android.superbus.PostLikedJobCommand;
import com.zalnorex.android.superbus.PostRemovedJobCommand;
import com.zalnorex.android.superbus.PostSavedJobCommand;
import com.zalnorex.android.tracking.EventTracker;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

public class JobActionUtils {

	public static Runnable makeSaveJobRunnable(
            Context context,
			final String jobId) {
		// The runnable keeps the application context, not the passed one, so it does not hold on
		// to an activity.
		final Context applicationContext = context.getApplicationContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(applicationContext);
        // Tracked when the runnable is created, so a runnable that is built but never run still
        // records a SavedJob event.
        EventTracker.track("SavedJob", applicationContext);
        return new Runnable() {
			@Override
			public void run() {
				try {
					// The insert and the deletes commit together. If any step throws,
					// callInTransaction rolls back and the failure arrives as the SQLException
					// caught below.
					TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Object>() {

						@Override
						public Object call() throws Exception {
                            SavedJob job = new SavedJob();
                            job.setId(jobId);
                            job.setJob(new Job(jobId));
                            // The saved date is taken when the runnable runs, not when it was
                            // built.
                            job.setDateSaved(new Date(System.currentTimeMillis()));
                            // createOrUpdate keyed by the job id makes a repeat save update the
                            // one row instead of adding another.
                            dbHelper.getSavedJobDao().createOrUpdate(job);
                            // A saved job is taken out of the match and applicant tables. Deleting
                            // an id that is not present affects no rows.
                            dbHelper.getJobMatchDao().deleteById(jobId);
                            dbHelper.getApplicantJobDao().deleteById(jobId);
                            return null;
						}
					});		
				} catch (SQLException e) {
					Crashlytics.logException(e);
					// Rethrown unchecked, so the broadcasts and the server command below are
					// skipped when the local change fails.
					throw new RuntimeException("Problem saving job",e);
				}
                // Broadcasts are sent after the commit, so receivers that reload read the new
                // table state.
                BroadcastSender.makeNewJobMatchBroadcast(applicationContext);
                BroadcastSender.makeNewSavedJobBroadcast(applicationContext);
				BroadcastSender.makeUpdatedJobBroadcast(applicationContext, jobId);

				// Guest changes stay local only, and no server command is queued for them.
				if(SharedPreferencesUtils.isUserLoggedIn(applicationContext)) {
                    BusHelper.submitCommandSync(applicationContext, new PostSavedJobCommand(jobId));
                }
			}
		};
	}
	
	public static Runnable makeRemoveJobRunnable(
            Context context,
			final String jobId) {
        final Context applicationContext = context.getApplicationContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(applicationContext);
        // Tracked at creation time, the same as the save action.
        EventTracker.track("RemovedJob", applicationContext);
        return new Runnable() {
			@Override
			public void run() {
				try {
					TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Object>() {
						@Override
						public Object call() throws Exception {
                            RemovedJob job = new RemovedJob();
                            job.setId(jobId);
                            job.setJob(new Job(jobId));
                            // The removed-job row is written first. The deletes that follow clear
                            // the job from the match, saved, liked and applied tables, so a
                            // removed job shows in none of those lists.
                            dbHelper.getRemovedJobDao().createOrUpdate(job);
                            dbHelper.getJobMatchDao().deleteById(jobId);
                            dbHelper.getSavedJobDao().deleteById(jobId);
                            dbHelper.getLikedJobDao().deleteById(jobId);
                            dbHelper.getAppliedJobDao().deleteById(jobId);
                            return null;
						}
					});		
				} catch (SQLException e) {
					Crashlytics.logException(e);
					throw new RuntimeException("Problem removing job",e);
				}
                // One broadcast is sent for each list the transaction may have changed.
                BroadcastSender.makeNewJobMatchBroadcast(applicationContext);
                BroadcastSender.makeNewSavedJobBroadcast(applicationContext);
                BroadcastSender.makeNewLikedJobBroadcast(applicationContext);
                BroadcastSender.makeNewAppliedJobBroadcast(applicationContext);

				if(SharedPreferencesUtils.isUserLoggedIn(applicationContext)) {
                    // Submitted only after the local transaction has succeeded. An exception above
                    // skips this line.
                    BusHelper.submitCommandSync(applicationContext, new PostRemovedJobCommand(jobId));
                }
			}
		};
	}

    /**
     * Unlike save and remove, the like action tracks no analytics event.
     */
    public static Runnable makeLikeJobRunnable(
            Context context,
            final String jobId) {
        final Context applicationContext = context.getApplicationContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(applicationContext);
        return new Runnable() {
            @Override
            public void run() {
                try {
                    TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Object>() {

                        @Override
                        public Object call() throws Exception {
                            LikedJob job = new LikedJob();
                            job.setId(jobId);
                            job.setJob(new Job(jobId));
                            // The like date is the time the runnable runs.
                            job.setDateLiked(new Date(System.currentTimeMillis()));
                            dbHelper.getLikedJobDao().createOrUpdate(job);
                            // A liked job leaves the match, saved and applicant tables. Liking a
                            // saved job therefore moves it out of the saved list.
                            dbHelper.getJobMatchDao().deleteById(jobId);
                            dbHelper.getSavedJobDao().deleteById(jobId);
                            dbHelper.getApplicantJobDao().deleteById(jobId);
                            return null;
                        }
                    });
                } catch (SQLException e) {
                    Crashlytics.logException(e);
                    throw new RuntimeException("Problem saving job",e);
                }
                // The saved-job broadcast is needed because the transaction may have deleted a
                // saved row.
                BroadcastSender.makeNewJobMatchBroadcast(applicationContext);
                BroadcastSender.makeNewLikedJobBroadcast(applicationContext);
                BroadcastSender.makeNewSavedJobBroadcast(applicationContext);
                BroadcastSender.makeUpdatedJobBroadcast(applicationContext, jobId);

                if(SharedPreferencesUtils.isUserLoggedIn(applicationContext)) {
                    BusHelper.submitCommandSync(applicationContext, new PostLikedJobCommand(jobId));
                }
            }
        };
    }
	
	/**
	 * Unsaving only deletes the SavedJob row. The job is not put back into matches, and no
	 * analytics event is tracked.
	 */
	public static Runnable makeUnsaveJobRunnable(
            Context context,
			final String jobId) {
        final Context applicationContext = context.getApplicationContext();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(applicationContext);
        return new Runnable() {
			@Override
			public void run() {
				try {
					TransactionManager.callInTransaction(dbHelper.getConnectionSource(),new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							// For an id that was never saved this deletes nothing, and the
							// broadcasts and server command still follow.
							dbHelper.getSavedJobDao().deleteById(jobId);
							return null;
						}
					});		
				} catch (SQLException e) {
					Crashlytics.logException(e);
					throw new RuntimeException("Problem unsaving job",e);
				}
                BroadcastSender.makeNewSavedJobBroadcast(applicationContext);
				BroadcastSender.makeUpdatedJobBroadcast(applicationContext, jobId);
                if (SharedPreferencesUtils.isUserLoggedIn(applicationContext)) {
                    // The server side is told through DeleteSavedJobCommand, and only for
                    // logged-in users.
                    BusHelper.submitCommandSync(applicationContext, new DeleteSavedJobCommand(jobId));
                }
			}
		};
	}
}
