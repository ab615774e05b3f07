/*
 * Sends a single removed job id to the server with PostRemovedJobRequest. On success it broadcasts
 * only a job-match update. The id comes from the one-argument constructor; the no-arg form leaves
 * it null.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.PostRemovedJobRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class PostRemovedJobCommand extends SqliteCommand {

    /**
     * Identifies the job for both the request and duplicate matching in same.
     */
    private String removedJobId;

    public PostRemovedJobCommand() {
    }

    public PostRemovedJobCommand(String removedJobId) {
        this.removedJobId = removedJobId;
    }

    @Override
    public String logSummary() {
        return "PostRemovedJobCommand";
    }

    @Override
    public boolean same(Command command) {
        // Matching requires the same class and equal ids. For example, removing "7" twice matches,
        // but "7" and "8" do not. equals is called on this command's id, so it needs to be
        // non-null.
        if(command instanceof  PostRemovedJobCommand){
            PostRemovedJobCommand c = (PostRemovedJobCommand) command;
            return removedJobId.equals(c.getRemovedJobId());
        }
        return false;
    }

    @Override
    public void callCommand(Context context) throws TransientException, PermanentException {

        Crashlytics.log("calledCommand " + getClass().getName());

        PostRemovedJobRequest postRemovedJobRequest = new PostRemovedJobRequest(context,removedJobId);
        postRemovedJobRequest.execute();
    }

    @Override
    public void onSuccess(Context context) {
        // No removed-job broadcast exists here, unlike the liked and saved commands; only the
        // match list is told to refresh.
        BroadcastSender.makeNewJobMatchBroadcast(context);
    }

    public String getRemovedJobId() {
        return removedJobId;
    }

}
