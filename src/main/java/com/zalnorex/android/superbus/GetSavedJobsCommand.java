/*
 * Queued command that fetches saved jobs through GetSavedJobsRequest and on success sends
 * NEWSAVEDJOBS. Any two instances count as the same.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.GetSavedJobsRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class GetSavedJobsCommand extends SqliteCommand {

	@Override
	public String logSummary() {
		return "GetSavedJobsCommand";
	}

	@Override
	public boolean same(Command command) {
		// Matches on class alone, since the command carries no parameters.
		return command instanceof GetSavedJobsCommand;
	}

	@Override
	public void callCommand(Context context) throws TransientException,
			PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
		GetSavedJobsRequest request = new GetSavedJobsRequest(
				context);
		request.execute();
	}

	@Override
	public void onSuccess(Context context) {
	    // The same action DeleteSavedJobCommand sends after a removal.
	    BroadcastSender.makeNewSavedJobBroadcast(context);
	}

}
