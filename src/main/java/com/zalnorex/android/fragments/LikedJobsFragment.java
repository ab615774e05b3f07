/*
 * Shows the jobs the user has liked, read from the local liked-job table through a JobListLoader,
 * with GetLikedJobsCommand as the list data command. It asks for no service load initially and
 * reloads from the service when the page is centered in the pager. Each row gets an overflow popup
 * offering removal. The most recent popup is kept in a field so the hardware menu key can dismiss
 * it and the popup state listener can mark its anchor. The empty-list text and the login and
 * create-profile buttons switch on whether the user is logged in.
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
import com.zalnorex.android.database.job.LikedJob;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.loaders.JobListLoader;
import com.zalnorex.android.superbus.GetLikedJobsCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.JobActionUtils;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.views.OverflowPopupMenu;

import java.sql.SQLException;

public class LikedJobsFragment extends JobListFragment implements View.OnKeyListener, OverflowPopupMenu.OnPopupStateListener {

   private OverflowPopupMenu mListPopup;

// ------------------------------ METHODS ------------------------------

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      // Registering this fragment as the key listener routes menu-key presses on the list to
      // onKey.
      jobListView.setOnKeyListener(this);
      // this cancels the automatic firing of the superbus command when the fragment is initialized
      firstFetch = false;
   }

   @Override
   protected JobListAdapter getListAdapter(BaseActivity activity)
   {
      return new LikedJobsAdapter(activity);
   }

   @Override
   protected JobListLoader getListLoader(Context context)
   {
      try
      {
         // The tag string is passed to the loader together with the liked-job DAO; a failing DAO
         // lookup is logged and rethrown unchecked, so the fragment cannot run without it.
         return new JobListLoader(context, "NEWLIKEDJOBS", DatabaseHelper.getInstance(context).getLikedJobDao());
      }
      catch (SQLException e)
      {
         Crashlytics.logException(e);
         throw new RuntimeException("Problem getting DAO for LikedJobsLoader");
      }
   }

   @Override
   public void onResume()
   {
      super.onResume();
      EventTracker.track("LikedJobsViewed", getActivity());
   }

   @Override
   protected SqliteCommand getListDataCommand()
   {
      return new GetLikedJobsCommand();
   }

   @Override
   protected int getEmptyListHeaderTextResource()
   {
      return R.string.liked_list_empty_header;
   }

   @Override
   protected int getEmptyListBodyTextResource()
   {
      return SharedPreferencesUtils.isUserLoggedIn(getActivity()) ? R.string.liked_list_empty_signed_in_body : R.string.liked_list_empty_signed_out_body;
   }

   public boolean onKey(View v, int keyCode, KeyEvent event)
   {
      // Only a menu key release counts as handled, and it is consumed even when no popup exists;
      // all other keys and the key-down event pass through.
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
      // Keeps the overflow button selected exactly while its popup is showing.
      anchorView.setSelected(showing);
   }

   @Override
   protected void viewWasCenteredInPager(Activity activity)
   {
      // Data comes from the service here rather than at startup, since
      // shouldLoadDataFromServiceInitially returns false.
      reloadDataFromService(activity);
   }

// -------------------------- OTHER METHODS --------------------------

   @Override
   protected boolean shouldLoadDataFromServiceInitially()
   {
      return false;
   }

   @Override
   protected void showEmptyListView()
   {
      // Logged-in users have no need to sign in, so the login and create-profile buttons are
      // hidden; signed-out users see both.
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

// -------------------------- INNER CLASSES --------------------------

   class LikedJobsAdapter extends TrackJobListAdapter<LikedJob>
   {

// --------------------------- CONSTRUCTORS ---------------------------

      LikedJobsAdapter(Context context)
      {
         super(context);
         Crashlytics.log("Create LikedJobsAdapter");
      }

// -------------------------- OTHER METHODS --------------------------

      @Override
      protected void initOverflowMenu(final View overflow)
      {
         overflow.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               // The row's job id is read from the clicked view's tag as a String, so the adapter
               // must have tagged the overflow view with it.
               final String jobId = (String) v.getTag();
               // A new popup replaces the field value on every click, so onKey only dismisses the
               // most recent one.
               mListPopup = new OverflowPopupMenu(LikedJobsAdapter.this.getContext(), v)
               {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                  {
                     // The switch expects the item id to be the string resource id passed to add
                     // below, so it keys on R.string.menu_remove.
                     switch ((int) id)
                     {
                        case R.string.menu_remove:
                           DataProcessor.runProcess(JobActionUtils.makeRemoveJobRunnable(LikedJobsAdapter.this.getContext(), jobId));
                           break;
                     }
                     // The popup closes after any item click, including ids with no case.
                     mListPopup.dismiss();
                  }
               };
               mListPopup.setOnPopupStateListener(LikedJobsFragment.this);
               mListPopup.add(R.string.menu_remove, R.drawable.ic_overflow_remove);
               mListPopup.show();
            }
         });
      }
   }
}
