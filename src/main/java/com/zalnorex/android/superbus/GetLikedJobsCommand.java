/*
 * Queued command that fetches liked jobs through GetLikedJobsRequest and on success sends
 * NEWLIKEDJOBS. Any two instances count as the same.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.GetLikedJobsRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class GetLikedJobsCommand extends SqliteCommand {

	@Override
	public String logSummary() {
		return "GetLikedJobsCommand";
	}

	@Override
	public boolean same(Command command) {
		// Matches on class alone, since the command carries no parameters.
		return command instanceof GetLikedJobsCommand;
	}

	@Override
	public void callCommand(Context context) throws TransientException,
			PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
		GetLikedJobsRequest request = new GetLikedJobsRequest(
				context);
		request.execute();
	}

	@Override
	public void onSuccess(Context context) {
	    // Sends only the liked-jobs action, unlike GetAppliedJobsCommand, which sends two.
	    BroadcastSender.makeNewLikedJobBroadcast(context);
	}

}
