/*
 * Base for the app's fragments. The subclass names a layout through getLayoutId, and onCreateView
 * inflates it without attaching it to the container. Each lifecycle callback overridden here
 * writes a Crashlytics breadcrumb with the concrete class name, then defers to the support
 * Fragment. Crash reports therefore show which lifecycle steps each fragment reached.
 */
package com.zalnorex.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

public abstract class BaseFragment extends Fragment {
  protected abstract int getLayoutId();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Crashlytics.log("onCreateView for BaseFragment " + this.getClass().getName());
    // attachToRoot must stay false: the fragment manager adds the returned view itself, and a view
    // that already has a parent cannot be added again.
    View rootView = inflater.inflate(getLayoutId(), container, false);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Crashlytics.log("onActivityCreated for BaseFragment " + this.getClass().getName());
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onAttach(Activity activity) {
    Crashlytics.log("onAttach for BaseFragment " + this.getClass().getName());
    super.onAttach(activity);
  }

  @Override
  public void onResume() {
    Crashlytics.log("onResume for BaseFragment " + this.getClass().getName());
    super.onResume();
  }

  @Override
  public void onPause() {
    Crashlytics.log("onPause for BaseFragment " + this.getClass().getName());
    super.onPause();
  }

  @Override
  public void onStop() {
    Crashlytics.log("onStop for BaseFragment " + this.getClass().getName());
    super.onStop();
  }

  @Override
  public void onDestroy() {
    Crashlytics.log("onDestroy for BaseFragment " + this.getClass().getName());
    super.onDestroy();
  }
}
