/*
 * Runs the steps of liking a job for a caller waiting on a result. A logged-in user starts at the
 * job experience step and anyone else at sign-up. The fragments then move forward by calling
 * launchExperienceFragment or launchCareerHistoryFragment. Callers open it through
 * startMeForResult with their own request code.
 */
package com.zalnorex.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.LikeFlowJobExperienceFragment;
import com.zalnorex.android.fragments.SignupFragment;
import com.zalnorex.android.fragments.profile.EditCareerHistoryExperiencesFragment;
import com.zalnorex.android.utils.SharedPreferencesUtils;

public class LikeFlowActivity extends BaseActivity
{
    @Override
    protected BaseFragment getFragmentForActivity() {
        // Login state is read only when the first fragment is chosen, so signing in later does not
        // swap this fragment.
        return SharedPreferencesUtils.isUserLoggedIn(getApplicationContext()) ?
            LikeFlowJobExperienceFragment.newInstance() :
            SignupFragment.newInstance(true);
    }

    public static void startMeForResult(Activity activity, int requestCode) {
        Intent startIntent = new Intent(activity, LikeFlowActivity.class);
        activity.startActivityForResult(startIntent, requestCode);
    }

    public void launchExperienceFragment()
    {
        launchFragment(LikeFlowJobExperienceFragment.newInstance());
    }

    public void launchCareerHistoryFragment()
    {
        launchFragment(EditCareerHistoryExperiencesFragment.newInstance(true));
    }
}
