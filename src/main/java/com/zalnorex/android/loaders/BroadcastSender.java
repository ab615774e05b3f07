/*
 * Static helpers that each send an app-local broadcast intent whose action is a fixed string.
 * Several of these strings are the ones the loaders return from getBroadcastString, and the
 * commands call the helpers from onSuccess. Only makeUpdatedJobBroadcast varies the action, by
 * appending a job id.
 */
package com.zalnorex.android.loaders;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastSender {
	public static void makeNewJobMatchBroadcast(Context context) {
		sendBroadcast(context, "NEWJOBMATCHES");
	}
	
	public static void makeNewSavedJobBroadcast(Context context) {
		sendBroadcast(context, "NEWSAVEDJOBS");
	}
	
	public static void makeNewLikedJobBroadcast(Context context) {
		sendBroadcast(context, "NEWLIKEDJOBS");
	}
	
	public static void makeNewAppliedJobBroadcast(Context context) {
		sendBroadcast(context, "NEWAPPLIEDJOBS");
	}
	
	public static void makeNewApplicantsBroadcast(Context context) {
		sendBroadcast(context, "NEWAPPLICANTS");
	}
	
	public static void makeUpdatedJobBroadcast(Context context, String jobId) {
		// The action is "UPDATEDJOB" followed by the id, so id "42" gives "UPDATEDJOB42", which is
		// what JobLoader returns for that same id.
		sendBroadcast(context, "UPDATEDJOB" + jobId);
	}
	
	public static void makeGotCompensationsBroadcast(Context context) {
		sendBroadcast(context, "GOTCOMPENSATIONS");
	}
	
	public static void makeGotEducationDegreesBroadcast(Context context) {
		sendBroadcast(context, "GOTEDUCATIONDEGREES");
	}
	
	public static void makeNewLocationBroadcast(Context context) {
		sendBroadcast(context, "NEWLOCATION");
	}
	
	private static void sendBroadcast(Context context, String broadcast) {
		// LocalBroadcastManager delivers within this process only; the intent carries just the
		// action and no extras.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(broadcast));
	}
}
