/*
 * Queued command that asks DeleteSavedJobRequest to remove one saved job by id and, once the
 * command succeeds, sends the saved-jobs broadcast. Two instances count as the same when they
 * carry equal job ids.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.DeleteSavedJobRequest;
import com.zalnorex.android.loaders.BroadcastSender;

public class DeleteSavedJobCommand extends SqliteCommand {
	/**
	 * Set by the one-argument constructor; the no-argument constructor leaves it null.
	 */
	private String unsavedJobId;

	public DeleteSavedJobCommand() {
	}

	public DeleteSavedJobCommand(String unsavedJobId) {
		super();
		this.unsavedJobId = unsavedJobId;
	}

	@Override
	public String logSummary() {
		return "DeleteSavedJobCommand";
	}

	@Override
	public boolean same(Command command) {
		// Another command class, or a different id, gives false; "5" and "5" match, "5" and "6" do
		// not.
		return command instanceof DeleteSavedJobCommand
				&& unsavedJobId.equals(((DeleteSavedJobCommand) command)
				.getUnsavedJobId());
	}

	@Override
	public void callCommand(Context context) throws TransientException, PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
		(new DeleteSavedJobRequest(context, unsavedJobId)).execute();
	}

	public String getUnsavedJobId() {
		return unsavedJobId;
	}

    @Override
    public void onSuccess(Context context) {
        // Sends NEWSAVEDJOBS, the same action GetSavedJobsCommand sends, so listeners for saved
        // jobs hear of the removal.
        BroadcastSender.makeNewSavedJobBroadcast(context);

    }
}
