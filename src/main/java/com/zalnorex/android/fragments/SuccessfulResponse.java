/*
 * TaskResponse for a request that worked: it reports success and no error codes, and asking for
 * the codes throws.
 */
package com.zalnorex.android.fragments;

public class SuccessfulResponse implements TaskResponse {
	@Override
	public boolean isSuccessful() {
		return true;
	}

	@Override
	public boolean hasErrorCodes() {
		return false;
	}

	@Override
	public String[] getErrorCodes() {
		throw new MethodNotImplementedException();
	}

	class MethodNotImplementedException extends RuntimeException {
	}
}
