/*
 * Lets the user pick years of work experience and highest degree from two spinners filled from the
 * static-data cache, and pre-selects the values already stored in the jobseeker profile. On
 * submit, both selections are written through ProfileUpdater on a background thread. When that
 * finishes, the hosting LikeFlowActivity is told to show the career history step.
 */
package com.zalnorex.android.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.zalnorex.android.R;
import com.zalnorex.android.StaticDataMemoryCache;
import com.zalnorex.android.ZalnoRexApplication;
import com.zalnorex.android.activities.LikeFlowActivity;
import com.zalnorex.android.adapters.HighestDegreeAdapter;
import com.zalnorex.android.adapters.WorkExperienceAdapter;
import com.zalnorex.android.database.jobseeker.JobseekerProfile;
import com.zalnorex.android.database.staticdata.EducationDegree;
import com.zalnorex.android.database.staticdata.WorkExperience;
import com.zalnorex.android.utils.ProfileUpdater;

import java.util.List;

public class LikeFlowJobExperienceFragment extends BaseFragment {

	private Spinner yearsExperienceSpinner;
	private Spinner highestDegreeSpinner;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both spinner adapters are built from the same cached lists that the matching loops below
		// search, so a list index found there is also the spinner position.
		yearsExperienceSpinner = (Spinner) getView().findViewById(R.id.mdp_like_flow_spinner_years_experience);
		yearsExperienceSpinner.setAdapter(new WorkExperienceAdapter(getActivity(), StaticDataMemoryCache
				.getAllWorkExperiences()));

		highestDegreeSpinner = (Spinner) getView().findViewById(R.id.mdp_like_flow_spinner_education);
		highestDegreeSpinner.setAdapter(new HighestDegreeAdapter(getActivity(), StaticDataMemoryCache
				.getAllEducationDegrees()));

		JobseekerProfile jobseekerProfile = ZalnoRexApplication.getJobseekerProfile(getActivity());
		// set the state of the spinners from the jobseeker profile
		if (jobseekerProfile.hasWorkExperience()) {
			Integer targetWorkExperience = jobseekerProfile.getWorkExperience().getId();
			List<WorkExperience> workExperienceList = StaticDataMemoryCache.getAllWorkExperiences();
			// There is no break, so if two cached entries share the stored id the later index
			// wins; with no match the spinner keeps its default position.
			for (int i = 0; i < workExperienceList.size(); i++) {
				if (targetWorkExperience.intValue() == workExperienceList.get(i).getId())
					yearsExperienceSpinner.setSelection(i);
			}
		}
		if (jobseekerProfile.hasHighestDegree()) {
			Integer targetEducationDegree = jobseekerProfile.getHighestDegree().getId();
			List<EducationDegree> educationDegreeList = StaticDataMemoryCache.getAllEducationDegrees();
			for (EducationDegree degree : educationDegreeList) {
				if (degree.getId() == targetEducationDegree.intValue()) {
					// Stops at the first degree whose id matches the stored one; with no match the
					// spinner keeps its default position.
					highestDegreeSpinner.setSelection(educationDegreeList.indexOf(degree));
					break;
				}
			}
		}

		getView().findViewById(R.id.like_flow_job_year_submit_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is saved and no navigation happens unless both spinners have a
				// selection, for example when an adapter list is empty.
				if (yearsExperienceSpinner.getSelectedItem() != null
						&& highestDegreeSpinner.getSelectedItem() != null) {
					// The application context is taken here on the UI thread, because the work may
					// outlive the activity.
					final Context applicationContext = getActivity().getApplicationContext();
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							new ProfileUpdater(applicationContext).updateYearsExperienceAndHighestDegree(
									(WorkExperience) yearsExperienceSpinner.getSelectedItem(),
									(EducationDegree) highestDegreeSpinner.getSelectedItem());
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// By the time the save finishes the fragment may have been detached,
							// so getActivity could be null; the isAdded check avoids casting and
							// calling on a missing host, which must be a LikeFlowActivity.
							if (LikeFlowJobExperienceFragment.this.isAdded()) {
								((LikeFlowActivity) getActivity()).launchCareerHistoryFragment();
							}
						}
					}.execute();
				}

			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.mdp_like_flow_job_year;
	}

	/**
	 * Takes no arguments, so all state comes from the cache and the profile in onActivityCreated.
	 */
	public static LikeFlowJobExperienceFragment newInstance() {
		LikeFlowJobExperienceFragment fragment = new LikeFlowJobExperienceFragment();
		return fragment;
	}

}
