/*
 * Loads, on a background thread, the applicants whose job_id column equals the given id, and names
 * the local broadcast action that marks applicant data as changed. A database failure is logged to
 * Crashlytics and rethrown as an unchecked exception instead of producing a result.
 */
package com.zalnorex.android.loaders;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.applicant.Applicant;

import java.sql.SQLException;
import java.util.List;

public class ApplicantsLoader extends BaseAsyncLoader<List<Applicant>> {
	/**
	 * Matched against the job_id column, stored exactly as passed to the constructor.
	 */
	private String jobLocationId;
	
	public ApplicantsLoader(Context context, String jobLocationId) {
		super(context);
		this.jobLocationId = jobLocationId;
	}
	
	
	@Override
	protected String getBroadcastString() {
		// Same action string that BroadcastSender.makeNewApplicantsBroadcast sends, which
		// GetApplicantsCommand does on success.
		return "NEWAPPLICANTS";
	}


	@Override
	public List<Applicant> loadInBackground() {
        Crashlytics.log("loadInBackground "+this.getClass().getName());
		try {
			Dao<Applicant, String> applicantDao = DatabaseHelper.getInstance(getContext()).getApplicantDao();
			// Builds a WHERE job_id = ? query; when no row matches, the result is an empty list.
			return applicantDao.query(applicantDao.queryBuilder().where().eq("job_id", jobLocationId).prepare());
		} catch (SQLException e) {
            Crashlytics.logException(e);
			throw new RuntimeException("Problem loading the applicants for a job: "+e.getMessage()+" Caused by "+e.getCause());
		}
	}

}
