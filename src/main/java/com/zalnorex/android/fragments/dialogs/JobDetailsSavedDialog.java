/*
 * Confirmation dialog for a saved job that shows a fixed layout with no arguments or state; its
 * proceed button closes it.
 */
package com.zalnorex.android.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;

public class JobDetailsSavedDialog extends DialogFragment {

    public static JobDetailsSavedDialog newInstance() {
        JobDetailsSavedDialog f = new JobDetailsSavedDialog();
        return f;
    }

    /**
     * Public no-argument constructor the framework uses to re-create the dialog.
     */
    public JobDetailsSavedDialog() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Crashlytics.log("onCreateView " + getClass().getName());
        // attachToRoot is false because the DialogFragment adds the view to its own window.
        View modal = inflater.inflate(R.layout.modal_job_details_saved, container, false);
        return modal;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Crashlytics.log("onActivityCreated " + getClass().getName());

		// Set up here because getView() is only available once onCreateView has returned the
		// layout.
		getView().findViewById(R.id.modal_job_details_saved_proceed_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JobDetailsSavedDialog.this.dismiss();
			}
		});
    }
}
