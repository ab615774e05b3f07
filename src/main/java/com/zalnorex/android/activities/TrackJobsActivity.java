/*
 * Job pipeline screen: a top-level drawer destination with the hamburger shown and
 * TrackJobsFragment as its content. startMe uses CLEAR_TOP, so when an instance is already in the
 * task, the activities above it are closed instead of a duplicate being stacked.
 */
package com.zalnorex.android.activities;

import android.content.Context;
import android.content.Intent;

import com.zalnorex.android.R;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.TrackJobsFragment;

public class TrackJobsActivity extends BaseNavigationDrawerActivity
{
    @Override
    protected boolean isHamburgerVisible() {
        return true;
    }

    @Override
    protected int getTitleResource() {
        return R.string.job_pipeline_label;
    }

    @Override
    protected BaseFragment getFragmentForActivity() {
        return new TrackJobsFragment();
    }

    public static void startMe(Context context) {
        Intent startIntent = new Intent(context, TrackJobsActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(startIntent);
    }
}
