/*
 * Sends named analytics events to Mixpanel, adding an accountType property that marks the user as
 * a subscriber or a guest. The static mixpanel field is assigned on each track call with a
 * non-null context. flush only acts once some earlier track has set that field.
 */
package com.zalnorex.android.tracking;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.config.EnvironmentConfig;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {

    private static MixpanelAPI mixpanel;

    public static void flush(){

        // Before any successful track call the field is null, and flush does nothing.
        if(mixpanel != null){
            mixpanel.flush();
        }
    }

    public static void track(String event, Context context){
        // Delegates with null properties, which the full overload replaces with a fresh
        // JSONObject.
        track(event,null,context);
    }

    public static void track(String event, JSONObject properties, Context context){

        if (context == null){
            // With no context the event is only logged to Crashlytics and is never sent.
            Crashlytics.log("Context null when trying to track " + event);
        } else {
            mixpanel = MixpanelAPI.getInstance(context, EnvironmentConfig.getEnvironmentConfig().getMixpanelToken());
            if(properties == null){
                // A non-null properties object passed in is changed in place: the account keys are
                // added to the caller's object.
                properties = new JSONObject();
            }
            try {
                if(SharedPreferencesUtils.isUserLoggedIn(context)){
                    JobseekerProfile profile = ZalnoRexApplication.getJobseekerProfile(context);
                    // Logged-in users always get accountType "subscriber". The email and id are
                    // added only when a profile is found.
                    properties.put("accountType","subscriber");
                    if(profile != null){
                        properties.put("subscriberEmail",profile.getEmail());
                        properties.put("subscriberId",profile.getJobseekerId());
                    }
                } else {
                    properties.put("accountType","guest");
                }
            } catch(JSONException e){
            }
            // Also reached if a put threw JSONException, which is ignored. The event is then sent
            // with whatever keys were added before the failure.
            mixpanel.track(event, properties);
        }

    }

}
