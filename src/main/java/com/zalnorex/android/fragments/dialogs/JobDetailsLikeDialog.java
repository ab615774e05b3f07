/*
 * Dialog shown on a job details screen that offers three ways forward for the job whose id was
 * passed to newInstance. Not now saves the job and hands over to the host's saved dialog, sign in
 * starts the login screen, and create profile starts the like flow. Every button casts
 * getActivity() to JobDetailsActivity, so the host must be one. The two account buttons store the
 * job id on the host before leaving, so the host has it when their results come back.
 */
package com.zalnorex.android.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.activities.JobDetailsActivity;
import com.zalnorex.android.activities.LikeFlowActivity;
import com.zalnorex.android.activities.LoginActivity;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.JobActionUtils;
import com.zalnorex.android.utils.SharedPreferencesUtils;

public class JobDetailsLikeDialog extends DialogFragment {

    /**
     * The id goes into the arguments Bundle rather than a field, so it survives re-creation of the
     * fragment; onActivityCreated reads it back under the same key.
     */
    public static JobDetailsLikeDialog newInstance(String jobLocationId) {
        JobDetailsLikeDialog f = new JobDetailsLikeDialog();
        Bundle args = new Bundle();
        args.putString("JOB_LOCATION_ID", jobLocationId);
        f.setArguments(args);
        return f;
    }

    /**
     * Public no-argument constructor the framework needs to re-create the dialog. A dialog built
     * this way has no arguments, so callers must use newInstance.
     */
    public JobDetailsLikeDialog() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View modal = inflater.inflate(R.layout.modal_job_details_like, container, false);

        // If the user is logged in, hide the sign in section of the modal
        if (SharedPreferencesUtils.isUserLoggedIn(getActivity()))
        	modal.findViewById(R.id.signinSection).setVisibility(View.GONE);

        Crashlytics.log("onCreateView " + getClass().getName());

        return modal;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() holds this key only when the dialog was built through newInstance.
        final String jobId = getArguments().getString("JOB_LOCATION_ID");

        Crashlytics.log("onActivityCreated " + getClass().getName());
        
        getView().findViewById(R.id.modal_job_details_like_not_now_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Crashlytics.log("Clicked Not Now for Like Dialog");
		    	EventTracker.track("LikePopupCancelled", getActivity());
		    	
		    	// Saving Job.
		        DataProcessor.runProcess(JobActionUtils.makeSaveJobRunnable(getActivity(), jobId));
		        
		        // The save is handed to DataProcessor and the dialog is dismissed without waiting
		        // for it; the host then shows its saved dialog.
		        JobDetailsLikeDialog.this.dismiss();
				((JobDetailsActivity)getActivity()).launchSavedDialog();
			}
		});
        
        getView().findViewById(R.id.modal_job_details_like_sign_in_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((JobDetailsActivity)getActivity()).setCurrentJobId(jobId);
				Crashlytics.log("Clicked Sign In for Like Dialog");
            	// Started from the host activity (startMeForResult uses the fragment's activity), so
            	// LOGIN_REQUEST comes back to JobDetailsActivity directly, even though this dialog is
            	// dismissed right away.
            	LoginActivity.startMeForResult(JobDetailsLikeDialog.this, JobDetailsActivity.LOGIN_REQUEST);
				JobDetailsLikeDialog.this.dismiss();
			}
		});
        
        getView().findViewById(R.id.modal_job_details_like_create_profile_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((JobDetailsActivity)getActivity()).setCurrentJobId(jobId);
				Crashlytics.log("Clicked Create Profile for Like Dialog");
        		// Passes the host activity rather than this fragment, and the dialog is dismissed
        		// straight after, so the REGISTER_REQUEST result has to be handled by
        		// JobDetailsActivity.
        		LikeFlowActivity.startMeForResult(JobDetailsLikeDialog.this.getActivity(), JobDetailsActivity.REGISTER_REQUEST);
				JobDetailsLikeDialog.this.dismiss();
			}
		});
    }
}
