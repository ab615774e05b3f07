/*
 * Loads a single Job by id in the background, with a broadcast action unique to that id so it
 * lines up with BroadcastSender.makeUpdatedJobBroadcast for the same job.
 */
package com.zalnorex.android.loaders;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.Job;

import java.sql.SQLException;

public class JobLoader extends BaseAsyncLoader<Job> {
	private String jobId;

	public JobLoader(Context context, String jobId) {
		super(context);
		this.jobId = jobId;
	}

	@Override
	protected String getBroadcastString() {
		// For jobId "42" this yields "UPDATEDJOB42".
		return "UPDATEDJOB" + jobId;
	}

	@Override
	public Job loadInBackground() {
        Crashlytics.log("loadInBackground "+this.getClass().getName());
		try {
			// queryForId returns null when no job has that id, so the loader's result can be null.
			return DatabaseHelper.getInstance(getContext()).getJobDao()
					.queryForId(jobId);
		} catch (SQLException e) {
            Crashlytics.logException(e);
			// The message names the job id, but the SQLException is neither chained nor quoted.
			throw new RuntimeException("JobLoader had a problem retrieving job "
					+ jobId);
		}
	}
}
