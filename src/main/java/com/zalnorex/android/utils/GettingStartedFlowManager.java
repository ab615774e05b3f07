/*
 * Decides which onboarding screens a user still needs. Logged-in users are judged by their stored
 * JobseekerProfile, and guests by values saved in shared preferences. Each method returns true
 * when the related value is missing.
 */
package com.zalnorex.android.utils;

import android.content.Context;

import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;

public class GettingStartedFlowManager {

    public static Boolean shouldSeeZipcodeScreen(Context context){

        Boolean shouldSeeZip;

        if(SharedPreferencesUtils.isUserLoggedIn(context)){
            JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
            // Relies on getJobseekerProfile returning a profile whenever the user is logged in.
            shouldSeeZip = !jobseekerProfile.hasTargetLocation();
        } else{
            // A guest sees the zip code screen until a current location has been saved.
            shouldSeeZip = SharedPreferencesUtils.getCurrentLocation(context) == null;
        }

        return shouldSeeZip;
    }

    public static Boolean shouldSeeJobTitleScreen(Context context){

        Boolean shouldSeeJobTitle;

        if(SharedPreferencesUtils.isUserLoggedIn(context)){
            JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
            shouldSeeJobTitle = !jobseekerProfile.hasTargetJobTitle();
        } else{
            // The parentheses only group the null check: true when no target job title is stored
            // for the guest.
            shouldSeeJobTitle = (SharedPreferencesUtils.getTargetJobTitle(context) == null);
        }

        return shouldSeeJobTitle;
    }

    public static Boolean shouldSeeCompensationScreen(Context context){

        Boolean shouldSeeCompensation;

        if(SharedPreferencesUtils.isUserLoggedIn(context)){
            JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(context);
            shouldSeeCompensation = !jobseekerProfile.hasTargetCompensation();
        } else{
            // No guest value is checked for compensation, so guests always get this screen.
            shouldSeeCompensation = true;
        }

        return shouldSeeCompensation;
    }
}
