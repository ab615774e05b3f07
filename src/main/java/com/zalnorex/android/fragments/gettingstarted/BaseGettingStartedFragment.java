/*
 * Shared base for the getting started screens that sets up the host's action bar once the activity
 * exists and turns its home arrow into a back press.
 */
package com.zalnorex.android.fragments.gettingstarted;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.zalnorex.android.R;
import com.zalnorex.android.fragments.BaseFragment;

public abstract class BaseGettingStartedFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both subclasses call super.onActivityCreated first, so the action bar is set before they
        // wire their own views.
        setupActionBar();
    }

    private void setupActionBar() {
        // Title, up navigation and a transparent logo for the getting started screens
        ActionBar actionBar = getActivity().getActionBar();
        // getActionBar() returns the framework action bar; the host activity must have one, or
        // this call throws.
        actionBar.setTitle(getResources().getString(R.string.app_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        setHasOptionsMenu(true); //To intercept the arrow click
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        // With the options menu enabled, the home arrow arrives here. It runs the activity's back
        // handling instead of going to a parent screen, and true marks the item handled.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            returnVal = true;
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }
}
