/*
 * Sends all locally saved jobs to the server in one bulk request, but only when the SavedJob table
 * holds at least one row. Any SQLException raised while checking the table is logged and rethrown
 * as a PermanentException.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.SavedJob;
import com.zalnorex.android.http.PostBulkSavedJobsRequest;

import java.sql.SQLException;

public class PostBulkSavedJobsCommand extends SqliteCommand {

    @Override
    public String logSummary() {
        return "PostBulkSavedJobsCommand";
    }

    @Override
    public boolean same(Command command) {
        // Any two instances are equal for the bus, since the command holds no fields.
        return (command instanceof PostBulkSavedJobsCommand);
    }

    @Override
    public void callCommand(Context context) throws TransientException, PermanentException {
        Crashlytics.log("calledCommand " + getClass().getName());
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            QueryBuilder<SavedJob, String> builder = databaseHelper.getSavedJobDao().queryBuilder();
            // The prepared query is unfiltered, so it matches every SavedJob row. Only whether a
            // first row exists matters here.
            PreparedQuery<SavedJob> pq = builder.prepare();

            SavedJob savedJob = databaseHelper.getSavedJobDao().queryForFirst(pq);
            // For example, with zero saved rows queryForFirst returns null, and no network call is
            // made.
            if (savedJob != null) {
                PostBulkSavedJobsRequest postBulkSavedJobsRequest = new PostBulkSavedJobsRequest(context);
                postBulkSavedJobsRequest.execute();
            }
        } catch (SQLException e) {
            Crashlytics.logException(e);
            // The database failure is reported with its message and cause, as a PermanentException
            // rather than a TransientException.
            throw new PermanentException("Something went wrong retrieving saved jobs. " + e.getMessage() + " " + e.getCause());
        }
    }
}
