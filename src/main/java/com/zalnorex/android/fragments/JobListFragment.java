/*
 * Shows a list of jobs from a loader and swaps it for an empty-state panel with login and sign-up
 * buttons when there are no rows. onActivityCreated binds the views, installs the subclass's
 * adapter, and registers a loader whose results are stored in jobTypeList and pushed to the screen
 * through setData. It may also start a background refresh that submits the subclass's command
 * synchronously on a DataProcessor thread. Subclasses supply the adapter, loader, command,
 * empty-state texts and an empty-view hook, and can override when loading is allowed.
 */
package com.zalnorex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.touchlab.android.superbus.BusHelper;
import co.touchlab.android.superbus.provider.sqlite.SqliteCommand;

import com.zalnorex.android.R;
import com.zalnorex.android.activities.BaseActivity;
import com.zalnorex.android.activities.LoginActivity;
import com.zalnorex.android.activities.SignupActivity;
import com.zalnorex.android.adapters.JobListAdapter;
import com.zalnorex.android.database.job.JobType;
import com.zalnorex.android.dataops.DataProcessor;
import com.zalnorex.android.loaders.JobListLoader;
import com.zalnorex.android.utils.SharedPreferencesUtils;
import com.zalnorex.android.views.LaddersTypefaceManager;

import java.util.List;

public abstract class JobListFragment extends BaseFragment
{
	protected JobListAdapter jobListAdapter;

	protected LinearLayout	emptyListContainer;
	protected Button		createProfileButton;
	protected Button		loginButton;
	protected TextView		emptyListHeader;
	protected TextView		emptyListBody;

	protected ListView	jobListView;

	/**
	 * Latest loader result: null before the first delivery and after a reset. setData treats null
	 * the same as a list with zero rows.
	 */
	protected List<JobType> jobTypeList = null;

	/**
	 * Stays true until setData first shows the loading text for an empty list. After that, an
	 * empty list shows the subclass's empty texts.
	 */
	protected boolean firstFetch = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		emptyListContainer = (LinearLayout) getView().findViewById(R.id.empty_list_view);
		emptyListHeader = (TextView) getView().findViewById(R.id.empty_list_header);
		emptyListBody = (TextView) getView().findViewById(R.id.empty_list_message_body);
		loginButton = (Button) getView().findViewById(R.id.empty_page_login);
		createProfileButton = (Button) getView().findViewById(R.id.empty_page_create_profile);
		loginButton.setTypeface(LaddersTypefaceManager.obtainTypeface(getActivity().getApplicationContext(), LaddersTypefaceManager.ROBOTO_LIGHT));
		createProfileButton.setTypeface(LaddersTypefaceManager.obtainTypeface(getActivity().getApplicationContext(), LaddersTypefaceManager.ROBOTO_LIGHT));

		jobListView = (ListView) getView().findViewById(R.id.job_list_output);
		// The adapter and views are set up before initLoader below, because the loader may deliver
		// data at once and setData needs them.
		jobListAdapter = getListAdapter(((BaseActivity) getActivity()));
		jobListView.setAdapter(jobListAdapter);
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginActivity.startMe(getActivity());
			}
		});
		createProfileButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SignupActivity.startMe(getActivity());

			}
		});

		// Uses loader id 0 with no arguments. initLoader reuses an existing loader with that id,
		// for example after recreation, and may call onLoadFinished right away with data it
		// already holds.
		getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<List<JobType>>()
		{
			@Override
			public Loader<List<JobType>> onCreateLoader(int id, Bundle args)
			{
				return getListLoader(getActivity());
			}

			@Override
			public void onLoadFinished(Loader<List<JobType>> loader, List<JobType> data)
			{
				jobTypeList = data;
				setData();
			}

			@Override
			public void onLoaderReset(Loader<List<JobType>> loader)
			{
				// A reset drops the old rows so setData falls into the empty branch.
				jobTypeList = null;
				setData();
			}
		});

		if (shouldLoadDataFromServiceInitially())
		{
			reloadDataFromService(getActivity());
		}
	}

	/**
	 * Does nothing unless shouldLoadData allows it. The activity is passed in and captured, and
	 * the command runs synchronously inside the Runnable handed to DataProcessor. The screen is
	 * only updated later through the loader callbacks, never from here.
	 */
	public void reloadDataFromService(final Activity activity)
	{
		if (shouldLoadData())
		{
			DataProcessor.runProcess(new Runnable()
			{
				@Override
				public void run()
				{
					BusHelper.submitCommandSync(activity, getListDataCommand());
				}
			});
		}
	}

	/**
	 * By default data is only fetched for a logged-in user. The same check decides whether setData
	 * shows the loading text.
	 */
	protected boolean shouldLoadData()
	{
		return SharedPreferencesUtils.isUserLoggedIn(getActivity());
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_jobs;
	}

	public void setData()
	{
		// Both null and a list with zero rows take the empty branch.
		if (jobTypeList == null || jobTypeList.size() < 1)
		{
			// if its initially created and the list is empty, show a loading message
			if (firstFetch && shouldLoadData())
			{
				emptyListHeader.setText("Loading...");
				emptyListBody.setText("We're getting your data now!");
				// Cleared so only the first empty delivery says loading. For example, a first
				// callback with 0 rows shows "Loading...", and a second with 0 rows shows the
				// empty texts.
				firstFetch = false;
			}
			else
			{
				emptyListHeader.setText(getEmptyListHeaderTextResource());
				emptyListBody.setText(getEmptyListBodyTextResource());
			}

			jobListView.setVisibility(View.GONE);
			emptyListContainer.setVisibility(View.VISIBLE);

			// The subclass hook runs after the empty panel is already visible.
			showEmptyListView();
		}

		else
		{
			// The adapter receives the non-empty list before the list view is made visible again.
			jobListAdapter.setData(jobTypeList);
			emptyListContainer.setVisibility(View.GONE);
			jobListView.setVisibility(View.VISIBLE);

		}
	}

	protected abstract void showEmptyListView();

	protected void viewWasCenteredInPager(Activity activity)
	{

	}

	protected abstract int getEmptyListHeaderTextResource();

	protected abstract int getEmptyListBodyTextResource();

	protected abstract SqliteCommand getListDataCommand();

	protected abstract JobListLoader getListLoader(Context context);

	protected abstract JobListAdapter getListAdapter(BaseActivity activity);

	/**
	 * Subclasses return false to skip the refresh that onActivityCreated starts.
	 */
	protected boolean shouldLoadDataFromServiceInitially()
	{
		return true;
	}
}
