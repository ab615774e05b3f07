package com.zalnorex.android.loaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Caches its last result and reloads when the local broadcast named by getBroadcastString is sent
 * (see BroadcastSender). The receiver is registered on the first start and removed on reset.
 */
public abstract class BaseAsyncLoader<T> extends AsyncTaskLoader<T> {
	/**
	 * Last result, handed back at once on every start without a reload.
	 */
	private T data;
	private BroadcastReceiver contentChangedReceiver;

	public BaseAsyncLoader(Context context) {
		super(context);
	}

	/**
	 * The local broadcast action that announces new data for this loader.
	 */
	protected abstract String getBroadcastString();

	@Override
	public void deliverResult(T data) {
		// A reset loader keeps nothing and delivers nothing.
		if (isReset()) {
			return;
		}
		// Kept even while stopped, so the next start can deliver it.
		this.data = data;

		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (data != null) {
			deliverResult(data);
		}

		// Registered once and kept across stop and start, so a broadcast sent while stopped still
		// marks the content changed.
		if (contentChangedReceiver == null) {
			contentChangedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Loads at once when started, or marks the content changed for the next start.
					onContentChanged();
				}
			};
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(contentChangedReceiver,
					new IntentFilter(getBroadcastString()));
		}

		// Loads only if a broadcast arrived meanwhile or nothing is cached yet.
		if (takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		// Cleared so the next start loads afresh.
		data = null;

		if (contentChangedReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(contentChangedReceiver);
			contentChangedReceiver = null;
		}
	}
}
