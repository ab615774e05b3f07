/*
 * The job-title step, which sits between the zip-code and compensation screens. It shows the
 * job-title fragment, or, when GettingStartedFlowManager rules the screen out, forwards to
 * GettingStartedCompensationActivity, which may itself skip on to JobMatchActivity.
 */
package com.zalnorex.android.activities.gettingstarted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnorex.android.R;
import com.zalnorex.android.activities.BaseActivity;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.gettingstarted.GettingStartedJobTitleFragment;
import com.zalnorex.android.utils.GettingStartedFlowManager;

public class GettingStartedJobTitleActivity extends BaseActivity{

	@Override
	protected BaseFragment getFragmentForActivity() {
		return GettingStartedJobTitleFragment.newInstance();
	}
	
	public static void startMe(Context context){
		context.startActivity(new Intent(context, GettingStartedJobTitleActivity.class));
	}
	
	@Override
	protected boolean shouldHijackSetup() {
		return !GettingStartedFlowManager.shouldSeeJobTitleScreen(this);
	}
	
	@Override
	protected void runSetupHijack(Bundle savedInstanceState){
		setContentView(R.layout.activity_fragment);
		GettingStartedCompensationActivity.startMe(this);
		// Finishing drops the skipped screen, so Back never lands on it.
		finish();
	}

}
