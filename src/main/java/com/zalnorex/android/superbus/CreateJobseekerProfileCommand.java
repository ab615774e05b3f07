/*
 * Queued command that inserts one JobseekerProfile row inside a database transaction. Any SQL
 * failure is logged and turned into a PermanentException. Because same() answers false in every
 * case, no other command is ever reported as equal to it.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class CreateJobseekerProfileCommand extends SqliteCommand {
	/**
	 * Set by the one-argument constructor; the no-argument constructor leaves it null.
	 */
	private JobseekerProfile jobseekerProfile;

	public CreateJobseekerProfileCommand() {
	}

	public CreateJobseekerProfileCommand(JobseekerProfile jobseekerProfile) {
		this.jobseekerProfile = jobseekerProfile;
	}

	@Override
	public String logSummary() {
		return "CreateJobseekerProfileCommand";
	}

	@Override
	public boolean same(Command command) {
		// Always false, even for another instance of this class holding the same profile.
		return false;
	}

	@Override
	public void callCommand(final Context context) throws TransientException,PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
		try {
			TransactionManager.callInTransaction(DatabaseHelper.getInstance(context).getConnectionSource(),
		        	new Callable<Void>(){
		        		@Override
		        		public Void call() throws Exception {
		        			Dao<JobseekerProfile, Integer> jobseekerProfileDataDao =  DatabaseHelper.getInstance(context).getJobseekerProfileDao();
		        			// create inserts the row; an exception thrown here rolls the
		        			// transaction back and comes out of callInTransaction as an
		        			// SQLException.
		        			jobseekerProfileDataDao.create(jobseekerProfile);
		        			return null;
		        		}
		        	}
		     );
		} catch (SQLException e) {
            Crashlytics.logException(e);
			// Reported as permanent rather than transient, with the SQLException kept as the
			// cause.
			throw new PermanentException("Could create new jobseeker", e);
		}
	}
}
