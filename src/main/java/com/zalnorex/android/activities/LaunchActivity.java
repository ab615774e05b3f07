/*
 * Entry screen that routes returning users straight on and shows LaunchFragment otherwise. A user
 * who is not new makes shouldHijackSetup true, and runSetupHijack then refreshes a logged-in
 * user's profile in the background and opens job matches. In other cases LaunchFragment is shown,
 * with an unauthorized message when the SHOW_UNAUTHORIZED_MESSAGE extra is true. From there
 * gotoNewUserFlow hands off to the getting-started zip code step.
 */
package com.zalnorex.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.touchlab.android.superbus.BusHelper;

import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.activities.gettingstarted.GettingStartedZipCodeActivity;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.fragments.BaseFragment;
import com.zalnorex.android.fragments.LaunchFragment;
import com.zalnorex.android.superbus.GetJobseekerProfileCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.SharedPreferencesUtils;

public class LaunchActivity extends BaseActivity
{
    @Override
    protected boolean shouldHijackSetup() {
        return (!ZalnoRexApplication.isUserNew( this ));
    }

    @Override
    protected void runSetupHijack(Bundle savedInstanceState) {
        // The profile refresh runs only for logged-in users, but JobMatchActivity is started
        // either way.
        if (SharedPreferencesUtils.isUserLoggedIn(this)) {
            DataProcessor.runProcess(new Runnable()
            {
                @Override
                public void run()
                {
                    BusHelper.submitCommandSync(getApplicationContext(), new GetJobseekerProfileCommand());
                }
            });

        }
        JobMatchActivity.startMe(this);
    }

    @Override
    protected BaseFragment getFragmentForActivity() {
        boolean showUnauthorizedMessage = false;
        Bundle extras = getIntent().getExtras();
        // Extras are null when the activity is started by an intent that is not built by startMe;
        // the message then defaults to off.
        if (extras != null)
        {
            showUnauthorizedMessage = extras.getBoolean("SHOW_UNAUTHORIZED_MESSAGE", false);
        }
        return LaunchFragment.newInstance(showUnauthorizedMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // Calls EventTracker.flush before the base class tears the activity down.
        EventTracker.flush();
        super.onDestroy();
    }

    public void gotoNewUserFlow()
    {
        GettingStartedZipCodeActivity.startMe(this);
    }

    public static void startMe(Context context) {
        Intent startIntent = new Intent(context, LaunchActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent.putExtra("SHOW_UNAUTHORIZED_MESSAGE", false);
        context.startActivity(startIntent);
    }

    /**
     * Same as startMe except the flag is true, so LaunchFragment shows the unauthorized message.
     * The clear-task flags remove every other activity from the task.
     */
    public static void startMeForUnauthorizedUser(Context context)
    {
        Intent startIntent = new Intent(context, LaunchActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent.putExtra("SHOW_UNAUTHORIZED_MESSAGE", true);
        context.startActivity(startIntent);
    }

}
