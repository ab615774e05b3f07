/*
 * The compensation step of the getting-started chain, following the job-title screen. It shows the
 * compensation fragment unless GettingStartedFlowManager says the screen should not be seen; in
 * that case runSetupHijack forwards straight to JobMatchActivity and finishes.
 */
package com.zalnorex.android.activities.gettingstarted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnorex.android.R;
import com.zalnorex.android.activities.BaseActivity;
import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.gettingstarted.GettingStartedCompensationFragment;
import com.zalnorex.android.utils.GettingStartedFlowManager;

public class GettingStartedCompensationActivity extends BaseActivity{

	@Override
	protected BaseFragment getFragmentForActivity() {
		return GettingStartedCompensationFragment.newInstance();
	}
	
	public static void startMe(Context context){
		context.startActivity(new Intent(context, GettingStartedCompensationActivity.class));
	}
	
	@Override
	protected boolean shouldHijackSetup() {
		// True means this screen is skipped, so the check is the negation of the flow manager's
		// answer.
		return !GettingStartedFlowManager.shouldSeeCompensationScreen(this);
	}
	
	@Override
	protected void runSetupHijack(Bundle savedInstanceState){
		setContentView(R.layout.activity_fragment);
		JobMatchActivity.startMe(this);
		// finish() takes the skipped screen off the back stack, so Back from JobMatchActivity does
		// not return to it.
		finish();
	}
}
