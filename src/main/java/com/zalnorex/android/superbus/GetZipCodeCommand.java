/*
 * Queued command that looks up one zip code through GetZipCodeRequest, and commands with equal zip
 * codes count as the same. It does not override onSuccess, so it sends no broadcast.
 */
package com.zalnorex.android.superbus;

import android.content.Context;

import co.touchlab.android.superbus.Command;
import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.http.GetZipCodeRequest;

public class GetZipCodeCommand extends SqliteCommand {
	/**
	 * Set by the one-argument constructor; the no-argument constructor leaves it null.
	 */
	private String zipCode;

	public GetZipCodeCommand() {
	}

	public GetZipCodeCommand(String zipCode) {
		this.zipCode = zipCode;
	}

	@Override
	public String logSummary() {
		return "GetZipCodeCommand";
	}

	@Override
	public boolean same(Command command) {
		// Calls equals on the other command's zip code, so "12345" matches "12345" but not
		// "12346".
		return command instanceof GetZipCodeCommand && ((GetZipCodeCommand)command).getZipCode().equals(zipCode);
	}

	@Override
	public void callCommand(Context context) throws TransientException,
			PermanentException {
        Crashlytics.log("calledCommand "+this.getClass().getName());
		GetZipCodeRequest request = new GetZipCodeRequest(context, zipCode);
		request.execute();
	}

	public String getZipCode() {
		return zipCode;
	}

}
