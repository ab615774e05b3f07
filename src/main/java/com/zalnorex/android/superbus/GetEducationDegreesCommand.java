/*
 * Queued command that fetches education degrees through GetEducationDegreesRequest. On success it
 * sends GOTEDUCATIONDEGREES through BroadcastSender. Any two instances count as the same.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.GetEducationDegreesRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class GetEducationDegreesCommand extends SqliteCommand {

	@Override
	public String logSummary() {
		return "GetEducationDegreesCommand";
	}

	@Override
	public boolean same(Command command) {
		// Matches on class alone, since the command carries no parameters.
		return command instanceof GetEducationDegreesCommand;
	}

	@Override
	public void callCommand(Context context) throws TransientException,
			PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
		GetEducationDegreesRequest request = new GetEducationDegreesRequest(
				context);
		request.execute();
	}

	@Override
	public void onSuccess(Context context) {
	    // This is the only place among these commands that sends the education-degree action.
	    BroadcastSender.makeGotEducationDegreesBroadcast(context);
	}

}
