/*
 * Posts one liked job id to the server through PostLikedJobRequest. On success it broadcasts both
 * a job-match update and a liked-job update. The id is set only by the one-argument constructor.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.PostLikedJobRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class PostLikedJobCommand extends SqliteCommand {

    /**
     * Both same and the request depend on this id. The no-arg constructor leaves it null.
     */
    private String likedJobId;

    public PostLikedJobCommand() {
    }

    public PostLikedJobCommand(String likedJobId) {
        this.likedJobId = likedJobId;
    }

    @Override
    public String logSummary() {
        return "PostLikedJobCommand";
    }

    @Override
    public boolean same(Command command) {
        // Two commands match only when both are this type and carry equal ids. For example, ids
        // "42" and "42" match, while "42" and "43" are separate commands. This calls equals on
        // this instance's id, so that id must be non-null.
        if (command instanceof PostLikedJobCommand) {
            PostLikedJobCommand c = (PostLikedJobCommand) command;
            return likedJobId.equals(c.getLikedJobId());
        }
        return false;
    }

    @Override
    public void callCommand(Context context) throws TransientException, PermanentException {

        Crashlytics.log("calledCommand " + getClass().getName());

        PostLikedJobRequest postLikedJobRequest = new PostLikedJobRequest(context, likedJobId);
        postLikedJobRequest.execute();
    }

    @Override
    public void onSuccess(Context context) {
        // The job-match broadcast comes first, then the liked-job broadcast.
        BroadcastSender.makeNewJobMatchBroadcast(context);
        BroadcastSender.makeNewLikedJobBroadcast(context);
    }

    public String getLikedJobId() {
        return likedJobId;
    }
}
