/*
 * Queued command that prunes locally cached applicant data in one database transaction. It first
 * deletes jobs that appear in applicant_job and were last modified seven or more days ago. It then
 * drops job_discipline rows whose job no longer exists, and finally empties applicant_job. same()
 * treats any two instances as equal.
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
import com.zalnorex.android.database.job.ApplicantJob;
import com.zalnorex.android.database.job.Job;
import com.zalnorex.android.database.job.JobDiscipline;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class ClearApplicantsCommand extends SqliteCommand {

	@Override
	public String logSummary() {
		return "ClearApplicantsCommand";
	}

	@Override
	public boolean same(Command command) {
		return command instanceof ClearApplicantsCommand;
	}

    @Override
    public void callCommand(final Context context) throws TransientException, PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        try{
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(),
                    new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            Dao<Job,String> jobDao = databaseHelper.getJobDao();
                            Dao<ApplicantJob,String> applicantJobDao = databaseHelper.getApplicantJobDao();
                            Dao<JobDiscipline,Integer> jobDisciplineDao = databaseHelper.getJobDisciplineDao();

                            // Must run before applicant_job is emptied, because the subquery reads
                            // that table to pick jobs. strftime('%s',…) yields seconds, so it is
                            // multiplied by 1000 to compare against last_modified in milliseconds.
                            jobDao.executeRawNoArgs("delete from job where id in(select job_id from applicant_job) and last_modified <= strftime('%s','now','-7 day') * 1000");
                            // Runs after the job delete so that disciplines of the jobs just
                            // removed are caught as orphans.
                            jobDisciplineDao.executeRawNoArgs("delete from job_discipline where job_id not in(select id from job)");

                            // A delete builder with no where clause removes every applicant_job
                            // row.
                            applicantJobDao.delete(applicantJobDao.deleteBuilder().prepare());

                            return null;
                        }
                    });
        } catch(SQLException sqlException){
            // The error is only logged; the transaction is rolled back and callCommand returns
            // without throwing a TransientException or a PermanentException.
            Crashlytics.logException(sqlException);
        }


    }

}
