/*
 * Result of a background request: a success flag plus optional server error codes.
 */
package com.zalnorex.android.fragments;

public interface TaskResponse {
	boolean isSuccessful();

	boolean hasErrorCodes();

	String[] getErrorCodes();
}
