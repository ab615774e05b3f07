/*
 * Routes a finished task's TaskResponse to onSuccess or onFailure on the UI thread according to
 * isSuccessful; the response must not be null.
 */
package com.zalnorex.android.fragments;

import android.os.AsyncTask;

public abstract class ResponseHandlingAsyncTask<T> extends AsyncTask<T, Void, TaskResponse> {
	@Override
	protected void onPostExecute(TaskResponse response) {
		if (response.isSuccessful()) {
			onSuccess(response);
		} else {
			onFailure(response);
		}
	}

	public abstract void onSuccess(TaskResponse response);
	public abstract void onFailure(TaskResponse response);
}
