/*
 * Queued command that fetches applicants for one job through GetApplicantsRequest. On success it
 * sends the NEWAPPLICANTS broadcast, the action ApplicantsLoader returns. Commands for equal job
 * ids count as the same, and different ids stay distinct.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.GetApplicantsRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class GetApplicantsCommand extends SqliteCommand {
	/**
	 * Set by the one-argument constructor; the no-argument constructor leaves it null.
	 */
	private String jobLocationId;

	public GetApplicantsCommand() {
	}

	public GetApplicantsCommand(String jobLocationId) {
		this.jobLocationId = jobLocationId;
	}

	@Override
	public String logSummary() {
		return "GetApplicantsCommand";
	}

	@Override
	public boolean same(Command command) {
		// Two commands for id "7" match, while commands for "7" and "8" do not.
		return command instanceof GetApplicantsCommand && (jobLocationId.equals(((GetApplicantsCommand)command).getJobLocationId()));
	}

    @Override
    public void callCommand(Context context) throws TransientException,
            PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
        GetApplicantsRequest request = new GetApplicantsRequest(context, jobLocationId);
        request.execute();
    }

	@Override
	public void onSuccess(Context context) {
	    // Sends the action that ApplicantsLoader returns from getBroadcastString.
	    BroadcastSender.makeNewApplicantsBroadcast(context);
	}

	public String getJobLocationId() {
		return jobLocationId;
	}

}
