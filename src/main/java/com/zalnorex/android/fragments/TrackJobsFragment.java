/*
 * Shows saved, liked and applied job lists as pages of a ViewPager, with one page per child of a
 * RadioGroup matched by index. Checking a radio button moves the pager to that button's index.
 * Swiping to a page checks the button at the same index and tells that page's JobListFragment it
 * is now centered.
 */
package com.zalnorex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.zalnorex.android.R;
import com.zalnorex.android.tracking.EventTracker;

public class TrackJobsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;

	private ViewPager jobStatusViewPager;
	private JobStatusAdapter jobStatusAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_track_container;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		initTabs(v);
		// initTabs must come first, because the adapter set in initViewPager reads mRadioGroup for
		// its page count and its pages.
		initViewPager(v);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tracked on every resume, so each return to this screen counts again.
		EventTracker.track("TrackJobListViewed", getActivity());
	}

	private void initViewPager(View v) {
		// The child fragment manager owns the pages, since they are nested inside this fragment.
		jobStatusAdapter = new JobStatusAdapter(getChildFragmentManager());
		jobStatusViewPager = (ViewPager) v.findViewById(R.id.jobStatusViewPager);
		jobStatusViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_margin_thickness));
		jobStatusViewPager.setAdapter(jobStatusAdapter);
		jobStatusViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keep the tab selection in sync with the swiped page
				View activeRadioButton = mRadioGroup.getChildAt(position);
				mRadioGroup.check(activeRadioButton.getId());

				// instantiateItem hands back the fragment the pager shows at the position;
				// getItem would create a new, unattached one.
				final JobListFragment passedFragment = (JobListFragment) jobStatusAdapter.instantiateItem(jobStatusViewPager, position);
				passedFragment.viewWasCenteredInPager(getActivity());
			}
		});
	}

	private void initTabs(View v) {
		mRadioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int position = getCheckedPosition(group, checkedId);
		jobStatusViewPager.setCurrentItem(position);
	}

	public int getCheckedPosition(RadioGroup group, int checkedId) {

		// indexOfChild gives -1 when the found view is not a direct child of the group.
		View radiobuttonFound = group.findViewById(checkedId);
		int positionID = group.indexOfChild(radiobuttonFound);

		return positionID;
	}

	private class JobStatusAdapter extends FragmentStatePagerAdapter {

		public JobStatusAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			JobListFragment toReturn;
			// The page type comes from the button's id, not from the position, so reordering the
			// buttons in the layout reorders the pages; a child with any other id throws.
			int buttonId = mRadioGroup.getChildAt(position).getId();
			switch (buttonId) {
				case R.id.tab_saved_jobs:
					toReturn = new SavedJobsFragment();
					break;
				case R.id.tab_liked_jobs:
					toReturn = new LikedJobsFragment();
					break;
				case R.id.tab_applied_jobs:
					toReturn = new AppliedJobsFragment();
					break;
				default:
					throw new RuntimeException("TrackJobsFragment's View Pager Adapter tried to get a fragment that doesn't exist.");
			}

			return toReturn;
		}

		@Override
		public int getCount() {
			// One page for each radio child, so adding a button adds a page that getItem must also
			// handle.
			return mRadioGroup.getChildCount();
		}
	}
}
