/*
 * Variant of JobListLoader that returns the same caller-supplied table sorted by a caller-named
 * date column, newest first. It keeps the parent's DAO and broadcast action and replaces only the
 * query.
 */
package com.zalnorex.android.loaders;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalnorex.android.database.job.JobType;

import java.sql.SQLException;
import java.util.List;

/**
 * Loads all rows of the given JobType table, ordered by the action date
 * column, newest first.
 */
public class TrackedJobListLoader<T extends JobType> extends JobListLoader<T> {
	/**
	 * Column name handed to orderBy; a name not in the DAO's table makes the query fail with an
	 * SQLException.
	 */
	private String actionDateColumn;
	
	public TrackedJobListLoader(Context context, String broadcastString, Dao<T,String> jobTypeDao, String actionDateColumn) {
		super(context, broadcastString, jobTypeDao);
		this.actionDateColumn = actionDateColumn;
	}

	@Override
	public List<T> loadInBackground() {
        Crashlytics.log("loadInBackground "+this.getClass().getName());
		try {
			QueryBuilder<T, String> queryBuilder = jobTypeDao.queryBuilder();
			// false selects descending order, so rows dated 3, 1 and 2 come back as 3, 2, 1.
			queryBuilder.orderBy(actionDateColumn, false);
			PreparedQuery<T> preparedQuery = queryBuilder.prepare();

			return jobTypeDao.query(preparedQuery);
		} catch (SQLException sqlException) {
            Crashlytics.logException(sqlException);
			throw new RuntimeException("There was an SQLException while getting loader data *"+sqlException.getMessage()+"* Caused by: "+sqlException.getCause());
		}
	}
	
}
