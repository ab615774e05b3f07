/*
 * Heads the chain these activities form: zip code, then job title, then compensation, then
 * JobMatchActivity. Each screen GettingStartedFlowManager says should not be seen forwards to the
 * next one and finishes, so a user who needs no step falls straight through.
 */
package com.zalnorex.android.activities.gettingstarted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnorex.android.R;
import com.zalnorex.android.activities.BaseActivity;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.gettingstarted.GettingStartedZipCodeFragment;
import com.zalnorex.android.utils.GettingStartedFlowManager;

public class GettingStartedZipCodeActivity extends BaseActivity{

	@Override
	protected BaseFragment getFragmentForActivity() {
		return GettingStartedZipCodeFragment.newInstance();
	}
	
	public static void startMe(Context context){
		context.startActivity(new Intent(context, GettingStartedZipCodeActivity.class));
	}
	
	@Override
	protected boolean shouldHijackSetup() {
		return !GettingStartedFlowManager.shouldSeeZipcodeScreen(this);
	}
	
	@Override
	protected void runSetupHijack(Bundle savedInstanceState){
		setContentView(R.layout.activity_fragment);
		GettingStartedJobTitleActivity.startMe(this);
		// Finishing keeps the skipped zip-code screen off the back stack.
		finish();
	}
}
