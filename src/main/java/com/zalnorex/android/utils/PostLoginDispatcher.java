/*
 * Chooses where the app goes after a successful login, based on the stored jobseeker profile. An
 * incomplete basic matching profile leads to the zip code getting-started screen. A complete
 * profile either returns RESULT_OK to an activity that started this one for a result, or opens the
 * job match screen.
 */
package com.zalnorex.android.utils;

import android.app.Activity;
import android.content.Context;

import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.activities.gettingstarted.GettingStartedZipCodeActivity;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;

public class PostLoginDispatcher {
    public static void dispatch(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The cast throws ClassCastException unless the caller passed an Activity.
        Activity activity = (Activity) context;

        JobseekerProfile jobseekerProfile = ZalnoRexApplication
                .getJobseekerProfile(applicationContext);

        if (jobseekerProfile.hasCompletedBasicMatchingProfile()) {
            if (activity.getCallingActivity() != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();

            } else {
                JobMatchActivity.startMe(context);
            }
        } else {
            GettingStartedZipCodeActivity.startMe(context);
        }
    }
}
