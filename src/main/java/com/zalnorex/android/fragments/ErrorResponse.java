package com.zalnorex.android.fragments;

/**
 * Response for a failed task. It carries the server's error codes only when they were set;
 * otherwise getErrorCodes returns null.
 */
public class ErrorResponse implements TaskResponse {
	private String[] errorCodes;

	@Override
	public boolean isSuccessful() {
		return false;
	}

	@Override
	public boolean hasErrorCodes() {
		// An empty array still counts as having codes; only null means none were set.
		return errorCodes != null;
	}

	@Override
	public String[] getErrorCodes() {
		return errorCodes;
	}

	public void setErrorCodes(String[] errorCodes) {
		this.errorCodes = errorCodes;
	}
}
