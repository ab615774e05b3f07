/*
 * Generic loader that returns every row from a caller-supplied DAO for a JobType subclass. The
 * broadcast action is also supplied by the caller, so one class serves several job lists, and
 * TrackedJobListLoader reuses the DAO field to change only the query.
 */
package com.zalnorex.android.loaders;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.database.job.JobType;

import java.sql.SQLException;
import java.util.List;

/**
 * Loads all rows of the given JobType table.
 */
public class JobListLoader<T extends JobType> extends BaseAsyncLoader<List<T>> {
	/**
	 * Returned unchanged by getBroadcastString.
	 */
	private String broadcastString;
	/**
	 * Protected so subclasses can build their own queries against the same table.
	 */
	protected Dao<T,String> jobTypeDao;

	public JobListLoader(Context context, String broadcastString,
			Dao<T, String> jobTypeDao) {
		super(context);
		this.broadcastString = broadcastString;
		this.jobTypeDao = jobTypeDao;
	}

	@Override
	protected String getBroadcastString() {
		return broadcastString;
	}

	@Override
	public List<T> loadInBackground() {
        Crashlytics.log("loadInBackground "+this.getClass().getName());
		try {
			return jobTypeDao.queryForAll();
		} catch (SQLException sqlException) {
            Crashlytics.logException(sqlException);
			// Only the message and cause text are copied into the new exception; the SQLException
			// itself is not chained.
			throw new RuntimeException(
					"There was an SQLException while getting loader data *"
							+ sqlException.getMessage() + "* Caused by: "
							+ sqlException.getCause());
		}
	}
}
