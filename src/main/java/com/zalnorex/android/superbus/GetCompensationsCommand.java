/*
 * Queued command that fetches compensation data through GetCompensationsRequest. On success it
 * sends GOTCOMPENSATIONS, the action CompensationLoader returns. Any two instances count as the
 * same.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.GetCompensationsRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class GetCompensationsCommand extends SqliteCommand {

	@Override
	public String logSummary() {
		return "GetCompensationsCommand";
	}

	@Override
	public boolean same(Command command) {
		// Matches on class alone, since the command carries no parameters.
		return command instanceof GetCompensationsCommand;
	}

	@Override
    public void callCommand(Context context) throws TransientException,
            PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
        GetCompensationsRequest request = new GetCompensationsRequest(context);
        request.execute();
    }

	@Override
	public void onSuccess(Context context) {
	    BroadcastSender.makeGotCompensationsBroadcast(context);
	}
}
