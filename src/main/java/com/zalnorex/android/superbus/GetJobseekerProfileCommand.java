package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.GetJobseekerProfileRequest;

/**
 * Fetches the jobseeker profile; any two instances count as the same command.
 */
public class GetJobseekerProfileCommand extends SqliteCommand {

	@Override
	public String logSummary() {
		// Fixed text, as the command carries no parameters to log.
		return "GetJobseekerProfileCommand";
	}

	@Override
	public boolean same(Command command) {
		// True for every instance, as the command has no parameters to tell two fetches apart.
		return command instanceof GetJobseekerProfileCommand;
	}

	@Override
	public void callCommand(Context context) throws TransientException,
			PermanentException {
        // Breadcrumb for crash reports naming the command that ran.
        Crashlytics.log("calledCommand "+this.getClass().getName());
		// No onSuccess broadcast is sent: the request itself refreshes the cached profile after
		// committing it, and no loader listens for profile changes.
		GetJobseekerProfileRequest request = new GetJobseekerProfileRequest(
				context);
		request.execute();
	}

}
