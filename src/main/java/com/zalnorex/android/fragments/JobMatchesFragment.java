/*
 * Job matches screen built on JobListFragment. It loads JobMatch rows through a loader over the
 * job match DAO, refreshes with PostJobMatchesCommand, and loads whether or not a user is logged
 * in. Each row's overflow button opens a popup offering save or remove, which run through
 * DataProcessor. The popup is kept in mListPopup so the menu key can dismiss it, and its shown
 * state marks its anchor as selected. A refine action opens matching preferences and is hidden
 * while the host's navigation drawer is open. While JobMatchLoadingManager reports loading,
 * setData shows the loading panel instead of any rows.
 */
package com.zalnorex.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.crashlytics.android.Crashlytics;
import com.zalnorex.android.R;
import com.zalnorex.android.activities.BaseActivity;
import com.zalnorex.android.activities.EditMatchingPreferencesActivity;
import com.zalnorex.android.activities.JobMatchActivity;
import com.zalnorex.android.adapters.JobListAdapter;
import com.zalnorex.android.database.DatabaseHelper;
import com.zalnorex.android.database.job.JobMatch;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.loaders.JobListLoader;
import com.zalnorex.android.superbus.PostJobMatchesCommand;
import com.zalnorex.android.tracking.EventTracker;
import com.zalnorex.android.utils.JobActionUtils;
import com.zalnorex.android.utils.JobMatchLoadingManager;
import com.zalnorex.android.views.CheatSheet;
import com.zalnorex.android.views.OverflowPopupMenu;

import java.sql.SQLException;

public class JobMatchesFragment extends JobListFragment implements View.OnKeyListener, OverflowPopupMenu.OnPopupStateListener
{
	/**
	 * The popup most recently opened from any row, replaced on each overflow click. It is null
	 * until the first click, which onKey checks before dismissing.
	 */
	private OverflowPopupMenu mListPopup;

	@Override
	protected JobListAdapter getListAdapter(BaseActivity context)
	{
		return new JobMatchesAdapter(context);
	}

	private class JobMatchesAdapter extends JobListAdapter<JobMatch>
	{
		public JobMatchesAdapter(Context context)
		{
			super(context);
		}

		@Override
		protected void initOverflowMenu(View overflow)
		{
			overflow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// The job id is read from the clicked view's tag and cast to String. It is
					// captured for the menu actions below.
					final String jobId = (String) v.getTag();
					// Initialize the menu
					mListPopup = new OverflowPopupMenu(getContext(), v)
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{

							// Item ids are compared with the same string resource ids passed to
							// add below. Any other id does nothing except dismiss.
							switch ((int) id)
							{
								case R.string.save_job:
									DataProcessor.runProcess(JobActionUtils.makeSaveJobRunnable(JobMatchesAdapter.this.getContext(), jobId));
									break;
								case R.string.remove_job:
									DataProcessor.runProcess(JobActionUtils.makeRemoveJobRunnable(JobMatchesAdapter.this.getContext(), jobId));
									break;
								default:
							}

							// The popup closes after any choice, whether or not an action ran.
							mListPopup.dismiss();
						}
					};

					// Routes show and hide events to onStateChanged, which toggles the anchor's
					// selected state.
					mListPopup.setOnPopupStateListener(JobMatchesFragment.this);
					mListPopup.add(R.string.save_job, R.drawable.saved_jobs_icon).add(R.string.remove_job, R.drawable.saved_jobs_remove_icon);

					// Display
					mListPopup.show();
				}
			});
		}
	}

	@Override
	protected JobListLoader getListLoader(Context context)
	{
		JobListLoader<JobMatch> loader;
		try
		{
			loader = new JobListLoader<JobMatch>(context, "NEWJOBMATCHES", DatabaseHelper.getInstance(context).getJobMatchDao());
		}
		catch (SQLException e)
		{
			// A failure to get the DAO is logged and rethrown unchecked, so loader creation fails
			// instead of returning null.
			Crashlytics.logException(e);
			throw new RuntimeException("Problem getting DAO for JobMatches Loader");
		}
		return loader;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set on every resume so menu key events on the list reach onKey.
		jobListView.setOnKeyListener(this);
		EventTracker.track("JobListViewed", getActivity());
	}

	@Override
	protected SqliteCommand getListDataCommand()
	{
		return new PostJobMatchesCommand();
	}

	@Override
	protected int getEmptyListHeaderTextResource()
	{
		return R.string.fragment_job_matches_empty_header;
	}

	@Override
	protected int getEmptyListBodyTextResource()
	{
		return R.string.fragment_job_matches_empty_body;
	}

	@Override
	protected boolean shouldLoadData()
	{
		// Overrides the login check. Refreshes run for any user, and the first empty delivery
		// always shows the loading text.
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.job_matches_menu, menu);
		
		// Make a drawable button out of refine
		final MenuItem item = menu.findItem(R.id.action_refine);		
		// A menu item with a custom action view does not dispatch its own clicks, so the view's
		// click is forwarded to onOptionsItemSelected.
		View refine = item.getActionView();
		refine.setOnClickListener( new View.OnClickListener() { public void onClick(View v) {
			onOptionsItemSelected(item);
		}});

		// Add cheat sheet
		CheatSheet.setup(refine, R.string.job_match_refine_search);

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Casts the host to JobMatchActivity. The refine action is hidden while the drawer is open
		// and shown otherwise.
		boolean hideRight = ((JobMatchActivity)getActivity()).isNavigationDrawerOpen();
		menu.findItem(R.id.action_refine).setVisible(!hideRight);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Stays true for refine; any other item takes the superclass's answer.
		boolean bRet = true;
		
		switch (item.getItemId())
		{
			case R.id.action_refine:
				EditMatchingPreferencesActivity.startMe(getActivity());
				break;
			default:
				bRet = super.onOptionsItemSelected(item);
				break;
		}
		return bRet;
	}

	// Let the menu key dismiss the overflow pop-up
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Consumes only the release of the menu key, even when no popup exists. Every other key
		// returns false so the list handles it normally.
		boolean bRet = true;
		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_MENU))
		{
			// Dismiss the list pop-up
			if (mListPopup != null)
			{
				mListPopup.dismiss();
			}
		}
		else
		{
			bRet = false;
		}
		return bRet;
	}

	@Override
	public void onStateChanged(View anchor, boolean showing)
	{
		anchor.setSelected(showing);
	}

	@Override
	public void setData()
	{
		// While matches are loading, the loading panel replaces even a non-empty list.
		if (JobMatchLoadingManager.areMatchesLoading())
		{
			showLoadingIndication();
		}
		else
		{
			super.setData();
		}
	}

	private void showLoadingIndication()
	{
		//show a loading message
		emptyListHeader.setText("Loading...");
		emptyListBody.setText("We're getting your data now!");
		// Clearing firstFetch means that once loading ends, an empty result shows the empty texts
		// rather than the loading text again.
		firstFetch = false;

		jobListView.setVisibility(View.GONE);
		emptyListContainer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showEmptyListView()
	{

	}
}
