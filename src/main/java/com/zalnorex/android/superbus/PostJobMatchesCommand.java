/*
 * Fetches job matches from the server and keeps the static JobMatchLoadingManager flag raised
 * while the request runs. On success, onSuccess tracks an analytics event, lowers the flag and
 * broadcasts a job-match update. If the request throws either checked exception, callCommand
 * lowers the flag, deletes all stored JobMatch rows, posts an error toast on the main thread and
 * broadcasts, then rethrows the same exception. Because the flag is shared, the success path and
 * both failure paths each clear it.
 */
package com.zalnorex.android.superbus;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.JobMatch;
import com.zalnorex.android.http.PostJobMatchesRequest;
import com.zalnorex.android.loaders.BroadcastSender;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.JobMatchLoadingManager;

import java.sql.SQLException;

public class PostJobMatchesCommand extends SqliteCommand {

    /**
     * Passed unchanged to PostJobMatchesRequest. The no-arg constructor sets it to true.
     */
    private Boolean deleteOldJobsAfterFetch;

    public PostJobMatchesCommand(){
        deleteOldJobsAfterFetch = true;
    }

    public PostJobMatchesCommand(Boolean deleteOld) {
        deleteOldJobsAfterFetch = deleteOld;
    }

    @Override
    public String logSummary() {
        return "PostJobMatchesCommand";
    }

    @Override
    public boolean same(Command command) {
        return (command instanceof PostJobMatchesCommand);
    }

    @Override
    public void callCommand(Context context) throws TransientException, PermanentException {

        Crashlytics.log("calledCommand " + getClass().getName());

        // Raised before the request starts, so anything reading areMatchesLoading sees true for
        // the whole fetch.
        JobMatchLoadingManager.setLoading();

        try{
            PostJobMatchesRequest postJobMatchesRequest = new PostJobMatchesRequest(context,deleteOldJobsAfterFetch);
            postJobMatchesRequest.execute();
        } catch(TransientException e){
            JobMatchLoadingManager.setFinishedLoading();
            deleteMatchesAndShowError(context);
            throw e;
        } catch (PermanentException e){
            JobMatchLoadingManager.setFinishedLoading();
            deleteMatchesAndShowError(context);
            throw e;
        }
    }

    private void deleteMatchesAndShowError(final Context context){
        try{
            // first delete matches
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            // An unfiltered delete builder prepares a delete of every JobMatch row, not just stale
            // ones.
            DeleteBuilder<JobMatch,String> deleteBuilder = databaseHelper.getJobMatchDao().deleteBuilder();
            PreparedDelete<JobMatch> pd = deleteBuilder.prepare();
            databaseHelper.getJobMatchDao().delete(pd);
        } catch (SQLException se){
            // ignored; the error is still shown to the user below
        }

        // Binding the Handler to the main looper lets the toast be shown from whatever thread runs
        // the command, because a Toast needs a Looper thread.
        Handler mainActivityHandler = new Handler(context.getMainLooper());
        Runnable showToastRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "There was a problem fetching matches from the server, please try again.", Toast.LENGTH_LONG).show();
            }
        };
        // Only queued here. The broadcast below runs before the toast actually appears, once the
        // main thread processes the post.
        mainActivityHandler.post(showToastRunnable);

        // now broadcast a load event so we update UI
        BroadcastSender.makeNewJobMatchBroadcast(context);
    }

    @Override
    public void onSuccess(Context context) {
        EventTracker.track("JobMatchesLoaded",context);
        JobMatchLoadingManager.setFinishedLoading();
        BroadcastSender.makeNewJobMatchBroadcast(context);
    }
}
