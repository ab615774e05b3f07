/*
 * Queued command that fetches applied jobs through GetAppliedJobsRequest, and any two instances
 * count as the same. On success it sends two broadcasts instead of one.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.GetAppliedJobsRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class GetAppliedJobsCommand extends SqliteCommand {

	@Override
	public String logSummary() {
		return "GetAppliedJobsCommand";
	}

	@Override
	public boolean same(Command command) {
		return command instanceof GetAppliedJobsCommand;
	}

	@Override
	public void callCommand(Context context) throws TransientException,
			PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
		GetAppliedJobsRequest request = new GetAppliedJobsRequest(
				context);
		request.execute();
	}

	@Override
	public void onSuccess(Context context) {
	    // Both the job-match action and the applied-job action are sent, so listeners for either
	    // list are told of the new data.
	    BroadcastSender.makeNewJobMatchBroadcast(context);
	    BroadcastSender.makeNewAppliedJobBroadcast(context);
	}

}
