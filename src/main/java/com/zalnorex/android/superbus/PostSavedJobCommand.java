/*
 * Posts one saved job id to the server through PostSavedJobRequest. On success it broadcasts a
 * job-match update and a saved-job update. The no-arg constructor leaves the id null; the
 * one-argument constructor supplies it.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.PostSavedJobRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class PostSavedJobCommand extends SqliteCommand {

    /**
     * Used by the request and by same to match queued commands.
     */
    private String savedJobId;

    public PostSavedJobCommand() {
    }

    public PostSavedJobCommand(String savedJobId) {
        this.savedJobId = savedJobId;
    }

    @Override
    public String logSummary() {
        return "PostSavedJobCommand";
    }

    @Override
    public boolean same(Command command) {
        // Instances match only when both are this type and their ids are equal. For example, "5"
        // matches "5" but not "6". Calling equals on this id needs it to be non-null.
        if (command instanceof PostSavedJobCommand) {
            PostSavedJobCommand c = (PostSavedJobCommand) command;
            return savedJobId.equals(c.getSavedJobId());
        }
        return false;
    }

    @Override
    public void callCommand(Context context) throws TransientException, PermanentException {

        Crashlytics.log("calledCommand " + getClass().getName());

        PostSavedJobRequest postSavedJobRequest = new PostSavedJobRequest(context, savedJobId);
        postSavedJobRequest.execute();
    }

    @Override
    public void onSuccess(Context context) {
        // Both lists are refreshed because saving changes the saved list and the job-match list.
        BroadcastSender.makeNewJobMatchBroadcast(context);
        BroadcastSender.makeNewSavedJobBroadcast(context);
    }

    public String getSavedJobId() {
        return savedJobId;
    }
}
