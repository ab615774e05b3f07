/*
 * Checks whether any removed-job rows are stored locally and, only if one exists, runs the bulk
 * request that posts removed jobs to the server. The bus command calls nothing else and keeps no
 * state. A database error during the check is logged and turned into a PermanentException.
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
import com.zalnorex.android.database.job.RemovedJob;
import com.zalnorex.android.http.PostBulkRemovedJobsRequest;

import java.sql.SQLException;

public class PostBulkRemovedJobsCommand extends SqliteCommand {
    @Override
    public String logSummary() {
        return "PostBulkRemovedJobsCommand";
    }

    @Override
    public boolean same(Command command) {
        // Every instance matches every other instance, because the class has no fields that could
        // tell two copies apart.
        return (command instanceof PostBulkRemovedJobsCommand);
    }

    @Override
    public void callCommand(Context context) throws TransientException, PermanentException {
        // Writes a breadcrumb to the Crashlytics log, so a later crash report shows that this
        // command ran.
        Crashlytics.log("calledCommand " + getClass().getName());
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            QueryBuilder<RemovedJob, String> builder = databaseHelper.getRemovedJobDao().queryBuilder();
            // The query has no where clause, so queryForFirst below returns an arbitrary row or
            // null. It is used only to test whether the table is empty.
            PreparedQuery<RemovedJob> pq = builder.prepare();

            RemovedJob removedJob = databaseHelper.getRemovedJobDao().queryForFirst(pq);
            // With an empty table no request is built, and the command finishes normally.
            if (removedJob != null) {
                PostBulkRemovedJobsRequest postBulkRemovedJobsRequest = new PostBulkRemovedJobsRequest(context);
                postBulkRemovedJobsRequest.execute();
            }
        } catch (SQLException e) {
            Crashlytics.logException(e);
            // The checked SQLException becomes a PermanentException, which the bus signature
            // allows. The message carries both the exception's text and its cause.
            throw new PermanentException("Something went wrong retrieving removed jobs. " + e.getMessage() + " " + e.getCause());
        }
    }
}
