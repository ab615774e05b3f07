package com.zalnorex.android.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.zalnorex.android.R;
import com.zalnorex.android.activities.BaseActivity;

/**
 * Fragment with a Done/Discard action bar; subclasses decide what Done does.
 */
public abstract class DoneDiscardFragment extends BaseFragment {

  /**
   * Called when the 'Discard' button set up in {@link #onCreateOptionsMenu(android.view.Menu, MenuInflater)} is pressed.
   * 
   * A 'Discard' action tells the Activity to close.
   */
  protected void onDiscardPressed() {
    getActivity().finish();
  }

  /**
   * Called when the 'Done' button set up in {@link #onCreateOptionsMenu(android.view.Menu, MenuInflater)} is pressed.
   * 
   * A 'Done' action should be handled by the Fragment.
   */
  protected abstract void onDonePressed();

  /*
   * (non-Javadoc)
   * 
   * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The custom view must be installed at attach time so onCreateOptionsMenu can find its
    // buttons; the activity must have an action bar or this throws.
    if (useCustomActionBarView()) {
      ActionBar actionBar = activity.getActionBar();
      actionBar.setCustomView(R.layout.action_bar_done_discard_view);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayUseLogoEnabled(false);
    }
    // Needed so onCreateOptionsMenu is called and the button listeners get wired.
    setHasOptionsMenu(true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (useCustomActionBarView()) {
      View doneDiscardHeader = getActivity().getActionBar().getCustomView();
      doneDiscardHeader.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          ((BaseActivity) getActivity()).hideSoftKeyboard();
          onDonePressed();
        }
      });
      doneDiscardHeader.findViewById(R.id.action_discard).setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          ((BaseActivity) getActivity()).hideSoftKeyboard();
          onDiscardPressed();
        }
      });
    } else {
      super.onCreateOptionsMenu(menu, inflater);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean rv = false;
    // With the custom bar every menu item selection is reported as handled.
    if (useCustomActionBarView()) {
      // Used to consume the entire event
      rv = true;
    } else {
      rv = super.onOptionsItemSelected(item);
    }
    return rv;
  }

  /**
   * Controls whether {@link #onAttach(Activity)} and {@link #onCreateOptionsMenu(android.view.Menu, MenuInflater)} will use the "Done-Discard" action bar layout. It uses it by default.
   * 
   * @return true to use the layout, false to use the standard action bar
   */
  protected boolean useCustomActionBarView() {
    return true;
  }
}
