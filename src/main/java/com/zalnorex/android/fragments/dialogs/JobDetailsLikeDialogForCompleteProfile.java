/*
 * Dialog for the complete-profile case of liking a job: it shows a fixed layout, takes no
 * arguments, keeps no state, and its one wired button closes it.
 */
package com.zalnorex.android.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;

public class JobDetailsLikeDialogForCompleteProfile extends DialogFragment {

    public static JobDetailsLikeDialogForCompleteProfile newInstance() {
        JobDetailsLikeDialogForCompleteProfile f = new JobDetailsLikeDialogForCompleteProfile();
        return f;
    }

    /**
     * Public no-argument constructor the framework uses to re-create the dialog.
     */
    public JobDetailsLikeDialogForCompleteProfile() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Crashlytics.log("onCreateView " + getClass().getName());
        // attachToRoot is false because the DialogFragment places the returned view in its own
        // window.
        View modal = inflater.inflate(R.layout.modal_job_details_like_for_complete_profile, container, false);
        return modal;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Crashlytics.log("onActivityCreated " + getClass().getName());
        
        // Wired here rather than in onCreateView, because getView() returns the inflated layout
        // only after onCreateView has returned it.
        getView().findViewById(R.id.modal_job_details_like_complete_profile_proceed_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JobDetailsLikeDialogForCompleteProfile.this.dismiss();
			}
		});
    }
}
