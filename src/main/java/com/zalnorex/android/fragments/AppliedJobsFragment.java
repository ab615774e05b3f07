/*
 * Shows the user's applied jobs as a list by filling in the JobListFragment hooks. It supplies a
 * loader over the AppliedJob table keyed "NEWAPPLIEDJOBS", a GetAppliedJobsCommand for service
 * fetches, and empty-list text and buttons that depend on login state. The list is refreshed from
 * the service when the page is centred in the pager, not on first load. Each row's overflow button
 * opens a popup with a single remove action, which runs on DataProcessor's background thread. The
 * popup is kept in a field so the Menu key can dismiss it, and its state listener marks the anchor
 * while it is open.
 */
package com.zalnorex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.activities.BaseActivity;
import com.zalnorex.android.adapters.JobListAdapter;
import com.zalnorex.android.adapters.TrackJobListAdapter;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.AppliedJob;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.loaders.JobListLoader;
import com.zalnorex.android.superbus.GetAppliedJobsCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.JobActionUtils;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.views.OverflowPopupMenu;

import java.sql.SQLException;

public class AppliedJobsFragment extends JobListFragment implements View.OnKeyListener, OverflowPopupMenu.OnPopupStateListener {
  private OverflowPopupMenu mListPopup;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    jobListView.setOnKeyListener(this);
    // Set after super.onActivityCreated so this value replaces whatever the base class left in the
    // flag.
    firstFetch = false;
  }

  @Override
  protected JobListAdapter getListAdapter(BaseActivity context) {
    return new AppliedJobsAdapter(context);
  }

  /**
   * @see com.zalnorex.android.fragments.JobListFragment#getListLoader(android.content.Context)
   */
  @Override
  protected JobListLoader getListLoader(Context context) {
    try {
      // A DAO failure is reported to Crashlytics and rethrown unchecked, since this override
      // cannot throw SQLException.
      return new JobListLoader<AppliedJob>(context, "NEWAPPLIEDJOBS", DatabaseHelper.getInstance(context).getAppliedJobDao());
    } catch (SQLException e) {
      Crashlytics.logException(e);
      throw new RuntimeException("Problem getting DAO for AppliedJob Loader");
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    EventTracker.track("AppliedJobsViewed", getActivity());
  }

  /**
   * @see com.zalnorex.android.fragments.JobListFragment#getListDataCommand()
   */
  @Override
  protected SqliteCommand getListDataCommand() {
    return new GetAppliedJobsCommand();
  }

  /**
   * @see com.zalnorex.android.fragments.JobListFragment#getEmptyListHeaderTextResource()
   */
  @Override
  protected int getEmptyListHeaderTextResource() {
    return R.string.applied_jobs_empty_list_header_text;
  }

  /**
   * @see com.zalnorex.android.fragments.JobListFragment#getEmptyListBodyTextResource()
   */
  @Override
  protected int getEmptyListBodyTextResource() {
    int resourceId;
    // Logged-in users get text without a sign-in prompt; logged-out users get the other variant.
    if (SharedPreferencesUtils.isUserLoggedIn(getActivity())) {
      resourceId = R.string.applied_jobs_empty_list_body_text_logged_in;
    } else {
      resourceId = R.string.applied_jobs_empty_list_body_text_logged_out;
    }
    return resourceId;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
   */
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean consumedEvent;

    // Only the release of the Menu key is consumed. It is consumed even when no popup exists, so
    // every other key and action passes on unhandled.
    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
      if (mListPopup != null) {
        mListPopup.dismiss();
      }
      consumedEvent = true;
    } else {
      consumedEvent = false;
    }

    return consumedEvent;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.zalnorex.android.views.OverflowPopupMenu.OnPopupStateListener#onStateChanged(android.view.View, boolean)
   */
  @Override
  public void onStateChanged(View anchor, boolean shown) {
    // Marks the overflow button selected while its popup is showing and clears the mark when the
    // popup closes.
    anchor.setSelected(shown);
  }

  @Override
  protected void viewWasCenteredInPager(Activity activity) {
    // Every time this page is centred in the pager, the list is fetched again from the service.
    reloadDataFromService(activity);
  }

  @Override
  protected boolean shouldLoadDataFromServiceInitially() {
    // Paired with viewWasCenteredInPager, this leaves service fetches to pager centring.
    return false;
  }

  @Override
  protected void showEmptyListView() {
    // Logged-out users see login and create-profile buttons under the empty text; logged-in users
    // see neither.
    if (SharedPreferencesUtils.isUserLoggedIn(getActivity())) {
      loginButton.setVisibility(View.GONE);
      createProfileButton.setVisibility(View.GONE);
    } else {
      loginButton.setVisibility(View.VISIBLE);
      createProfileButton.setVisibility(View.VISIBLE);
    }
  }

  class AppliedJobsAdapter extends TrackJobListAdapter<AppliedJob> {
    AppliedJobsAdapter(Context context) {
      super(context);
      Crashlytics.log("Create AppliedJobsAdapter");
    }

    @Override
    protected void initOverflowMenu(View overflow) {
      overflow.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Expects the button's tag to hold the job id as a String; any other tag type fails this
          // cast.
          final String jobId = (String) v.getTag();
          // Each click replaces the field with a new popup, so the Menu key and the item handler
          // act on the latest one.
          mListPopup = new OverflowPopupMenu(getContext(), v) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // Items are matched by the string resource passed as the first argument to add
              // below.
              switch ((int) id) {
              case R.string.menu_remove_applied:
                // Removal is queued on the single DataProcessor thread, behind any work already
                // submitted there.
                DataProcessor.runProcess(JobActionUtils.makeRemoveJobRunnable(AppliedJobsAdapter.this.getContext(), jobId));
                break;
              default:
                break;
              }
              // The popup closes after any item is picked, including items with no case.
              mListPopup.dismiss();
            }
          };
          mListPopup.setOnPopupStateListener(AppliedJobsFragment.this);
          mListPopup.add(R.string.menu_remove_applied, R.drawable.menu_remove);
          mListPopup.show();
        }
      });
    }
  }

}
