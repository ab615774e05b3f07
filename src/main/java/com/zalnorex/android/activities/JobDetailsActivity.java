/*
 * Shows one job location's details and runs the like flow around it. startMe stores the job
 * location id as an extra, and getFragmentForActivity reads it back for the container fragment.
 * likeThisJob submits the like and then either shows the complete-profile dialog or defers a
 * celebration dialog to onResume through celebrateOnResume. After a successful login or
 * registration result, onActivityResult refreshes the profile and likes the job stored by
 * setCurrentJobId.
 */
package com.zalnorex.android.activities;

import android.content.Context;
import android.content.Intent;

import co.touchlab.android.superbus.BusHelper;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.JobDetailsContainerFragment;
import com.zalnorex.android.fragments.dialogs.JobDetailsLikeDialog;
import com.zalnorex.android.fragments.dialogs.JobDetailsLikeDialogForCompleteProfile;
import com.zalnorex.android.fragments.dialogs.JobDetailsSavedDialog;
import com.zalnorex.android.fragments.dialogs.WootGuyDialog;
import com.zalnorex.android.superbus.GetJobseekerProfileCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.JobActionUtils;

public class JobDetailsActivity extends BaseNavigationDrawerActivity
{
    /**
     * Request codes checked in onActivityResult; with RESULT_OK, either one triggers the profile
     * refresh and the pending like.
     */
    public static int LOGIN_REQUEST = 0;

    public static int REGISTER_REQUEST = 1;

    private String currentJobId;

    @Override
    protected boolean isHamburgerVisible() {
        return false;
    }

    @Override
    protected int getTitleResource() {
        return R.string.job_details_label;
    }

    @Override
    protected BaseFragment getFragmentForActivity() {
        // Requires the JOB_LOCATION_ID extra that startMe sets; an intent without extras makes
        // getExtras() null and throws here.
        return JobDetailsContainerFragment.newInstance(getIntent().getExtras().getString("JOB_LOCATION_ID"));

    }

    public static void startMe(Context context, String jobLocationId) {
        Intent startIntent = new Intent(context, JobDetailsActivity.class);
        startIntent.putExtra("JOB_LOCATION_ID", jobLocationId);
        context.startActivity(startIntent);
    }

    public void launchLikeDialog(String jobId)
    {
        Crashlytics.log("launchLikeDialog");
        EventTracker.track("LikePopupViewed", this);
        showDialogFragment(JobDetailsLikeDialog.newInstance(jobId));
    }

    public void launchSavedDialog()
    {
        Crashlytics.log("launchSaveDialog");
        showDialogFragment(JobDetailsSavedDialog.newInstance());
    }

    public void launchLikeDialogForCompleteProfile()
    {
        Crashlytics.log("launchLikeDialogForCompleteProfile");
        showDialogFragment(JobDetailsLikeDialogForCompleteProfile.newInstance());
    }

    private void launchWootGuyDialog()
    {
        Crashlytics.log("launchWootGuyDialog");
        showDialogFragment(WootGuyDialog.newInstance());
    }

    public void likeThisJob(boolean startedAnon, String likedJobId)
    {
        DataProcessor.runProcess(JobActionUtils.makeLikeJobRunnable(this, likedJobId));

        // The only call shown with true comes from onActivityResult after login or registration.
        // In that case the dialog waits for onResume rather than opening right away.
        if (startedAnon) {
            celebrateOnResume = true;
        } else {
            launchLikeDialogForCompleteProfile();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK) {
            if (requestCode == LOGIN_REQUEST || requestCode == REGISTER_REQUEST) {
                DataProcessor.runProcess(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BusHelper.submitCommandSync(JobDetailsActivity.this, new GetJobseekerProfileCommand());
                    }
                });
                // The like is repeated only if setCurrentJobId stored an id before the login or
                // registration screen was opened.
                if (currentJobId != null) {
                    likeThisJob(true, currentJobId);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Set by likeThisJob and consumed in onResume. It is cleared before the dialog opens, so one
     * like produces one celebration.
     */
    private boolean celebrateOnResume = false;
    @Override
    protected void onResume()
    {
        super.onResume();
        if (celebrateOnResume) {
            celebrateOnResume = false;
            launchWootGuyDialog();
        }
    }

    public void setCurrentJobId(String currentJobId)
    {
        this.currentJobId = currentJobId;
    }
}
