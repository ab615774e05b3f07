/*
 * Plain dialog that shows the modal_wootguy layout and closes when its close button is tapped; it
 * has no arguments or state.
 */
package com.zalnorex.android.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;

public class WootGuyDialog extends DialogFragment {

    public static WootGuyDialog newInstance() {
        WootGuyDialog f = new WootGuyDialog();
        return f;
    }

    /**
     * Public no-argument constructor the framework uses to re-create the dialog.
     */
    public WootGuyDialog() {}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Crashlytics.log("onCreateView " + getClass().getName());
        // attachToRoot is false because the DialogFragment places the view itself.
        View modal = inflater.inflate(R.layout.modal_wootguy, container, false);
        return modal;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Crashlytics.log("onActivityCreated " + getClass().getName());
        
        // getView() is non-null here because onCreateView has already returned the layout.
        getView().findViewById(R.id.act_wootguy_close_popup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WootGuyDialog.this.dismiss();
			}
		});
    }
}
