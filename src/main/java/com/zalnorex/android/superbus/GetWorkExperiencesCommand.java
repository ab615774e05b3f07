/*
 * Queued command that runs GetWorkExperiencesRequest, and any two instances count as the same. It
 * does not override onSuccess, so it calls none of the BroadcastSender helpers.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.GetWorkExperiencesRequest;

public class GetWorkExperiencesCommand extends SqliteCommand {

	@Override
	public String logSummary() {
		return "GetWorkExperiencesCommand";
	}

	@Override
	public boolean same(Command command) {
		// Matches on class alone, since the command carries no parameters.
		return command instanceof GetWorkExperiencesCommand;
	}

	@Override
	public void callCommand(Context context) throws TransientException,
			PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
		GetWorkExperiencesRequest request = new GetWorkExperiencesRequest(
				context);
		request.execute();	
	}

}
