/*
 * Shows the user's saved jobs from the local saved-job table through a TrackedJobListLoader, with
 * GetSavedJobsCommand as the list data command. It reloads from the service whenever the page is
 * centered in the pager. Each row's overflow popup offers unsave and remove. The latest popup is
 * held in a field so the menu key can dismiss it and the state listener can mark its anchor. The
 * empty-list text reuses the liked-list strings and, like the login and create-profile buttons,
 * depends on whether the user is logged in.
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
import com.zalnorex.android.database.job.SavedJob;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.loaders.JobListLoader;
import com.zalnorex.android.loaders.TrackedJobListLoader;
import com.zalnorex.android.superbus.GetSavedJobsCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.JobActionUtils;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.views.OverflowPopupMenu;

import java.sql.SQLException;

public class SavedJobsFragment extends JobListFragment implements View.OnKeyListener, OverflowPopupMenu.OnPopupStateListener {

   private OverflowPopupMenu mListPopup;

// ------------------------------ METHODS ------------------------------

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      // Menu-key presses on the list reach onKey through this listener.
      jobListView.setOnKeyListener(this);
      // this cancels the automatic firing of the superbus command when the fragment is initialized
      firstFetch = false;
   }

   @Override
   protected JobListLoader getListLoader(Context context)
   {
      try
      {
         // Besides the tag string and the saved-job DAO, the loader gets "dateSaved" as an extra
         // argument; a failed DAO lookup is logged and rethrown unchecked.
         return new TrackedJobListLoader(context, "NEWSAVEDJOBS", DatabaseHelper.getInstance(context).getSavedJobDao(), "dateSaved");
      }
      catch (SQLException e)
      {
         Crashlytics.logException(e);
         throw new RuntimeException("Problem getting DAO for SavedJobsLoader");
      }
   }

   @Override
   protected SqliteCommand getListDataCommand()
   {
      return new GetSavedJobsCommand();
   }

   @Override
   protected JobListAdapter getListAdapter(BaseActivity activity)
   {
      return new SavedJobsAdapter(activity);
   }

   @Override
   public void onResume()
   {
      super.onResume();
      EventTracker.track("SavedJobsViewed", getActivity());
   }

   @Override
   protected int getEmptyListHeaderTextResource()
   {
      // The liked-list header and body strings serve this list too.
      return R.string.liked_list_empty_header;
   }

   @Override
   protected int getEmptyListBodyTextResource()
   {
      return SharedPreferencesUtils.isUserLoggedIn(getActivity()) ? R.string.liked_list_empty_signed_in_body : R.string.liked_list_empty_signed_out_body;
   }

   public boolean onKey(View v, int keyCode, KeyEvent event)
   {
      // Consumes only the menu key release, even when no popup is open, and dismisses the latest
      // popup if one exists.
      boolean handled = (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU);
      if (handled)
      {
         if (mListPopup != null)
         {
            mListPopup.dismiss();
         }
      }
      return handled;
   }

   public void onStateChanged(View anchorView, boolean showing)
   {
      // The overflow button stays selected exactly while its popup shows.
      anchorView.setSelected(showing);
   }

   @Override
   protected void viewWasCenteredInPager(Activity activity)
   {
      // Every centering in the pager triggers a fresh service load.
      reloadDataFromService(activity);
   }

// --------------------------- INNER CLASSES ---------------------------

   private class SavedJobsAdapter extends TrackJobListAdapter<SavedJob>
   {

      public SavedJobsAdapter(Context context)
      {
         super(context);
         Crashlytics.log("Create SavedJobsAdapter");
      }

      @Override
      protected void initOverflowMenu(final View overflow)
      {
         overflow.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               // The job id comes from the overflow view's tag and must be a String.
               final String jobId = (String) v.getTag();
               // Each click builds a new popup and overwrites the field, so older popups can no
               // longer be reached from onKey.
               mListPopup = new OverflowPopupMenu(SavedJobsAdapter.this.getContext(), v)
               {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                  {
                     // The item id is expected to be the string resource id given to add, which is
                     // why the cases use R.string constants.
                     switch ((int) id)
                     {
                        case R.string.menu_unsave:
                           DataProcessor.runProcess(JobActionUtils.makeUnsaveJobRunnable(SavedJobsAdapter.this.getContext(), jobId));
                           break;
                        case R.string.menu_remove:
                           DataProcessor.runProcess(JobActionUtils.makeRemoveJobRunnable(SavedJobsAdapter.this.getContext(), jobId));
                           break;
                     }
                     // Dismissal happens for every item click, whether it matched a case or not.
                     mListPopup.dismiss();
                  }
               };
               mListPopup.setOnPopupStateListener(SavedJobsFragment.this);
               // add returns the popup, so both items are chained onto it before show.
               mListPopup.add(R.string.menu_unsave, R.drawable.ic_overflow_save).add(R.string.menu_remove, R.drawable.ic_overflow_remove);
               mListPopup.show();
            }
         });
      }
   }

   @Override
   protected void showEmptyListView()
   {
      // Buttons are hidden for logged-in users and shown for signed-out ones, who can still log in
      // or create a profile.
      if (SharedPreferencesUtils.isUserLoggedIn(getActivity()))
      {
         loginButton.setVisibility(View.GONE);
         createProfileButton.setVisibility(View.GONE);
      }
      else
      {
         loginButton.setVisibility(View.VISIBLE);
         createProfileButton.setVisibility(View.VISIBLE);
      }
   }
}
