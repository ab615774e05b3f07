package com.zalnorex.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by ZalnoRexApplication for every activity. Nothing in the app reads state from it,
 * so each callback does nothing.
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * These callbacks run on the main thread at every activity transition, so work added to any of
     * them delays the UI.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
