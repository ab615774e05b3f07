/*
 * Top-level job matches screen with the drawer hamburger shown. startMe clears the existing task
 * and starts a new one, so this screen becomes the only activity in it. Other screens use it as
 * their back or landing target.
 */
package com.zalnorex.android.activities;

import android.content.Context;
import android.content.Intent;

import com.zalnorex.android.R;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.JobMatchesFragment;

public class JobMatchActivity extends BaseNavigationDrawerActivity
{

    @Override
    protected boolean isHamburgerVisible() {
        return true;
    }

    @Override
    protected int getTitleResource() {
        return R.string.job_matches_label;
    }

    @Override
    protected BaseFragment getFragmentForActivity() {
        return new JobMatchesFragment();
    }

    public static void startMe(Context context) {
        Intent startIntent = new Intent(context, JobMatchActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(startIntent);
    }

}
